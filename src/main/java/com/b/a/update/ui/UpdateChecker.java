/*
 * Entry point for update checks and for the update dialog. Each runCheck asks the CheckerFactory
 * for a fresh UpdateBehavior, creates a com.b.a.q.a.UpdateChecker around it, calls onStart and
 * then respond with the check parameters; the behavior receives the result. checkIfDue runs a
 * check only once UpdateCheckStore says the interval has passed. The dialog methods build
 * UpdateDialogFactory dialogs whose buttons route to the Callback, which may take over opening a
 * URI; otherwise the URI is opened with ACTION_VIEW.
 */
package com.b.a.update.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.b.a.q.PendingCheck;
import com.b.a.q.UpdateInfo;
import com.b.a.q.a.CheckParams;

public class UpdateChecker {
    private Context context;
    private CheckParams requestOptions;
    private CheckerFactory factory;
    private UpdateCheckStore recordStore;
    private Callback callback;


    public static UpdateChecker create(Context context, CheckParams params, CheckerFactory factory) {
        return new UpdateChecker(context, params, factory);
    }

    /**
     * The callback field is assigned only when the factory builds a behavior, so getCallback
     * returns null until the first runCheck.
     */
    public static UpdateChecker createWithCallback(Context context, CheckParams params, final Callback callback) {
        return create(context, params, new CheckerFactory() {
            @Override
            public UpdateBehavior createBehavior(UpdateChecker updateChecker) {
                updateChecker.callback = callback;
                return new UpdateCallback(updateChecker);
            }
        });
    }

    /**
     * Like createWithCallback but with a ProgressUpdateCallback, which requires the callback to be
     * an UpdateListener.
     */
    public static UpdateChecker createWithListener(Context context, CheckParams params, final UpdateListener listener) {
        return create(context, params, new CheckerFactory() {
            @Override
            public UpdateBehavior createBehavior(UpdateChecker updateChecker) {
                updateChecker.callback = listener;
                return new ProgressUpdateCallback(updateChecker);
            }
        });
    }

    private UpdateChecker() {
    }

    private UpdateChecker(Context context, CheckParams params, CheckerFactory factory) {
        this.context = context;
        // This store only decides whether a check is due; each behavior builds its own store to
        // save results, over the same preferences file and key prefix.
        this.recordStore = new UpdateCheckStore(context);

        requestOptions = params != null ? new CheckParams(params) : new CheckParams();
        this.factory = factory;
    }

    public Context getContext() {
        return context;
    }

    Callback getCallback() {
        return callback;
    }

    /**
     * Returns false when the check is not due and true when one was started.
     */
    public boolean checkIfDue() {
        if (recordStore.isCheckDue()) {
            return runCheck();
        }
        return false;
    }

    public boolean runCheck() {
        // A new behavior on every run, so per-check state such as ProgressUpdateCallback's
        // cancelled flag starts fresh.
        UpdateBehavior behavior = factory.createBehavior(this);
        PendingCheck checker = new com.b.a.q.a.UpdateChecker(context, behavior);
        // onStart precedes respond so the behavior can set up its dialog and cancel hook before
        // respond can deliver a result.
        behavior.onStart(checker);
        checker.respond(requestOptions);
        return true;
    }

    public Dialog buildDialog(
            Context context,
            final UpdateDialogFactory.StoreType type,
            final UpdateInfo info) {
        return buildDialog(context, type, null, info);
    }


    public Dialog buildDialog(
            final Context context,
            final UpdateDialogFactory.StoreType type,
            UpdateDialogFactory.DialogOptions options,
            final UpdateInfo info) {
        if (options == null) {
            // A null options value takes the defaults for the store type.
            options = UpdateDialogFactory.DialogOptions.forStore(type);
        }
        final UpdateChecker checker = this;
        return new UpdateDialogFactory(context).createDialog(type, options, info,
                new UpdateDialogFactory.DialogListener() {

                    @Override
                    public void onLater() {
                        if (callback != null) {
                            callback.onCancel(checker);
                        }
                    }

                    @Override
                    public void onUpdate(Uri url, boolean direct) {
                        // Update presses open in DirectDownload mode and Detail presses in Detail
                        // mode; direct is true when the press went through the dialog's own
                        // listener, which also dismisses the dialog.
                        openUri(context, url, UpdateChecker.OpenMode.DirectDownload, direct);
                    }

                    @Override
                    public void onDetail(Uri url, boolean direct) {
                        openUri(context, url, UpdateChecker.OpenMode.Detail, direct);
                    }
                });
    }


    public void showUpdateDialog(final UpdateInfo info) {
        showUpdateDialogIn(context, info);
    }

    public void showUpdateDialogIn(Context context, UpdateInfo info) {
        // Always uses MarketApp with its default options, so the dialog offers Later plus an
        // Update button linked to the detail URI.
        showDialog(context, UpdateDialogFactory.StoreType.MarketApp, info);
    }

    public void showDialog(Context context, UpdateDialogFactory.StoreType type, UpdateInfo info) {
        buildDialog(context, type, info).show();
    }

    public void showDialogWithOptions(Context context, UpdateDialogFactory.StoreType type, UpdateDialogFactory.DialogOptions options, UpdateInfo info) {
        buildDialog(context, type, options, info).show();
    }

    private void openUri(Context context, Uri uri, UpdateChecker.OpenMode mode, boolean direct) {
        // A callback returning false has handled the URI itself, and no activity is started.
        if (callback == null || callback.onOpenUri(this, uri, mode, direct)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }


    public interface CheckerFactory {
        UpdateBehavior createBehavior(UpdateChecker updateChecker);
    }

    public interface UpdateBehavior extends com.b.a.q.UpdateListener {
        void onStart(PendingCheck checker);
    }

    public static interface Callback {
        boolean onUpdateFound(UpdateChecker checker, UpdateInfo info);

        void onCancel(UpdateChecker checker);

        boolean onOpenUri(UpdateChecker checker, Uri uri, UpdateChecker.OpenMode mode, boolean direct);
    }

    public static interface UpdateListener extends Callback {
        void onDialogShown(UpdateChecker checker);

        void onDialogCancelled(UpdateChecker checker);
    }

    public enum OpenMode {
        DirectDownload,
        Detail,
    }

}
