/*
 * Holds the settings for a check: a host or company name, a package name, version code, locale,
 * secure flag, uri and timeout. Callers chain the with methods, each of which sets one field and
 * returns the same instance, and the interface setters delegate to them. getHost and isSecure work
 * out the values in effect, falling back to the company name and to secure when a setting is
 * unset.
 */
package com.b.a.q.a;

import android.net.Uri;
import android.text.TextUtils;

import com.b.a.q.CheckOptions;

import java.util.Locale;

/**
 * <p>
 *     Internal POJO that provides configuration details used to apply
 *     changes to default behaviour.
 * </p>
 */
public class CheckParams implements CheckOptions {
    String company;
    String host;
    /**
     * Defaults to "android" and is carried over by the copy constructor.
     */
    String platform = "android";
    String packageName;
    Integer currentVersionCode;
    Locale locale;
    Boolean secure;
    Uri uri;
    Integer timeout;

    @Override
    public CheckOptions setSecure(Boolean secure) {
        return withSecure(secure);
    }

    @Override
    public CheckOptions setHost(String host) {
        return withHost(host);
    }

    @Override
    public CheckOptions setPackageName(String packageName) {
        return withPackageName(packageName);
    }

    public CheckParams() {
    }

    /**
     * The copy shares the same Locale and Uri references as the source object.
     */
    public CheckParams(CheckParams other) {
        this();
        company = other.company;
        host = other.host;
        platform = other.platform;
        packageName = other.packageName;
        currentVersionCode = other.currentVersionCode;
        locale = other.locale;
        secure = other.secure;
        uri = other.uri;
        timeout = other.timeout;
    }

    private static final String packagePrefix = null;

    public CheckParams withCompany(String company) {
        this.company = company;
        return this;
    }

    public CheckParams withHost(String host) {
        this.host = host;
        return this;
    }

    /**
     * An explicit host wins; otherwise the company is used. With packagePrefix null, the company
     * is returned unchanged, so host "" and company "acme" give "acme". If both are empty, the
     * result is null.
     */
    String getHost() {
        return !TextUtils.isEmpty(host) ? host : !TextUtils.isEmpty(company) ?
                TextUtils.isEmpty(packagePrefix) ? company : packagePrefix + "." + company : null;
    }

    public CheckParams withPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public CheckParams withLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public CheckParams withSecure(Boolean secure) {
        this.secure = secure;
        return this;
    }

    /**
     * Both null and TRUE count as secure, so only an explicit FALSE turns it off.
     */
    boolean isSecure() {
        return !Boolean.FALSE.equals(secure);
    }
}
