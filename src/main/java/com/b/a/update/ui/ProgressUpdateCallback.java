/*
 * Wraps an update check in a spinner dialog: onStart shows an indeterminate, cancelable progress
 * dialog, and onUpdate or onError dismiss it before handing off to the base UpdateCallback, which
 * records the outcome. Cancelling the spinner sets a flag, cancels the pending check and notifies
 * the listener. Once the flag is set, the update dialog, the "no update" notice and the error
 * notice are all suppressed, though the base class still saves the status. The OK button of each
 * notice built here is reported to the listener as a dialog cancellation.
 */
package com.b.a.update.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.b.a.q.PendingCheck;
import com.b.a.q.UpdateInfo;

class ProgressUpdateCallback extends UpdateCallback {

    private ProgressDialog progress;
    private StringLookup strings;
    private boolean cancelled;

    public ProgressUpdateCallback(UpdateChecker updateChecker) {
        super(updateChecker);
        strings = new StringLookup(updateChecker.getContext());
    }

    public UpdateChecker.UpdateListener getListener() {
        // The cast relies on the checker's callback being an UpdateListener, as
        // UpdateChecker.createWithListener sets it up; any other Callback type throws
        // ClassCastException here.
        return (UpdateChecker.UpdateListener) super.getCallback();
    }

    @Override
    public void onStart(final PendingCheck pendingCheck) {
        // The two true flags make the dialog indeterminate and cancelable; ProgressDialog.show
        // already displays it, and the cancel listener is the hook for the user backing out.
        progress = ProgressDialog.show(
                getContext(),
                null,
                strings.getStringOr("checking",
                        "Checking for update..."),
                true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The flag is set first so any result delivered afterwards skips its
                        // user-facing dialogs.
                        cancelled = true;
                        pendingCheck.cancel();
                        UpdateChecker.UpdateListener listener = getListener();
                        if (listener != null) {
                            listener.onDialogCancelled(getChecker());
                        }
                    }
                });
        UpdateChecker.UpdateListener listener = getListener();
        if (listener != null) {
            listener.onDialogShown(getChecker());
        }
        progress.show();
    }


    @Override
    public void onUpdate(PendingCheck checker, UpdateInfo updateInfo) {
        // The spinner goes away before delegating, because delegation may open the update dialog.
        dismissProgress();
        super.onUpdate(checker, updateInfo);
    }

    @Override
    protected void handleUpdate(UpdateInfo info) {
        if (!cancelled) {
            super.handleUpdate(info);
        }
    }

    @Override
    protected void handleNoUpdate() {
        // The base call comes first, so STATUS_NO_UPDATE is saved even when the user cancelled.
        super.handleNoUpdate();
        if (!cancelled) {
            buildErrorDialog()
                    .setMessage(strings.getStringOr("not_available", "No new update found."))
                    .show();
        }
    }

    @Override
    public void onError(PendingCheck pendingCheck, int errorCode) {
        dismissProgress();
        super.onError(pendingCheck, errorCode);
        onError(errorCode);
    }

    protected void onError(int errorCode) {
        // Error code 2 never shows a notice; the base class has already saved STATUS_CHECK_FAILED
        // for every code.
        if (errorCode != 2 && !cancelled) {
            buildErrorDialog()
                    .setMessage(strings.getStringOr("error",
                            "Failed to check for update."))
                    .show();
        }
    }

    protected ProgressDialog getProgress() {
        return progress;
    }

    protected void dismissProgress() {
        ProgressDialog progress = getProgress();
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * The notice cannot be cancelled with back, so OK is its only exit, and that press reports
     * onDialogCancelled, which lets a sync UpdateRunner finish its task.
     */
    protected AlertDialog.Builder buildErrorDialog() {
        return new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setPositiveButton(strings.getStringOr("button_ok", "OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UpdateChecker.UpdateListener listener = getListener();
                                if (listener != null) {
                                    listener.onDialogCancelled(getChecker());
                                }
                            }
                        });
    }
}
