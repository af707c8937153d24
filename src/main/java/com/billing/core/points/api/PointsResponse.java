/*
 * Wraps the points/get reply; a "0000" status without a non-empty "point" field becomes "Z201"
 * during construction.
 */
package com.billing.core.points.api;

import android.text.TextUtils;

public class PointsResponse extends ApiResponse {
    public PointsResponse(ApiResponse source) {
        super(source);
    }

    public long getPoint() {
        return getJson().optLong("point");
    }

    @Override
    protected boolean isValid() {
        return super.isValid() && !TextUtils.isEmpty(getJson().optString("point"));
    }
}
