/*
 * Stand-in for the billing gateway (billgate, reached by BillingApi). It answers unpaid: it has
 * no way to check a Play purchase with Google, so every bill request is rejected with
 * error_code "0301" / error_symbol "purchase_not_verified" and no points are credited. Requests
 * other than POST .../android/<package>/bill get a non-JSON reply, which BillingApi treats as
 * malformed.
 */
package com.billing.standin;

import org.apache.http.HttpRequest;
import org.json.JSONObject;

public class BillingGatewayStandIn extends InProcessHttpClient {
    @Override
    protected String answer(HttpRequest request) throws Exception {
        if (!"POST".equals(request.getRequestLine().getMethod())
                || !request.getRequestLine().getUri().endsWith("/bill")) {
            return "not found";
        }
        return new JSONObject().put("status", "error").put("error_code", "0301")
                .put("error_symbol", "purchase_not_verified").toString();
    }
}
