package com.b.a.q;

/**
 * <p>
 *     Models available options for {@link PendingCheck#respond(CheckOptions)}
 * </p>
 */
public interface CheckOptions {
    /**
     * <p>
     *     Retrieves service specification definition via SSL if true, otherwise not.
     * </p>
     */
    CheckOptions setSecure(Boolean secure);

    /**
     * <p>
     *     The host to be used to fetch update.
     * </p>
     */
    CheckOptions setHost(String host);

    /**
     * <p>
     *      The package name to connect to the update service.
     * </p>
     */
    CheckOptions setPackageName(String packageName);
}
