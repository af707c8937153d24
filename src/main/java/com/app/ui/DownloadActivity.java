/*
 * Download screen that hosts a MediaOpenFragment and acts on its launch intent once the download
 * list has loaded. Callers build that intent with newIntentToView or newIntentToEnqueue. The
 * latter parks the batch in ObjectRegistry and passes only the returned id as an extra. onStart
 * registers a whenLoaded listener, and load state 0 leads to handleIntent, which passes getIntent
 * to a DownloadIntentHandler and shows an error dialog if it fails. When the fragment asks to open
 * media, a dialog ad runs first, and the open intent starts after it.
 */
package com.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.app.downloads.Download;
import com.app.downloads.DownloadIntentHandler;
import com.app.downloads.DownloadManager;
import com.a.a.a.AdColonyHelper;
import com.app.ui.res.AppResources;
import com.drasator.core.ObjectRegistry;

import java.util.ArrayList;

public class DownloadActivity extends BaseActivity implements MediaOpenFragment.MediaIntentHandler {

    public static Intent newIntentToView(Activity activity) {
        // The target class is resolved through ClassLocator rather than named directly.
        Intent intent = new Intent(activity, ClassLocator.getActivityClass(DownloadActivity.class));
        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }

    public static Intent newIntentToEnqueue(Activity activity,
                                            ArrayList<Download> batch) {
        Intent intent = new Intent(activity, ClassLocator.getActivityClass(DownloadActivity.class));
        intent.setAction("DOWNLOAD_MULTIPLE_ITEMS");
        // Only the registry id travels in the intent. The list itself stays in ObjectRegistry
        // under that id.
        intent.putExtra("DOWNLOADS_OBJECT_MAP_ID",
                ObjectRegistry.getInstance().store(batch));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.download);

        MediaOpenFragment fragment = new MediaOpenFragment();
        // Each onCreate puts a new fragment into the container with replace.
        getSupportFragmentManager().beginTransaction().replace(
                AppResources.ViewIds.fragmentContainer, fragment).commit();
        ActivityHooks.getListener().onActivityAction(this, 1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so the next handleIntent call reads it. Nothing is handled here
        // directly.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHooks.getListener().onActivityAction(this, 2);
    }

    @Override
    protected void onStart() {
        super.onStart();

        prepareDialogAd();

        AnalyticsTracker.create((Context) this).startSession(this);
        ActivityHooks.getListener().onActivityAction(this, 3);

        // Handling waits until the download manager reports state 0, and other states are ignored.
        // A new listener is registered on every onStart.
        DownloadManager.getInstance().whenLoaded(new DownloadManager.LoadStateListener() {
            @Override
            public void onStateChanged(int newState) {
                switch (newState) {
                case 0:
                    onDownloadsLoaded();
                    break;
                default:
                    break;
                }
            }
        });
    }

    protected void onDownloadsLoaded() {
        handleIntent();
    }

    private void handleIntent() {
        // Every intent error shows the same cannot-find-file message, whatever kind of error it
        // is.
        new DownloadIntentHandler(DownloadManager.getInstance(), new DownloadIntentHandler.ErrorCallback() {
            @Override
            public void onError(DownloadIntentHandler.IntentError error) {
                showErrorDialog(AppResources.StringIds.dl_ff_cannot_find_movie_file);
            }
        }).handleIntent(getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.create((Context) this).stopSession(this);
        ActivityHooks.getListener().onActivityAction(this, 4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the notifier service each time the screen resumes.
        startService(DownloadNotifier.intentToStartDownloadService(this));
        ActivityHooks.getListener().onActivityAction(this, 5);
        AdColonyHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityHooks.getListener().onActivityAction(this, 6);
        AdColonyHelper.onPause(this);
    }

    public void onCancelButtonPressed(View view) {
        finish();
    }

    private void showErrorDialog(int messageId) {
        // The OK button's listener does nothing, so pressing it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(AppResources.StringIds.dl_error)
                .setMessage(messageId)
                .setPositiveButton(AppResources.StringIds.dl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .show();
    }

    @Override
    public void handleIntentToOpenMedia(
            Download download, final Intent intent, final Runnable onComplete) {
        // The media intent starts only when the dialog ad's runnable runs, and onComplete is
        // called after the launch.
        showDialogAd(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                onComplete.run();
            }
        });
    }
}
