/*
 * Supplies a fallback ad url that AdLoaderRegistry.load uses only when the stored config has none.
 */
package com.media.core.ads.flip;

public interface AdUrlSupplier {

    String getUrl();

}
