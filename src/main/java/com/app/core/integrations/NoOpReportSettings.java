/*
 * Inert ConfigBuilder handed out by NetworkGate.getConfig when no provider is installed; each
 * method discards its argument and returns this, so builder chains run without effect.
 */
package com.app.core.integrations;

import com.drasator.core.config.ConfigBuilder;

class NoOpReportSettings implements ConfigBuilder {

    @Override
    public ConfigBuilder withBundleId(String packageName) {
        return this;
    }

    public ConfigBuilder withVersion(String version) {
        return this;
    }

    @Override
    public ConfigBuilder withHost(String host) {
        return this;
    }

    @Override
    public ConfigBuilder withHttps(Boolean secure) {
        return this;
    }
}
