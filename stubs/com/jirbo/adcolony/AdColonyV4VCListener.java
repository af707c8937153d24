// Stand-in for the AdColony 2.x SDK's reward listener (a vendor jar, not served here).
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
