/*
 * Keeps at most one exit ad at a time. loadExitAd asks AdManager for a new Bead, and only if one
 * is made does it release the previous entry, store the new one and start its request. showExitAd
 * then wires the Bead's finish and cancel callbacks to a listener and shows it. Before any
 * successful load, getCurrentBead yields null through the EMPTY entry, and showExitAd returns
 * false.
 */
package com.b.a.a.adcache;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import jp.beyond.sdk.Bead;

/**
 * 終了広告マネージャ
 */
public class ExitAdController {
    private CachedAd current;

    /**
     * Falls back to the shared EMPTY entry so callers need no null test; releasing EMPTY does
     * nothing because its ad is null.
     */
    private CachedAd currentOrEmpty() {
        return (current != null) ? current : CachedAd.EMPTY;
    }

    public Bead getCurrentBead() {
        return currentOrEmpty().getAd();
    }

    public Bead loadExitAd(Activity act, String appKey) {
        Bead newAd = AdManager.createExitBead(appKey);
        // A failed create leaves the current ad in place instead of releasing it.
        if(newAd == null) {
            return null;
        }
        CachedAd currAd = currentOrEmpty();
        currAd.release();
        current = new CachedAd(newAd, appKey);
        newAd.requestAd(act);
        return newAd;
    }

    /**
     * 終了広告の通知リスナー
     */
    public interface ExitAdListener {
        // 終了
        void onFinish();
        // キャンセル
        void onCancel();
    }

    /**
     * 終了広告を表示
     * @param listener 終了広告の通知リスナー
     * @return 終了広告が存在しない場合 false
     */
    public boolean showExitAd(/* non null */final Activity act, final ExitAdListener listener) {

        Bead ad = getCurrentBead();

        if(ad == null) {
            return false;
        }

        ad.setOnFinishClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onFinish();
                }
            }
        });

        ad.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onCancel();
                }
            }
        });

        ad.setOnCancelDialogListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener != null) {
                    listener.onCancel();
                }
            }
        });

        return ad.showAd(act);
    }

}
