/*
 * Singleton front for update checks that forwards to a pluggable UpdateCheckerFactory. check and
 * checkForced each copy the caller's options, checkForced also setting noraApp, and both go
 * through doCheck, which supplies a fresh TaskQueue and the private "UpdateChecker" preferences
 * for null arguments. With no delegate installed, checks do nothing and getChecker hands out a
 * no-op CheckOptions.
 */
package com.app.core.integrations;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasator.core.TaskQueue;
import com.b.a.q.CheckOptions;

public class UpdateChecker {

    private static UpdateChecker instance = new UpdateChecker();

    public static UpdateChecker getInstance() {
        return instance;
    }

    private UpdateCheckerFactory delegate;

    public void setDelegate(UpdateCheckerFactory delegate) {
        this.delegate = delegate;
    }

    public void check(TaskQueue taskQueue, SharedPreferences preferences, Context context, UpdateOptions options, CheckOptions checker) {
        // Copying leaves the caller's UpdateOptions untouched and turns a null options into
        // all-false defaults.
        UpdateOptions options2 = new UpdateOptions(options);
        doCheck(options2, taskQueue, preferences, context, checker);
    }

    public void checkForced(TaskQueue taskQueue, SharedPreferences preferences, Context context, UpdateOptions options, CheckOptions checker) {
        // withNoraApp changes and returns the copy, so the caller's object keeps its own noraApp
        // value; with DefaultUpdateChecker this selects the NoraApp store type and a downloader.
        UpdateOptions options2 = new UpdateOptions(options)
                .withNoraApp(true);
        doCheck(options2, taskQueue, preferences, context, checker);
    }

    /**
     * The checker is passed through unchanged; DefaultUpdateChecker casts it to CheckParams.
     */
    private void doCheck(UpdateOptions options, TaskQueue taskQueue, SharedPreferences preferences, Context context, CheckOptions checker) {
        if (delegate != null) {
            if (taskQueue == null) {
                taskQueue = new TaskQueue();
            }
            if (preferences == null) {
                preferences = context.getSharedPreferences("UpdateChecker", Context.MODE_PRIVATE);
            }
            delegate.check(options, taskQueue, preferences, context, checker);
        }
    }

    public CheckOptions getChecker() {
        if (delegate == null) {
            return new NoOpUpdateChecker();
        }
        return delegate.createChecker();
    }

    public interface UpdateCheckerFactory {

        void check(UpdateOptions options, TaskQueue taskQueue, SharedPreferences preferences, Context context, CheckOptions checker);
        CheckOptions createChecker();
    }

    /**
     * The flags are package-private, so only code in this package reads noraApp, forceCheck and
     * silent directly, and withNoraApp is the only public setter here.
     */
    public static class UpdateOptions {

        boolean noraApp;
        boolean forceCheck;
        boolean silent;

        public UpdateOptions() {}

        /**
         * A null source leaves every flag false, the same as the no-argument constructor.
         */
        public UpdateOptions(UpdateOptions options) {
            this();
            if (options != null) {
                this.noraApp = options.noraApp;
                this.forceCheck = options.forceCheck;
                this.silent = options.silent;
            }
        }

        public UpdateOptions withNoraApp(boolean noraApp) {
            this.noraApp = noraApp;
            return this;
        }

    }

}
