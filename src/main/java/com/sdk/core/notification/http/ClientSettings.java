/*
 * Holds the settings for one notification fetch, with chainable with* setters that change and
 * return this object; the NotificationOptions setters delegate to them. HttpNotificationClient
 * reads the package-private fields directly, fills missing ones on a copy, and gets the host and
 * scheme from buildHost and isSecure.
 */
package com.sdk.core.notification.http;

import android.net.Uri;
import android.text.TextUtils;

import com.sdk.core.notification.NotificationOptions;

import java.util.Locale;

public class ClientSettings implements NotificationOptions {
	String company;

	String host;

	String platform = "android";

	String packageName;

	Long sequence;

	Locale locale;

	Boolean secure;

	Uri uri;
	
	Integer timeout;
	
	private final static String DOMAIN_PREFIX = null;

	public ClientSettings() {
	}

	/**
	 * Copies every field by reference, so the copy's setters never touch the source.
	 */
	public ClientSettings(ClientSettings copy) {
		this.company = copy.company;
		this.host = copy.host;
		this.platform = copy.platform;
		this.packageName = copy.packageName;
		this.sequence = copy.sequence;
		this.locale = copy.locale;
		this.secure = copy.secure;
		this.uri = copy.uri;
		this.timeout = copy.timeout;
	}

	public ClientSettings duplicate() {
		return new ClientSettings(this);
	}

	public ClientSettings withCompany(String company) {
		this.company = company;
		return this;
	}

	public ClientSettings withHost(String host) {
		this.host = host;
		return this;
	}

	public ClientSettings withPackageName(String packageName) {
		this.packageName = packageName;
		return this;
	}

	/**
	 * An explicit host wins; otherwise company is used, with no prefix added because DOMAIN_PREFIX
	 * is null; with both empty the result is null.
	 */
	String buildHost() {
		return !TextUtils.isEmpty(host) ? host
				: (!TextUtils.isEmpty(company) ? (TextUtils
						.isEmpty(DOMAIN_PREFIX) ? company : DOMAIN_PREFIX
						+ "." + company) : null);
	}

	public ClientSettings withSequence(long sequence) {
		this.sequence = sequence;
		return this;
	}

	public ClientSettings withSecure(Boolean secure) {
		this.secure = secure;
		return this;
	}

	public ClientSettings withLocale(Locale locale) {
		this.locale = locale;
		return this;
	}

	/**
	 * Only an explicit FALSE turns security off, so null and TRUE both give https.
	 */
	boolean isSecure() {
		return !Boolean.FALSE.equals(secure);
	}

	@Override
	public NotificationOptions copy() {
		return duplicate();
	}

	@Override
	public NotificationOptions setSequence(long sequence) {
		return withSequence(sequence);
	}

	@Override
	public NotificationOptions setSecure(Boolean secure) {
		return withSecure(secure);
	}

	@Override
	public NotificationOptions setHost(String host) {
		return withHost(host);
	}

	@Override
	public NotificationOptions setPackageName(String packageName) {
		return withPackageName(packageName);
	}
}
