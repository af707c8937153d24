/*
 * Sends a purchase to a billing gateway and turns the JSON reply into either success or a typed
 * failure. consume copies the shared RequestBuilder, adds the purchase data, signature and API
 * version, and passes the POST to the injected HttpExecutor with a 2 MiB cap on the body.
 * ResponseHandler reads the reply: status "ok" calls onSuccess, and status "error" with an
 * error_code becomes a Rejected or BackendError failure. Transport errors, JSON that does not
 * parse, an "error" reply without an error_code and any other status all become generic failures
 * marked retryable.
 */
package com.billing.api;

import android.text.TextUtils;

import com.billing.callback.Consumer;
import com.billing.callback.Result;
import com.billing.helper.Purchase;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingApi implements Consumer {
    public enum ApiVersion {
        Version_1,
        Version_1_1
    }

    public enum ErrorType {
        Generic,
        Rejected,
        BackendError
    }

    public interface ResponseCallback {
        void onResponse(HttpResponse httpResponse, byte[] content);
        void onFailure(Exception e);
    }

    /**
     * A non-static inner class, so it can only be created through a BillingApi instance. Errors
     * built from an exception keep the Generic type.
     */
    public class BillingError implements Result {
        private ErrorType type = ErrorType.Generic;
        private String errorCode;
        private String backendErrorCode;
        private String errorSymbol;
        private String message;

        BillingError(Exception e) {
            // The message can be null for an exception that carries none, in which case toString
            // falls back to Object's default form.
            this.message = e.getMessage();
        }

        BillingError(String errorCode, String errorSymbol) {
            // four-character codes starting with "04" come from the backend
            this.type = errorCode.length() == 4 && errorCode.startsWith("04") ? ErrorType.BackendError : ErrorType.Rejected;
            this.errorCode = errorCode;
            this.errorSymbol = errorSymbol;
            // The message is fixed here, so a backend error code set later does not appear in it.
            this.message = "BillgatewayError(" + errorCode + ":" + errorSymbol + ")";
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getBackendErrorCode() {
            return backendErrorCode;
        }

        void setBackendErrorCode(final String backendErrorCode) {
            this.backendErrorCode = backendErrorCode;
        }

        @Override
        public String toString() {
            return message != null ? message : super.toString();
        }
    }

    public interface HttpExecutor {
        void execute(HttpUriRequest request, long maxBytes, ResponseCallback callback);
    }

    /**
     * One handler is created per consume call and binds that call's purchase and listener, so each
     * outcome is reported against the right purchase.
     */
    private class ResponseHandler implements ResponseCallback {
        private Purchase purchase;
        private Consumer.Listener callback;

        public ResponseHandler(Purchase purchase, Consumer.Listener callback) {
            this.purchase = purchase;
            this.callback = callback;
        }

        private void notifyFailure(Exception e) {
            callback.onFailure(purchase, new BillingError(e), true);
        }

        private void failMalformed() {
            notifyFailure(new Exception("malformed response"));
        }

        @Override
        public void onResponse(HttpResponse httpResponse, byte[] content) {
            JSONObject json;
            try {
                // new String(content) decodes the body with the platform's default charset.
                json = new JSONObject(new String(content));
            } catch (JSONException e) {
                notifyFailure(e);
                return;
            }
            handleJson(json);
        }

        @Override
        public void onFailure(Exception e) {
            notifyFailure(e);
        }

        private void handleJson(JSONObject json) {
                // optString returns an empty string when status is missing, which falls through to
                // failMalformed.
                final String status = json.optString("status");
                if ("ok".equals(status)) {
                    callback.onSuccess(purchase);
                } else if ("error".equals(status)) {
                    handleError(json);
                } else {
                    failMalformed();
                }
        }

        private void handleError(JSONObject json) {
            final String errorCode = json.optString("error_code");
            final String errorSymbol = json.optString("error_symbol");
            if (TextUtils.isEmpty(errorCode)) {
                failMalformed();
            } else {
                BillingError error = new BillingError(errorCode, TextUtils.isEmpty(errorSymbol) ? "" : errorSymbol);
                final boolean isBackendError = errorCode.length() == 4 && errorCode.startsWith("04");
                // Only a backend error under Version_1 is reported with canRetry false. For
                // example, error_code "0412" under Version_1 gives false, while the same code
                // under Version_1_1, or a rejected code such as "1001", gives true.
                final boolean registerAsFailure = isBackendError && BillingApi.this.billing == ApiVersion.Version_1;
                if (isBackendError) {
                    final String backendErrorCode = json.optString("backend_error_code");
                    // A missing backend_error_code is stored as an empty string, while errors that
                    // are not backend errors leave it null.
                    error.setBackendErrorCode(TextUtils.isEmpty(backendErrorCode) ? "" : backendErrorCode);
                }
                callback.onFailure(purchase, error, !registerAsFailure);
            }
        }
    }

    private RequestBuilder requestBuilder;
    private HttpExecutor httpExecutor;
    private ApiVersion billing;

    private BillingApi() {
        // do nothing
    }

    public BillingApi(ApiVersion billing, RequestBuilder requestBuilder, HttpExecutor httpExecutor) {
        this.billing = billing;
        this.requestBuilder = requestBuilder;
        this.httpExecutor = httpExecutor;
    }

    public void consume(final Purchase purchase, final Listener listener) {
        // Working on a copy means the shared builder never carries one purchase's data into
        // another request.
        final RequestBuilder builder = new RequestBuilder(this.requestBuilder)
                                        .setPurchaseAndSignature(purchase.getPurchaseData(), purchase.getSignature())
                                        .setApiVersion(billing);
        final HttpPost httpPost = builder.buildPost();
        final ResponseHandler handler = new ResponseHandler(purchase, listener);
        // The body cap is 2 * 1024 * 1024 = 2,097,152 bytes.
        httpExecutor.execute(httpPost, 2 * 1024 * 1024, handler);
    }
}
