/*
 * Keeps an activity, a request code and a share URL read from string resources. Its lifecycle
 * hooks have empty bodies, and onActivityResult returns false for every result.
 */
package com.sollano.share;

import android.app.Activity;
import android.content.Intent;

import com.app.ui.res.AppResources;

public class ShareAction {

    private Activity activity;
    private int requestCode;

    private String shareUrl;

    public ShareAction(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.shareUrl = activity.getString(AppResources.StringIds.google_plus_one_url);
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
