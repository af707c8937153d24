/*
 * Takes a result setter and a builder; BootFetcher starts fetching on setBuilder.
 */
package com.drasator.core.config;

public interface Attachable {
	void setConfigSetter(ConfigSetter delegate);
	void setBuilder(ConfigBuilder builder);
}
