/*
 * Drives an UpdateChecker through a TaskQueue and tells the queue when the work is done. In sync
 * mode the check itself runs as a queued task, and that task stays open until the dialog is left
 * via Later, a cancellation or a direct link press. In async mode the check starts at once and
 * only the update dialog is queued. RunnerCallback, which must be installed as the checker's
 * callback through getCallback or getListener, shows the dialog with the runner's store type and
 * options. A running flag rejects a second run until finish clears it.
 */
package com.b.a.update.ui;

import android.net.Uri;

import com.drasator.core.TaskQueue;
import com.b.a.q.UpdateInfo;

public class UpdateRunner {

    private TaskQueue checker;
    private UpdateDialogFactory.StoreType storeType;
    private UpdateDialogFactory.DialogOptions options;
    /**
     * Read by RunnerCallback to choose between showing the dialog now and queuing it.
     */
    private boolean syncMode;
    private DownloadHandler downloadHandler;
    /**
     * Held while a task is open; finish consumes it once and throws when it is absent.
     */
    private TaskQueue.TaskCallback finishCallback;
    private boolean running;
    RunnerCallback callbackImpl;


    public UpdateRunner(
            TaskQueue taskQueue,
            UpdateDialogFactory.StoreType storeType,
            UpdateDialogFactory.DialogOptions dialogOptions,
            DownloadHandler downloadHandler) {
        this.storeType = storeType;
        this.options = dialogOptions;
        this.downloadHandler = downloadHandler;
        this.checker = taskQueue;
        this.callbackImpl = new RunnerCallback();
    }

    public UpdateChecker.Callback getCallback() {
        return callbackImpl;
    }

    public UpdateChecker.UpdateListener getListener() {
        return callbackImpl;
    }

    public void runCheck(final UpdateChecker updateChecker, final boolean force) {
        execute(false, force, updateChecker);
    }

    public void runCheckSync(final UpdateChecker updateChecker, final boolean force) {
        execute(true, force, updateChecker);
    }

    private void execute(final boolean sync, final boolean force, final UpdateChecker updateChecker) {
        if (running) {
            throw new IllegalStateException("already running");
        }
        running = true;
        syncMode = sync;

        if (sync) {
            enqueueRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs inside the queued task; when no check starts, for
                                    // example because it is not due, finish closes the task at
                                    // once.
                                    boolean started = force ? updateChecker.runCheck() : updateChecker.checkIfDue();
                                    if (! started) {
                                        finish();
                                    }
                                }
                            }
            );
        } else {
            // A check that did not start clears the flag directly, since no queue task is open to
            // finish.
            boolean started = force ? updateChecker.runCheck() : updateChecker.checkIfDue();
            if (! started) {
                running = false;
            }
        }
    }

    private void enqueueRunnable(final Runnable runnable) {
        enqueueTask(new TaskQueue.QueueTask() {
            @Override
            public void start(TaskQueue.TaskCallback callback) {
                // The task is not marked done here; completion waits for finish or a download
                // handler.
                runnable.run();
            }
        });
    }

    private void enqueueTask(final TaskQueue.QueueTask task) {
        checker.enqueue(new TaskQueue.QueueTask() {
            @Override
            public void start(TaskQueue.TaskCallback callback) {
                // The callback is kept so finish or a download handler can complete this task
                // later; a task starting later overwrites it.
                finishCallback = callback;
                task.start(callback);
            }
        });
    }

    private void finish() {
        if (finishCallback == null) {
            throw new IllegalStateException("onFinishCallback is null");
        }
        TaskQueue.TaskCallback callback = finishCallback;
        // Cleared before onDone, so a task started from within onDone keeps its own callback.
        finishCallback = null;
        running = false;
        callback.onDone();
    }

    public static interface DownloadHandler {
        boolean handle(Uri uri, UpdateChecker.OpenMode mode, UpdateInfo updateInfo, TaskQueue.TaskCallback callback);
    }

    private class RunnerCallback implements UpdateChecker.Callback, UpdateChecker.UpdateListener {

        private UpdateInfo info;

        public boolean onUpdateFound(final UpdateChecker updateChecker, final UpdateInfo updateInfo) {
            // Kept for the download handler in onOpenUri.
            info = updateInfo;

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    updateChecker.showDialogWithOptions(updateChecker.getContext(), storeType, options, updateInfo);
                }
            };

            if (syncMode) {
                runnable.run();
            } else {
                enqueueRunnable(runnable);
            }
            // False stops UpdateCallback from showing its default dialog.
            return false;
        }

        public boolean onOpenUri(final UpdateChecker updateChecker, Uri uri, UpdateChecker.OpenMode mode, boolean direct) {
            if (downloadHandler != null) {
                // The handler receives the open task's callback and completes the task itself;
                // returning false stops UpdateChecker from starting an ACTION_VIEW activity.
                final TaskQueue.TaskCallback callback = finishCallback;
                if (downloadHandler.handle(uri, mode, info, new TaskQueue.TaskCallback() {
                    @Override
                    public void onDone() {
                        callback.onDone();
                    }
                })) {
                    return false;
                }
            }
            // Only presses through the dialog's own listener finish, because only those closed the
            // dialog; presses that leave it open keep the task open.
            if (direct) {
                finish();
            }
            return true;
        }

        @Override
        public void onCancel(UpdateChecker updateChecker) {
            finish();
        }

        @Override
        public void onDialogShown(UpdateChecker updateChecker) {

        }

        @Override
        public void onDialogCancelled(UpdateChecker updateChecker) {
            // Only sync mode finishes here, since only then is a queue task open for the check
            // itself.
            if (syncMode) {
                finish();
            }
        }
    }
}
