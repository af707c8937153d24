/*
 * Ad response contract: it hands out the loader that fetches the ad and defines the error types
 * given to failure callbacks, with AdError pairing an ErrorCode with a message.
 */
package com.b.a.j;

public interface AdResponse {
    public interface ErrorSource {
        public ErrorCode getCode();
    }

    public static class AdError implements ErrorSource {
        private ErrorCode code;
        private String message;

        private AdError() {
        }

        public AdError(ErrorCode code, String message) {
            this.code = code;
            this.message = message;
        }

        public ErrorCode getCode() {
            return code;
        }
    }

    public static enum ErrorCode {
        ADVERTISEMENT_UNAVAILABLE,
        GENERIC_ERROR,
        INTERNAL_ERROR,
        INVALID_REQUEST,
        NETWORK_ERROR,
    }

    AdLoader getLoader();
}
