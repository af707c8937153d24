/*
 * Wraps the uid/generate reply, which getUid reads; a "0000" status without a non-empty "uid"
 * field is turned into "Z201".
 */
package com.billing.core.points.api;

import android.text.TextUtils;

import org.json.JSONObject;

public class UidResponse extends ApiResponse {
    public UidResponse(ApiResponse source) {
        super(source);
    }

    public String getUid() {
        JSONObject json = getJson();
        return json.optString("uid");
    }

    @Override
    protected boolean isValid() {
        return super.isValid() && !TextUtils.isEmpty(getUid());
    }
}
