/*
 * Describes a boot request for BootFetcher through fluent setters and package-private fields that
 * BootFetcher reads directly. Unset fields stay null so BootFetcher can fill defaults. platform
 * starts as android, and the copy constructor copies every instance field.
 */
package com.drasator.core.config.boot;

import android.net.Uri;
import android.text.TextUtils;

import com.drasator.core.config.ConfigBuilder;

public class BootRequest implements ConfigBuilder {
	/**
	 * With this null, resolveHost never takes the prefix branch.
	 */
	private static final String namespacePrefix = null;
	
	String company;
	String host;
	String bundleId;
	String version;
	String platform = "android";
	Boolean useHttps;
	Uri uri;
	Integer timeout;
	
	/**
	 * Each ConfigBuilder method forwards to its setter and returns this same object.
	 */
	public ConfigBuilder withHttps(Boolean useHttps) {
		return setHttps(useHttps);
	}

	public ConfigBuilder withHost(String host) {
		return setHost(host);
	}

	public ConfigBuilder withBundleId(String bundleId) {
		return setBundleId(bundleId);
	}

	public BootRequest() {
	}
	
	public BootRequest(BootRequest other) {
		this();
		
		this.company = other.company;
		this.host = other.host;
		this.platform = other.platform;
		this.bundleId = other.bundleId;
		this.version = other.version;
		this.useHttps = other.useHttps;
		this.uri = other.uri;
		this.timeout = other.timeout;
	}
	
	public BootRequest setCompany(String company) {
		this.company = company;
		return this;
	}
	
	public BootRequest setHost(String host) {
		this.host = host;
		return this;
	}
	
	// An explicit host wins; otherwise the company, optionally prefixed.
	String resolveHost() {
		// For example, an empty host with company cfg gives cfg; both empty gives null, which
		// fetch rejects.
		return !TextUtils.isEmpty(host) 
			? host : !TextUtils.isEmpty(company) 
				? TextUtils.isEmpty(namespacePrefix) 
					? company : namespacePrefix + '.' + company 
						: null;
	}
	
	public BootRequest setBundleId(String bundleId) {
		this.bundleId = bundleId;
		return this;
	}
	
	public BootRequest setVersion(String gameVersion) {
		this.version = gameVersion;
		return this;
	}
	
	public BootRequest setHttps(Boolean useHttps) {
		this.useHttps = useHttps;
		return this;
	}
	
	/**
	 * Null counts as false.
	 */
	boolean useHttps() {
		return Boolean.TRUE.equals(this.useHttps);
	}
	
	/**
	 * In milliseconds; once set, BootFetcher's null check keeps it.
	 */
	public BootRequest setTimeout(int millis) {
		this.timeout = millis;
		return this;
	}
}
