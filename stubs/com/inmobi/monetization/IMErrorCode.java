// Stand-in for the InMobi SDK's error codes (a vendor jar, not served here).
package com.inmobi.monetization;

public enum IMErrorCode {
    INVALID_REQUEST, NO_FILL
}
