/*
 * Default factory behind UpdateChecker: it supplies a CheckParams as the check options and, on
 * check, builds an UpdateRunner whose store type and downloader depend on the noraApp flag.
 * forceCheck chooses between a listener-based runCheckSync and a callback-based runCheck, and
 * silent is passed to both.
 */
package com.app.core.integrations;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasator.core.TaskQueue;
import com.b.a.q.CheckOptions;
import com.b.a.update.ui.UpdateRunner;
import com.b.a.q.b.download.UpdateDownloader;
import com.b.a.update.ui.UpdateDialogFactory.StoreType;
import com.b.a.q.a.CheckParams;

class DefaultUpdateChecker implements UpdateChecker.UpdateCheckerFactory {

    @Override
    public CheckOptions createChecker() {
        return new CheckParams();
    }

    @Override
    public void check(UpdateChecker.UpdateOptions options, TaskQueue taskQueue, SharedPreferences preferences, final Context context, CheckOptions checker) {
        // MarketApp with no downloader is the default; noraApp switches to NoraApp and creates an
        // UpdateDownloader to hand to the runner.
        StoreType storeType = StoreType.MarketApp;

        UpdateDownloader downloader = null;
        if (options.noraApp) {
            storeType = StoreType.NoraApp;
            downloader = new UpdateDownloader(context, null);
        }

        UpdateRunner runner = new UpdateRunner(taskQueue, storeType, null, downloader);
        if (options.forceCheck) {
            // The checker argument is cast to CheckParams, so it must be a CheckParams, such as
            // the one from createChecker, or a ClassCastException is thrown.
            runner.runCheckSync(com.b.a.update.ui.UpdateChecker.createWithListener(context, (CheckParams) checker, runner.getListener()),
                    options.silent);
        } else {
            runner.runCheck(com.b.a.update.ui.UpdateChecker.createWithCallback(context, (CheckParams) checker, runner.getCallback()),
                    options.silent);
        }
    }

}
