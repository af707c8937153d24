/*
 * BootFetcher sends error codes to applyInt and flags to applyBoolean.
 */
package com.drasator.core.config;

public interface ConfigSetter {
	void applyInt(Attachable config, int value);
	void applyBoolean(Attachable config, boolean value);
}
