package com.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import common.push.v3.Consts;

/**
 * Keeps the referrer the launcher was started with, so the push gateway registration can send it
 * (PushApiIntentService reads it under Consts.PREF_KEY_REFERRER). The first referrer seen is kept.
 */
public class InstallReferrerTracker {
    private final Activity activity;

    public InstallReferrerTracker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called once the splash tracking has finished on a normal boot.
     */
    public void onNormalBoot() {
        Intent intent = activity.getIntent();
        // A null intent or a missing extra gives null, and then nothing is stored.
        String referrer = intent == null ? null : intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        SharedPreferences prefs = activity.getSharedPreferences(Consts.PREF_NAME, Activity.MODE_PRIVATE);
        // Only the presence of the key matters: once any referrer is stored, later launches never
        // replace it.
        if (!TextUtils.isEmpty(referrer) && !prefs.contains(Consts.PREF_KEY_REFERRER)) {
            // commit writes before it returns, unlike apply.
            prefs.edit().putString(Consts.PREF_KEY_REFERRER, referrer).commit();
        }
    }
}
