/*
 * Wraps one Bead with its app key; release ends the ad and clears the reference, so later releases
 * do nothing.
 */
package com.b.a.a.adcache;

import jp.beyond.sdk.Bead;

/**
 * 広告エントリ
 */
class CachedAd {
    private Bead ad;
    public final String key;

    public CachedAd(Bead ad, String key) {
        this.ad = ad;
        this.key = key;
    }

    public Bead getAd() {
        return ad;
    }

    // ヌルの広告
    static CachedAd EMPTY = new CachedAd(null, null);

    public void release() {
        if(ad != null) {
            try {
                ad.endAd();
            } catch(IllegalArgumentException ie) {
                // An IllegalArgumentException from endAd is swallowed so that the reference is
                // still cleared below.
                ;
            }
        }
        ad = null;
    }

}
