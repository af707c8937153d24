/*
 * Fluent setters for HTTPS, host and bundle id of a request.
 */
package com.drasator.core.config;

public interface ConfigBuilder {
	ConfigBuilder withHttps(Boolean https);
	ConfigBuilder withHost(String host);
	ConfigBuilder withBundleId(String bundleId);
}
