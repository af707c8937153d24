package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.vending.billing.PlayBillingStandIn;
import com.app.ui.res.R;
import com.billing.core.points.api.PointsApi;
import com.billing.standin.PointsServerStandIn;
import com.drasator.core.billing.inapp.model.SkuDetails;
import com.lanlefen.InMemoryItemLookup;
import com.lanlefen.PointManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = PurchaseActivityTest.BillingApplication.class)
public class PurchaseActivityTest {

    /** The app with in-app billing on (points V1), its points server being the stand-in. */
    public static class BillingApplication extends app.VideoBrowserApplication {
        private final PointsServerStandIn server = new PointsServerStandIn();

        @Override
        protected String getInAppBillingPublicKey() { return "public-key"; }

        @Override
        protected List<String> getInAppBillingProductIdentifiers() { return Arrays.asList("points.100", "points.500"); }

        @Override
        public boolean shouldSupportPointSystemV2() { return false; }

        @Override
        public String getGoogleAccount() { return "user@example.com"; }

        @Override
        protected PointsApi.ClientFactory getPtServSecureClientBuilder() {
            return new PointsApi.ClientFactory() {
                public HttpClient createClient(HttpUriRequest request, HttpParams params) { return server; }
            };
        }
    }

    /** The item lookup is one per process, and each test's new app fills it again. */
    @Before
    public void resetItemLookup() throws Exception {
        Field instance = InMemoryItemLookup.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Swaps in a fresh instance by reflection, so items filled in by an earlier test's app do
        // not carry over.
        instance.set(null, new InMemoryItemLookup());
    }

    @Test
    public void listsTheProductsAndABuyEndsUnpaidWithTheErrorDialog() throws Exception {
        final BillingApplication app = (BillingApplication) RuntimeEnvironment.getApplication();
        PlayBillingStandIn play = new PlayBillingStandIn();
        play.addProduct("points.100", "100 points", "$0.99");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), play);
        // the uid, as SplashActivity.setupForIAP gets it
        final PointManagerImpl wallet = (PointManagerImpl) app.getPointManagerV1();
        wallet.verify(app.getGoogleAccount(), new PointManagerImpl.VerifyListener() {
            public void onVerified(String uid, String message) {
                wallet.getStore().setUid(uid);
                app.getBillingManager().setUserId(uid);
            }
        });
        // Polls for up to 5 s until the uid reaches the billing manager. The verify answer is
        // delivered through the main looper.
        for (int i = 0; i < 500 && !app.getBillingManager().isUserIdSet(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // Lets the product query finish before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("100 points", ((SkuDetails) list.getAdapter().getItem(0)).getTitle());

        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.iab_purchase_error_message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aFailedPointRefreshInTheSettingsTellsTheSyncError() throws Exception {
        BillingApplication app = (BillingApplication) RuntimeEnvironment.getApplication();
        // no uid was handed out yet, so the points server refuses the sync
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                app.createIntentToLaunchPreferencesActivity()).setup().get();
        // A null argument is passed where a view would normally go.
        settings.refreshPoints(null);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // Waits until some other dialog replaces the progress dialog, advancing delayed work by
        // 100 ms each pass, for at most 500 passes.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == progress; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.iab_sync_error_title), shadowOf(error).getTitle().toString());
        // The progress dialog must be dismissed once the error dialog shows.
        assertFalse(progress.isShowing());
    }
}
