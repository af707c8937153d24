// Stand-in for the Bead ad SDK (jp.beyond.sdk, a vendor jar, not served here): only the members the
// app calls. It never fills: requestAd loads nothing, showAd returns false and shows no dialog.
package jp.beyond.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

public class Bead {
    private final String appKey;
    private View.OnClickListener finishListener;
    private View.OnClickListener cancelListener;
    private DialogInterface.OnCancelListener cancelDialogListener;
    private boolean ended;

    private Bead(String appKey) {
        this.appKey = appKey;
    }

    public static Bead createExitInstance(String appKey) {
        return new Bead(appKey);
    }

    public static Bead createOptionalInstance(String appKey, int paddingDp) {
        return new Bead(appKey);
    }

    public void requestAd(Activity activity) {
    }

    public boolean showAd(Activity activity) {
        return false;
    }

    public void endAd() {
        ended = true;
        finishListener = null;
        cancelListener = null;
        cancelDialogListener = null;
    }

    public void setOnFinishClickListener(View.OnClickListener listener) {
        finishListener = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setOnCancelDialogListener(DialogInterface.OnCancelListener listener) {
        cancelDialogListener = listener;
    }
}
