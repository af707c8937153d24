/*
 * Holds a status code and a parsed JSON body, with "0000" meaning success. The constructor turns
 * "0000" into "Z201" when isValid fails. Subclasses override isValid, and the copy constructor
 * re-runs it with the subclass's rules.
 */
package com.billing.core.points.api;

import org.json.JSONObject;

public class ApiResponse {
    private String status = "Z999";
    private JSONObject json;

    public ApiResponse(String status, JSONObject json) {
        this.status = status;
        this.json = json;

        if ("0000".equals(this.status) && !isValid()) {
            this.status = "Z201";
        }
    }

    public ApiResponse(ApiResponse source) {
        this(source.getStatus(), source.getJson());
    }

    public boolean isSuccess() {
        return "0000".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public JSONObject getJson() {
        return json;
    }

    protected boolean isValid() {
        return true;
    }
}
