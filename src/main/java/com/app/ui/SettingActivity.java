/*
 * Builds a settings screen whose entries depend on the launching intent and on a recipe supplied
 * by the application. Base entries (interesting item types, default playlist) are added unless the
 * intent asks for TYPE_HIDE_AD; the recipe's resources and its optional hide-ad and ad-less
 * entries follow. Each entry is looked up by key, and each setup method skips a null entry, so the
 * same code serves any recipe. Point actions (purchase, video ad, sharing, launching an app,
 * manual refresh) come back through onActivityResult or callbacks into updateCurrentPoints, which
 * shows the balance on whichever entry exists. Hiding ads runs as: choose an item, purchase it
 * through PointManager, then HideAdPurchaseCallback, which on success sets the result and closes
 * the screen.
 */
package com.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import app.WatchVideoAdActivity;
import app.playlist.util.PlaylistUtil;

import com.a.a.a.AdColonyHelper;
import com.share.bonus.Item;
import com.share.bonus.ItemChooserActivity;
import com.share.bonus.PointManager;
import com.share.bonus.ProgressDialogs;
import com.share.bonus.ShareBonusDialog;
import com.app.ui.res.R;
import com.drasator.core.DialogController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SettingActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Values for EXTRA_TYPE. Only TYPE_HIDE_AD drops the base preferences; a missing extra or any
     * other value keeps them.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HIDE_AD = 1;

    public static final String EXTRA_TYPE = "type";

    static final String TAG = "SettingActivity";

    /**
     * Request codes that onActivityResult uses to tell results apart, so they must stay distinct
     * from each other.
     */
    private static final int REQUEST_CHOOSE_ITEM = 1;
    private static final int REQUEST_ABOUT_VIDEO_AD = 2;
    private static final int REQUEST_SHARE = 3;

    private ListPreference defaultPlaylistPreference;
    private Preference chargePointsPreference;
    private Preference currentPointsPreference;
    private Preference pointsUsagePreference;
    private Preference hideAdPreference;
    private Preference useAdlessAppPreference;
    private Preference interestingItemTypesPreference;
    private Preference tapjoyPreference;
    private Preference adColonyPreference;
    private Preference sharePreference;
    private Preference chargePointsByLaunchingPreference;

    private ProgressDialog progressDialog;

    /**
     * Set by the share handler just before it opens the share web view. It is run once when the
     * REQUEST_SHARE result arrives and then cleared, so a later result does not repeat it.
     */
    private Runnable runnableOnFinishingShareActivity = null;

    /**
     * Delay in milliseconds that refreshPoints uses while the balance stays the same. It grows
     * from 3000 by 2000 up to a cap of 5000 and returns to 3000 once the balance changes. It is a
     * field, so its value carries over between refresh calls.
     */
    private int delayForUnchangedPoints = 3000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CHOOSE_ITEM looks at resultCode, through extractSelectedItem; the video-ad
        // and share cases act whatever the result code is.
        switch (requestCode) {
            case REQUEST_CHOOSE_ITEM:
                Item item = ItemChooserActivity.extractSelectedItem(
                        ((ClipApplication) getApplication()).getItemManagerWrapper(),
                        resultCode, data);
                // A null item from the chooser leaves ads and points untouched.
                if (item != null) {
                    hideAdvertisement(item);
                }
                break;
            case REQUEST_ABOUT_VIDEO_AD:
                updateCurrentPoints();
                break;
            case REQUEST_SHARE:
                if (runnableOnFinishingShareActivity != null) {
                    runnableOnFinishingShareActivity.run();
                    runnableOnFinishingShareActivity = null;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Base preferences are added first so they appear above the recipe's entries. Setup runs
        // only after every entry has been looked up.
        if (shouldShowBasePreferences()) {
            addBasePreferences();
        }
        addSpecialPreferences();
        setupSpecialPreferences();

        // The numbers 1 to 6 passed to onActivityAction tell apart create, destroy, start, stop,
        // resume and pause.
        ActivityHooks.getListener().onActivityAction(this, 1);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityHooks.getListener().onActivityAction(this, 2);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.getListener().onActivityAction(this, 3);
        AnalyticsTracker.create((Context) this).startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        ActivityHooks.getListener().onActivityAction(this, 4);
        AnalyticsTracker.create((Context) this).stopSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume rebuilds the playlist choices and the point displays, so changes made in other
        // activities appear when the user returns.
        setupDefaultPlaylistPreference(defaultPlaylistPreference);
        setupSpecialPreferences();
        // The listener is registered only when base preferences exist. onPause uses the same test
        // on the same intent, so registration and unregistration stay paired.
        if (shouldShowBasePreferences()) {
            PreferenceManager.getDefaultSharedPreferences(this).
                    registerOnSharedPreferenceChangeListener(this);
        }

        ActivityHooks.getListener().onActivityAction(this, 5);
        AdColonyHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldShowBasePreferences()) {
            PreferenceManager.getDefaultSharedPreferences(this).
                    unregisterOnSharedPreferenceChangeListener(this);
        }

        ActivityHooks.getListener().onActivityAction(this, 6);
        AdColonyHelper.onPause(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the default-playlist key updates the screen. The null check covers TYPE_HIDE_AD
        // screens, where that entry is never created.
        if (defaultPlaylistPreference != null &&
                key.equals(defaultPlaylistPreference.getKey())) {
            updateDefaultPlaylistPreference(defaultPlaylistPreference);
        }
    }

    private boolean shouldShowBasePreferences() {
        Intent intent = getIntent();
        // A null intent counts as a normal screen.
        return (intent == null || intent.getIntExtra(EXTRA_TYPE, TYPE_NORMAL) != TYPE_HIDE_AD);
    }

    private void addBasePreferences() {
        addPreferencesFromResource(R.xml.preferences_base);

        // Below API 11 the interesting-item-types section is not added, so
        // interestingItemTypesPreference stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // MultiSelectListPreference needs API level 11.
            addPreferencesFromResource(R.xml.preferences_base_interesting_items);
            interestingItemTypesPreference = findPreference("interestingItemTypes");
            setupInterestingItemTypesPreference(interestingItemTypesPreference);
        }

        addPreferencesFromResource(R.xml.preferences_base_playlist);
        defaultPlaylistPreference = (ListPreference) findPreference("playlist.defaultPlaylistId");
        // Through the standard Preference dependency, this entry is disabled whenever the
        // preference keyed "playlist.addDownloadsToPlaylist" disables its dependents.
        defaultPlaylistPreference.setDependency("playlist.addDownloadsToPlaylist");
        setupDefaultPlaylistPreference(defaultPlaylistPreference);
    }

    private void addSpecialPreferences() {
        PreferencesRecipe recipe = ((ClipApplication) getApplication()).getSettingActivityPreferencesRecipe();
        int[] resourceIds = recipe.resourceIds;
        for (int id : resourceIds) {
            addPreferencesFromResource(id);
        }
        // findPreference returns null for any key missing from the recipe's resources, and each
        // matching setup method treats null as "entry not shown".
        currentPointsPreference = findPreference("currentPoints");
        chargePointsPreference = findPreference("chargePoints");
        pointsUsagePreference = findPreference("pointsUsage");
        tapjoyPreference = findPreference("chargePointsWithTapjoy");
        adColonyPreference = findPreference("chargePointsWithAdColony");
        sharePreference = findPreference("chargePointsBySharing");
        chargePointsByLaunchingPreference = findPreference("chargePointsByLaunchingApp");

        if (recipe.showRefreshButton && currentPointsPreference != null) {
            currentPointsPreference.setWidgetLayoutResource(R.layout.pref_refresh_point_button);
        }

        // If either the charge-points entry or the Tapjoy entry is missing, the summary of the one
        // that exists is cleared. For example, a recipe without Tapjoy leaves chargePoints with no
        // summary, unless the balance is later written there.
        if (chargePointsPreference == null || tapjoyPreference == null) {
            if (chargePointsPreference != null) {
                chargePointsPreference.setSummary(null);
            }
            if (tapjoyPreference != null) {
                tapjoyPreference.setSummary(null);
            }
        }

        // Added after the recipe's resources, so these entries appear at the end of the screen.
        if (recipe.showHideAdPreference) {
            addPreferencesFromResource(R.xml.preferences_extra_hide_ad);
            hideAdPreference = findPreference("hideAdvertisements");
        }
        if (recipe.showAdlessPreference) {
            addPreferencesFromResource(R.xml.preferences_extra_adless_app);
            useAdlessAppPreference = findPreference("useAdlessApplication");
        }
    }

    private void setupSpecialPreferences() {
        setupDefaultPlaylistPreference(defaultPlaylistPreference);
        setupChargePointsPrefrenece(chargePointsPreference);
        setupCurrentPointsPrefrenece(currentPointsPreference);
        setupPointsUsagePreference(pointsUsagePreference);
        setupHideAdPreference(hideAdPreference);
        setupUseAdlessApplicationPreference(useAdlessAppPreference);
        setupTapjoyPreference(tapjoyPreference);
        setupAdColonyPreference(adColonyPreference);
        setupSharePreference(sharePreference);
        setupChargePointsBylaunchingAppPreference(chargePointsByLaunchingPreference);
    }

    /**
     * Fills parallel arrays from the cursor, with playlist names as labels and ids as string
     * values. For example, a row with _id 7 and name "Work" gives the label "Work" and the value
     * "7". An empty cursor gives empty arrays. The cursor is closed in finally even if a read
     * throws.
     */
    private void setupDefaultPlaylistPreference(ListPreference preference) {
        if (preference != null) {
            // Setup entries and entryValues.
            String[] entries;
            String[] entryValues;
            Cursor cursor = PlaylistUtil.openCursorForPlaylistIdentifiersAndTitles(this);
            try {
                // The loop is bounded by getCount, so with zero rows nothing is read even though
                // moveToFirst fails.
                cursor.moveToFirst();
                int count = cursor.getCount();
                entries = new String[count];
                entryValues = new String[count];
                for (int i = 0; i < count; i++) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    entries[i] = cursor.getString(cursor.getColumnIndex("name"));
                    entryValues[i] = "" + id;
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

            preference.setEntries(entries);
            preference.setEntryValues(entryValues);

            // Update summary at last.
            updateDefaultPlaylistPreference(preference);
        }
    }

    private void updateDefaultPlaylistPreference(ListPreference preference) {
        // getEntry returns the label for the stored value. It is null when nothing is stored or
        // when the stored id is no longer among entryValues, for example after that playlist is
        // removed; the summary then reads "Not Selected".
        CharSequence summary = preference.getEntry();
        if (summary == null) {
            summary = "Not Selected";
        }
        preference.setSummary(summary);
    }

    private void setupChargePointsPrefrenece(Preference preference) {
        if (preference != null) {
            // The balance goes into this summary only when no separate current-points entry
            // exists.
            if (currentPointsPreference == null) {
                showCurrentPointsAsSummary(preference);
            }
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    launchPurchaseActivity();
                    return true;
                }
            });
        }
    }

    private void setupCurrentPointsPrefrenece(Preference preference) {
        if (preference != null) {
            ClipApplication app = (ClipApplication) getApplication();
            PointManager manager = app.getPointManagerWrapper();
            long currentPoints = manager.getBalance();
            // The title holds the balance as read at this moment; updateCurrentPoints calls this
            // again to refresh it.
            preference.setTitle(getString(R.string.pref_current_points_format, currentPoints));
        }
    }

    private void setupPointsUsagePreference(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = WebViewActivity.newIntent(SettingActivity.this,
                            (getUriCollection().pointUris.pointUri));
                    startActivity(intent);
                    return true;
                }
            });
        }
    }

    private void setupHideAdPreference(Preference preference) {
        if (preference != null) {
            // When ads are already off, the entry is disabled and gets no click listener.
            if (!((ClipApplication)getApplication()).isAdvertisementEnabled()) {
                preference.setEnabled(false);
            }
            else {
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showHideAdvertisementsMenu();
                        return true;
                    }
                });
            }
        }
    }

    private void setupUseAdlessApplicationPreference(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((ClipApplication)getApplication()).openUriForAdlessApplication(SettingActivity.this);
                    return true;
                }
            });
        }
    }

    private void setupTapjoyPreference(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((ClipApplication)getApplication()).presentTapjoyOfferWall(SettingActivity.this);
                    return true;
                }
            });
        }
    }

    private ShareUris getUriCollection() {
        return ((ClipApplication)getApplication()).getUriCollection();
    }

    private void setupAdColonyPreference(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = WatchVideoAdActivity.newIntent(SettingActivity.this);
                    // The result code brings control back to onActivityResult, which refreshes the
                    // balance after the video-ad screen closes.
                    startActivityForResult(intent, REQUEST_ABOUT_VIDEO_AD);
                    return true;
                }
            });
            // The balance is shown in this summary only if neither a current-points entry exists;
            // showCurrentPointsAsSummary checks that itself.
            showCurrentPointsAsSummary(preference);
        }
    }

    private void setupSharePreference(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    share();
                    return true;
                }
            });
        }
    }

    private void share() {
        // Two paths refresh points here. When the handler attaches, it stores a task and opens the
        // share web view; when that view returns, onActivityResult runs the task, which calls
        // share(true, …) and updates points in its completion callback. Dismissing the dialog also
        // updates points.
        Dialog dialog = new ShareBonusDialog(this).createDialog(new ShareBonusDialog.ShareHandler() {
            @Override
            public void attach(final Dialog dialog, final ShareActions stringSource) {
                runnableOnFinishingShareActivity = new Runnable() {
                    @Override
                    public void run() {
                        stringSource.share(true, new Runnable() {
                            @Override
                            public void run() {
                                updateCurrentPoints();
                            }
                        });
                    }
                };
                startActivityForResult(WebViewActivity.newIntent(SettingActivity.this,
                        stringSource.getUri()), REQUEST_SHARE);
                // Ref. runnableOnFinishingShareActivity.
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateCurrentPoints();
            }
        });
        dialog.show();
    }

    private void setupChargePointsBylaunchingAppPreference(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(WebViewActivity.newIntent(SettingActivity.this,
                            getUriCollection().pointUris.pointLaunchUri));
                    return true;
                }
            });
        }
    }

    private void setupInterestingItemTypesPreference(Preference preference) {
        if (preference != null) {
            // The cast is safe only because the interest-types resource is added on API 11 and
            // later, where this entry is a MultiSelectListPreference.
            updateInterestingtemTypes((MultiSelectListPreference) preference);

            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    @SuppressWarnings("unchecked")
                    Set<String> selectedValues = ((Set<String>) newValue);

                    // Ignore cases where nothing is selected, to force user select at least 1 item.
                    if (selectedValues.size() == 0)
                        return false;

                    updateInterestingtemTypes(preference, selectedValues);

                    return true;
                }
            });
        }
    }

    private void updateInterestingtemTypes(MultiSelectListPreference preference) {
        updateInterestingtemTypes(preference, preference.getValues());
    }

    /**
     * Labels always appear in the fixed order videos, images, PDFs, whatever order the values were
     * chosen in, and unknown values are ignored. For example, a set holding the image and video
     * values gives the videos label, the joiner string, then the images label. An empty set gives
     * an empty summary.
     */
    private void updateInterestingtemTypes(Preference preference, Set<String> interestingItemTypes) {
        List<String> availableItems = new ArrayList<String>();
        if (interestingItemTypes.contains(getString(R.string.prefval_interesting_item_type_video))) {
            availableItems.add(getString(R.string.videos));
        }
        if (interestingItemTypes.contains(getString(R.string.prefval_interesting_item_type_image))) {
            availableItems.add(getString(R.string.images));
        }
        if (interestingItemTypes.contains(getString(R.string.prefval_interesting_item_type_pdf))) {
            availableItems.add(getString(R.string.pdfs));
        }
        String summary = TextUtils.join(getString(R.string.interesting_item_types_joinner),
                availableItems);
        preference.setSummary(summary);
    }

    private void showHideAdvertisementsMenu() {
        ClipApplication application = (ClipApplication) getApplication();
        // The enabled flag is re-read first so the check reflects the current state. If ads are
        // still on, the item chooser opens with an "items" extra of 1.
        application.flushAdvertisementEnabled();
        if (!application.isAdvertisementEnabled()) {
            onAdvertisementsAlreadyDisabled();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ClassLocator.locate(ItemChooserActivity.class));
            intent.putExtra("items", 1);
            startActivityForResult(intent, REQUEST_CHOOSE_ITEM);
        }
    }

    private void hideAdvertisement(Item item) {
        ClipApplication application = (ClipApplication) getApplication();
        // Ads are checked again because their state may have changed while the chooser was open.
        if (!application.isAdvertisementEnabled()) {
            onAdvertisementsAlreadyDisabled();
        } else {
            DialogController progressDialog = ProgressDialogs.createProgressDialog(
                    this, R.string.iab_progress_purchase);
            PointManager pointManager = application.getPointManagerWrapper();
            // The progress dialog is shown after the purchase starts; HideAdPurchaseCallback
            // dismisses it when a result arrives.
            pointManager.purchase(item, new HideAdPurchaseCallback(item, progressDialog));
            progressDialog.show();
        }
    }

    private void onAdvertisementsAlreadyDisabled() {
        showNotice(getString(R.string.advertisements_already_disabled), new Runnable() {
            @Override
            public void run() {
                // Re-running setup after the user taps OK disables the hide-ad entry now that ads
                // are off.
                setupHideAdPreference(hideAdPreference);
            }
        });
    }

    private void showNotice(CharSequence message, final Runnable onOk) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.run();
                    }
                }
        ).show();
    }

    private void launchPurchaseActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ClassLocator.locate(PurchaseActivity.class));
        startActivity(intent);
    }

    /**
     * Takes a View so it can serve as a click handler. PointRefreshRetrier drives the host:
     * captureState shows a progress dialog, restoreState hides it, getDelay sets the wait before
     * the next poll, retry reports a sync error, and setFinished(true) refreshes the displayed
     * balance. startBalance is read once, before polling starts.
     */
    public void refreshPoints(View v) {
        final ClipApplication app = (ClipApplication) getApplication();
        final long startBalance = app.getPointManagerWrapper().getBalance();
        PointRefreshRetrier.RetryHost host = new PointRefreshRetrier.RetryHost() {

            @Override
            public Activity getActivity() {
                return SettingActivity.this;
            }

            // Poll again soon once the balance has changed; back off while it stays the same.
            @Override
            public int getDelay(PointManager.PurchaseResult result) {
                // For example, a success with a changed balance returns 1000 and resets the
                // backoff. Successes with no change return 3000, then 5000, then 5000. A failed
                // result returns 5000 and leaves the backoff unchanged.
                int delay = 5000;
                if (result.isSuccess()) {
                    long currentBalance = app.getPointManagerWrapper().getBalance();
                    if (startBalance != currentBalance) {
                        delayForUnchangedPoints = 3000;
                        delay = 1000;
                    } else {
                        delay = delayForUnchangedPoints;
                        delayForUnchangedPoints = Math.min(5000,
                                delayForUnchangedPoints + 2000);
                    }
                }
                return delay;
            }

            @Override
            public Object captureState() {
                showRefreshPointsProgressDialog();
                return null;
            }

            @Override
            public void restoreState(Object state) {
                hideRefreshPointsProgressDialog();
            }

            @Override
            public void retry(PointManager.PurchaseResult result, int delay, final PointRefreshRetrier.RetryCallback callback) {
                String message = result.getMessage();
                ClipApplication app = (ClipApplication) getApplication();
                // The error dialog's action always reports false, so this host never asks the
                // retrier for another attempt.
                app.newAlertDialogBuilderForSynchronizationError(SettingActivity.this,
                        message, new Runnable() {
                    @Override
                    public void run() {
                        callback.onRetryDecided(false);
                    }
                }).show();
            }

            @Override
            public void setFinished(boolean finished) {
                if (finished) {
                    updateCurrentPoints();
                }
            }
        };
        new PointRefreshRetrier(host).refresh();
    }

    private void showRefreshPointsProgressDialog() {
        String message = getString(R.string.iab_progress_query_point);
        // A progress dialog that is already showing only has its message replaced, so repeated
        // captures do not stack dialogs. A new one is indeterminate and cannot be cancelled.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = ProgressDialog.show(this, null, message, true, false);
        }
    }

    private void hideRefreshPointsProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void updateCurrentPoints() {
        // The balance goes to the first entry that exists: the current-points title, then the
        // charge-points summary, then the AdColony summary.
        if (currentPointsPreference != null) {
            setupCurrentPointsPrefrenece(currentPointsPreference);
        } else {
            if (chargePointsPreference != null) {
                setupChargePointsPrefrenece(chargePointsPreference);
            } else if (adColonyPreference != null) {
                showCurrentPointsAsSummary(adColonyPreference);
            }
        }
    }

    private void showCurrentPointsAsSummary(Preference preference) {
        if (preference != null && currentPointsPreference == null) {
            ClipApplication app = (ClipApplication) getApplication();
            PointManager manager = app.getPointManagerWrapper();
            long currentPoints = manager.getBalance();
            preference.setSummary(getString(R.string.pref_current_points_format, currentPoints));
        }
    }

    /**
     * Handles the hide-ad purchase result. The progress dialog is dismissed first; a success turns
     * ads off, and a failure is passed to handleFailure.
     */
    private class HideAdPurchaseCallback implements PointManager.PurchaseCallback {
        private Item item;
        private DialogController progressDialog;

        HideAdPurchaseCallback(Item item, DialogController progressDialog) {
            this.item = item;
            this.progressDialog = progressDialog;
        }

        @Override
        public void onPurchase(PointManager.PurchaseResult result) {
            progressDialog.dismiss();
            if (result.isSuccess()) {
                disableAdvertisements();
            } else {
                handleFailure(result);
            }
        }

        private ClipApplication getApp() {
            return (ClipApplication) getApplication();
        }

        private void handleFailure(PointManager.PurchaseResult result) {
            // A retryable result is treated as ads already removed, and a warning is logged if the
            // local flag still says they are on. A cancelled result shows the point-shortage
            // dialog, and confirming it opens the purchase screen. Any other failure shows
            // nothing.
            if (result.isRetryable()) {
                if (getApp().isAdvertisementEnabled()) {
                    Log.w(TAG, "ALREADY_OWNED is returned but advertisement is still enabled." +
                            "  out of sync?");
                }
                onAdvertisementsAlreadyDisabled();
            } else if (result.isCancelled()) {
                if (getApp().getPointManagerWrapper().canAfford(item)) {
                    Log.w(TAG, "locally can afford but POINT_SHORTAGE is returned." +
                            "  out of sync?");
                }

                getApp().newAlertDialogBuilderForPointShortage(
                        SettingActivity.this, null, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        handleConfirm((Boolean) value);
                    }
                    public void handleConfirm(Boolean confirmed) {
                        if (confirmed) {
                            launchPurchaseActivity();
                        }
                    }
                }).show();
            }
        }

        private void disableAdvertisements() {
            // The flag is re-read after a successful purchase. The item goes back to the caller in
            // the chooser's result form; when the user acknowledges the notice, the screen closes.
            getApp().flushAdvertisementEnabled();
            setResult(RESULT_OK, new Intent().putExtra("item", item.getId()));
            showNotice(getString(R.string.advertisements_disabled),
                    new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    public static class PreferencesRecipe {
        /**
         * Starts as an empty array, so a recipe left at its defaults adds no resources, and all
         * three flags default to false.
         */
        public int[] resourceIds = new int[0];
        public boolean showRefreshButton;
        public boolean showHideAdPreference;
        public boolean showAdlessPreference;
    }
}
