/*
 * Inert CheckOptions from UpdateChecker.getChecker without a delegate; setters ignore their input
 * and return this for chaining.
 */
package com.app.core.integrations;

import com.b.a.q.CheckOptions;

class NoOpUpdateChecker implements CheckOptions {

    @Override
    public CheckOptions setHost(String host) {
        return this;
    }

    @Override
    public CheckOptions setPackageName(String packageName) {
        return this;
    }

    @Override
    public CheckOptions setSecure(Boolean secure) {
        return this;
    }
}
