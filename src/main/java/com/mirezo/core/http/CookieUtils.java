/*
 * Copies the cookies CookieManager holds for a request's URI into its Cookie header, replacing any
 * earlier value; the one-argument form uses the process-wide CookieManager instance.
 */
package com.mirezo.core.http;

import android.webkit.CookieManager;

import org.apache.http.client.methods.HttpRequestBase;

public class CookieUtils {

    public static void syncCookies(HttpRequestBase request, CookieManager manager) {
        String cookieString = manager.getCookie(request.getURI().toString());
        request.setHeader("Cookie", cookieString);
    }

    public static void syncCookies(HttpRequestBase request) {
        syncCookies(request, CookieManager.getInstance());
    }
}
