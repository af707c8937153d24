/*
 * Default behavior for a single check. onStart does nothing; on a result it records the outcome in
 * UpdateCheckStore and, when an update exists, asks the checker's Callback whether to show the
 * standard update dialog. Subclasses change the reaction by overriding handleUpdate and
 * handleNoUpdate.
 */
package com.b.a.update.ui;

import android.content.Context;

import com.b.a.q.PendingCheck;
import com.b.a.q.UpdateInfo;

class UpdateCallback implements UpdateChecker.UpdateBehavior {
    private UpdateChecker checker;
    private UpdateCheckStore checkStore;

    private UpdateCallback() {
    }

    public UpdateCallback(UpdateChecker checker) {
        this.checker = checker;
        this.checkStore = new UpdateCheckStore(checker.getContext());
    }

    protected Context getContext() {
        return checker.getContext();
    }

    protected UpdateChecker getChecker() {
        return checker;
    }

    protected UpdateChecker.Callback getCallback() {
        return checker.getCallback();
    }

    @Override
    public void onStart(PendingCheck pendingCheck) {

    }

    @Override
    public void onUpdate(PendingCheck pendingCheck, UpdateInfo info) {
        // Routes on the info's own availability flag; errors arrive through onError instead.
        if (info.isUpdateAvailable()) {
            handleUpdate(info);
        } else {
            handleNoUpdate();
        }
    }

    @Override
    public void onError(PendingCheck pendingCheck, int errorCode) {
        if (checkStore != null) {
            checkStore.saveStatus(UpdateCheckStore.STATUS_CHECK_FAILED);
        }
    }

    protected void handleUpdate(UpdateInfo info) {
        if (checkStore != null) {
            checkStore.saveStatus(UpdateCheckStore.STATUS_UPDATE_AVAILABLE);
        }
        UpdateChecker.Callback callback = getCallback();
        // A null callback, or one returning true, gets the default dialog; returning false means
        // the callback presents the update itself, as UpdateRunner's callback does.
        if (callback == null || callback.onUpdateFound(checker, info)) {
            checker.showUpdateDialog(info);
        }
    }

    protected void handleNoUpdate() {
        if (checkStore != null) {
            checkStore.saveStatus(UpdateCheckStore.STATUS_NO_UPDATE);
        }
    }
}
