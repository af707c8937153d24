/*
 * Receives the outcome of one points request, including local failure codes.
 */
package com.billing.core.points.api;

public interface ResponseCallback {
    void onResult(ApiResponse response);
}
