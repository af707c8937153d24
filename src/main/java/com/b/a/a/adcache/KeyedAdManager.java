/*
 * Holds one optional ad per slot name in a map. loadAd creates a Bead through AdManager, stores it
 * in the slot after releasing whatever Bead the slot held, and starts its request. showAd looks up
 * the slot and shows its Bead with a close callback. Unknown slots resolve to the EMPTY entry, so
 * getBead returns null and showAd returns false for them.
 */
package com.b.a.a.adcache;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import jp.beyond.sdk.Bead;

/**
 * 広告をアプリ内のスロット別に保持するマネージャ
 */
public class KeyedAdManager {
    private Map<String, CachedAd> bySlot = new HashMap<>();

    private CachedAd entryOrEmpty(String adSlot) {
        CachedAd entry = bySlot.get(adSlot);
        return (null != entry) ? entry : CachedAd.EMPTY;
    }

    public Bead getBead(String adSlot) {
        return entryOrEmpty(adSlot).getAd();
    }

    private void storeEntry(String adSlot, Bead newAd, String appKey) {
        CachedAd currAd = entryOrEmpty(adSlot);
        // The identity check keeps a Bead from being ended when the same instance is stored again;
        // a different old Bead is released before it is replaced.
        if(currAd.getAd() != newAd) {
            currAd.release();
        }
        // With a null newAd the old entry is released but stays in the map with a cleared ad, so
        // getBead for that slot then returns null.
        if(null != newAd) {
            bySlot.put(adSlot, new CachedAd(newAd, appKey));
        }
    }

    public Bead loadAd(String adSlot, Activity act, String appKey) {
        // Uses a padding of 1 dp.
        return loadAd(adSlot, act, appKey, 1);
    }

    public Bead loadAd(String adSlot, Activity act, String appKey, int paddingDp) {
        Bead newAd = AdManager.createOptionalBead(appKey, paddingDp);
        if(newAd == null) {
            return null;
        }
        storeEntry(adSlot, newAd, appKey);
        newAd.requestAd(act);
        return newAd;
    }

    /**
     * Both the cancel button and a dialog cancel run onClose; no finish callback is set on this
     * path.
     */
    private boolean showBead(Bead ad, /* non null */final Activity act, final Runnable onClose) {
        // 存在しない場合は失敗
        if(null != ad) {
            // 閉じる操作を通知
            ad.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != onClose) {
                        onClose.run();
                    }
                }
            });
            ad.setOnCancelDialogListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(null != onClose) {
                        onClose.run();
                    }
                }
            });
        }
        // カヴァーを表示
        return (null != ad) ? ad.showAd(act) : false;
    }


    /**
     * キーを指定し、広告を表示
     * @param adSlot 広告のスロット
     * @param onClose カヴァーを閉じる際のアクション
     * @return 広告を表示できなかった場合 false
     */
    public boolean showAd(String adSlot, /* non null */final Activity act, final Runnable onClose) {
        return showBead(getBead(adSlot), act, onClose);
    }

}
