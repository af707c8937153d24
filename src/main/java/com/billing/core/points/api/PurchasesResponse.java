/*
 * Wraps the purchases list reply. Success needs a non-empty point and version plus a purchases
 * array, or the string "not_modified" in place of the array, which marks the response unmodified.
 */
package com.billing.core.points.api;

import android.text.TextUtils;

import org.json.JSONArray;

public class PurchasesResponse extends ApiResponse {
    /**
     * Set inside isValid while the superclass constructor runs. It has no initializer, so adding
     * one would reset it afterwards.
     */
    private boolean notModified;

    public PurchasesResponse(ApiResponse source) {
        super(source);
    }

    public long getPoint() {
        return getJson().optLong("point");
    }

    public String getVersion() {
        return getJson().optString("version");
    }

    public boolean isModified() {
        return !this.notModified;
    }

    public JSONArray getPurchases() {
        return getJson().optJSONArray("purchases");
    }

    @Override
    protected boolean isValid() {
        if (super.isValid()) {
            boolean success = !TextUtils.isEmpty(getJson().optString("point")) && !TextUtils.isEmpty(getVersion());
            if (success && getPurchases() == null && getJson().optString("purchases", "").equals("not_modified")) {
                notModified = true;
                return true;
            }

            return success && getPurchases() != null;
        }

        return false;
    }
}
