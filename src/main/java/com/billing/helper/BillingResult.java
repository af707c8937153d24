package com.billing.helper;

/**
 * A response code of the Play billing service (0 is success) or of BillingHelper itself
 * (negative codes), with a message.
 */
public class BillingResult {
    private int response;
    private String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only 0 is success; 3 and every negative code count as failure.
     */
    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Example: "BillingResult: consume: 0 (response: 0)".
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
