/*
 * Shows a push message as an alert dialog over a layout resolved by name, using the title and body
 * passed as intent extras. The dialog is requested each time the activity resumes. OK opens either
 * a caller-supplied intent or the app's main activity. The negative button either just closes or,
 * when the block flag is set, asks PushApiIntentService to block the message by its ID. Every
 * button and the cancel path end in finish().
 */
package common.push.v3.activity;

import static common.push.v3.Consts.ACTION_BLOCK;
import static common.push.v3.Consts.RES_LAYOUT_ACTIVITY_PUSH_DIALOG;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import common.push.v3.service.PushApiIntentService;
import common.push.v3.util.PushUtil;

public class PushDialogActivity extends Activity {

    public static final String EXTRA_KEY_ONCLICK_INTENT = "onClickIntent";
    public static final String EXTRA_KEY_TITLE = "title";
    public static final String EXTRA_KEY_BODY = "body";
    public static final String EXTRA_SHOW_BLOCK_BUTTON = "show_block_button";
    public static final String EXTRA_MESSAGE_ID = "message_id";

    /**
     * Dialog ID passed to showDialog; onCreateDialog builds the alert only for this value and
     * hands any other ID to Activity.
     */
    private static final int DIALOG = 1;
    
    private static final String TAG = PushDialogActivity.class.getSimpleName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The layout is looked up by name in the app's own package, so the host app must ship a
        // layout named by RES_LAYOUT_ACTIVITY_PUSH_DIALOG.
        setContentView(getResources().getIdentifier(RES_LAYOUT_ACTIVITY_PUSH_DIALOG, "layout", getPackageName()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Managed dialogs are created through onCreateDialog only on the first showDialog call for
        // an ID; later resumes reshow the same dialog.
        showDialog(DIALOG);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        Log.d(TAG, "onCreateLog: id=" + id);
        Dialog dialog = null;
        if (id == DIALOG) {
            // The intent is captured as final so the button listeners read the extras of the
            // intent that started this activity.
            final Intent intent = getIntent();
            final Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(intent.getStringExtra(EXTRA_KEY_TITLE)).setMessage(intent.getStringExtra(EXTRA_KEY_BODY));
            // Button labels are fixed English strings here, not the RES_STRING_PUSH_DIALOG_*
            // resources.
            builder.setPositiveButton("OK", new OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An explicit onClickIntent extra takes priority; the main-activity fallback
                    // below is built only when it is absent.
                    Intent onClickIntent = intent.getParcelableExtra(EXTRA_KEY_ONCLICK_INTENT);
                    if (onClickIntent == null) {
                        // If the caller didn't set onClickIntent explicitly,
                        // set it programmatically.
                        ComponentName componentName = PushUtil.findMainActivityComponent(PushDialogActivity.this.getApplicationContext());
                        if (componentName != null) {
                            onClickIntent = new Intent();
                            onClickIntent.setComponent(componentName);
                            // The "uri" extra becomes the intent data only when it is non-empty; a
                            // null or empty value leaves the main activity launched without data.
                            if (!TextUtils.isEmpty(intent.getStringExtra("uri"))) {
                                onClickIntent.setData(Uri.parse(intent.getStringExtra("uri")));
                            }
                        }
                    }
                    // If no main activity component was found either, nothing is started, but the
                    // dialog still finishes.
                    if (onClickIntent != null) {
                        try {
                            startActivity(onClickIntent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "Failed to start activity", e);
                        }
                    }
                    finish();
                }
            }).setOnCancelListener(new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back or an outside touch cancels the dialog; finishing here keeps the
                    // activity from staying on screen with no dialog.
                    finish();
                }
            });
            // The block flag defaults to false when the extra is absent, which gives a plain
            // Cancel button.
            if(intent.getBooleanExtra(EXTRA_SHOW_BLOCK_BUTTON, false)) {
                builder.setNegativeButton("Block" , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent blockIntent = new Intent(PushDialogActivity.this, PushApiIntentService.class);
                        blockIntent.setAction(ACTION_BLOCK);
                        // The message ID is copied from this activity's intent. If that extra is
                        // missing, null is passed on unchanged.
                        blockIntent.putExtra(EXTRA_MESSAGE_ID, intent.getStringExtra(EXTRA_MESSAGE_ID));
                        startService(blockIntent);
                        finish();
                    }
                });
            }else{
                builder.setNegativeButton("Cancel" , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
            dialog = builder.create();
        } else {
            // Any other ID falls through to Activity's default handling.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

}
