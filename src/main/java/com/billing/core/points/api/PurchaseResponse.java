package com.billing.core.points.api;

import android.text.TextUtils;

import org.json.JSONArray;

/**
 * Result of a purchase submit; success needs both a point value and a version.
 */
public class PurchaseResponse extends ApiResponse {
    public PurchaseResponse(ApiResponse source) {
        super(source);
    }

    public long getPoint() {
        return getJson().optLong("point");
    }

    public String getVersion() {
        return getJson().optString("version");
    }

    public JSONArray getPurchases() {
        return getJson().optJSONArray("purchases");
    }

    /**
     * True when the server answered and refused the change; local "Z" codes (no usable reply)
     * are not a refusal, so unsent points are kept for a retry.
     */
    public boolean isTransactionFailed() {
        return !isSuccess() && !getStatus().startsWith("Z");
    }

    @Override
    protected boolean isValid() {
        // Checks that "point" is present as text, so a point of 0 still counts as valid.
        return super.isValid() && !TextUtils.isEmpty(getJson().optString("point")) && !TextUtils.isEmpty(getVersion());
    }
}
