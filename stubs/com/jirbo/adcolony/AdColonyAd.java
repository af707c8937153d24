// Stand-in for the AdColony 2.x SDK's ad result (a vendor jar, not served here).
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean noFill;
    boolean skipped;
    boolean shown;

    public boolean noFill() {
        return noFill;
    }

    public boolean skipped() {
        return skipped;
    }

    public boolean shown() {
        return shown;
    }
}
