/*
 * Holds the fields of a gateway request and turns them into a form-encoded POST. The URL is
 * BASE_URI followed by a version segment, "android", the package name and "bill". The body carries
 * uid, purchase_data, signature and, when it is non-null, developer_payload. Setters return this
 * for chaining, and the copy constructor lets a caller specialise a shared template.
 */
package com.billing.api;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class RequestBuilder {
    private static final Uri BASE_URI = Uri.parse("https://secure.payments.example/billgate/api/");

    /**
     * Defaults to version 1.1, which gives the "v1.1" path segment.
     */
    private BillingApi.ApiVersion apiVersion = BillingApi.ApiVersion.Version_1_1;
    private String packageName;
    private String userId;
    private String purchaseData;
    private String signature;
    private String developerPayload;

    public RequestBuilder() {
        // Empty
    }

    public RequestBuilder(Context context) {
        initFromContext(context);
    }

    /**
     * Copies field by field, so the copy and the original can then be changed independently.
     */
    public RequestBuilder(RequestBuilder oth) {
        this.apiVersion = oth.apiVersion;
        this.packageName = oth.packageName;
        this.userId = oth.userId;
        this.purchaseData = oth.purchaseData;
        this.signature = oth.signature;
        this.developerPayload = oth.developerPayload;
    }

    public RequestBuilder setApiVersion(BillingApi.ApiVersion apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    public RequestBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public RequestBuilder initFromContext(Context context) {
        return setPackageName(context.getPackageName());
    }

    public RequestBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public RequestBuilder setPurchaseAndSignature(String purchaseData, String signature) {
        this.purchaseData = purchaseData;
        this.signature = signature;
        return this;
    }

    public HttpPost buildPost() {
        final Uri uri = buildUri();
        final List<? extends NameValuePair> params = buildParams();
        final HttpPost httpPost = new HttpPost(uri.toString());
        try {
            // Every Java platform must support UTF-8, so the catch is not reached in practice.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            assert false;
        }
        return httpPost;
    }

    /**
     * Example: with package "com.app" and Version_1, the path after BASE_URI is
     * v1/android/com.app/bill. appendPath encodes each segment on its own.
     */
    private Uri buildUri() {
        return BASE_URI.buildUpon()
                .appendPath(resolveVersionName())
                .appendPath("android")
                .appendPath(packageName)
                .appendPath("bill")
                .build();
    }

    private String resolveVersionName() {
        switch (apiVersion) {
            case Version_1:
                return "v1";
            case Version_1_1:
                return "v1.1";
        }
        return null;
    }

    /**
     * uid, purchase_data and signature are always added, even when null. developer_payload is
     * added only when it is non-null.
     */
    private List<? extends NameValuePair> buildParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("uid", userId));
        nameValuePairs.add(new BasicNameValuePair("purchase_data", purchaseData));
        nameValuePairs.add(new BasicNameValuePair("signature", signature));
        if (developerPayload != null) {
            nameValuePairs.add(new BasicNameValuePair("developer_payload", developerPayload));
        }
        return nameValuePairs;
    }
}
