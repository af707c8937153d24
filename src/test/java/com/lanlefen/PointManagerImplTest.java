package com.lanlefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.billing.core.points.api.PointsApi;
import com.billing.standin.PointsServerStandIn;
import com.share.bonus.PointItemsCatalog;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointManagerImplTest {
    /**
     * Shared by the listeners and polled by awaitResult, so it is reset to null before each
     * awaited request.
     */
    private final PurchaseResult[] last = new PurchaseResult[1];
    private final PointManager.PurchaseListener keep = new PointManager.PurchaseListener() {
        public void onResult(PurchaseResult result) { last[0] = result; }
    };

    /**
     * Polls up to 500 times at 10 ms (about 5 s), draining the main looper each time because
     * results arrive there; running out of time returns without an error.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 500 && last[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getsAUidFromTheServerAndAnUnpaidAccountCannotBuyAdsOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InMemoryItemLookup items = new InMemoryItemLookup();
        new PointItemsCatalog(context).populateItems(items);
        final PointsServerStandIn server = new PointsServerStandIn();
        PointsApi api = new PointsApi(context.getPackageName());
        api.setHttpClientFactory(new PointsApi.ClientFactory() {
            public HttpClient createClient(HttpUriRequest request, HttpParams params) { return server; }
        });
        // built as ClipApplication.setupPointManagerV1 builds it
        PointManagerImpl wallet = new PointManagerImpl(context, new PointManagerImpl.PointManagerBuilder()
                .setItemLookup(items).setPointsApi(api).setKeyValueStore(new LocalDataStore(context))
                .setHasher(new Md5Hasher(new Md5Hasher.SaltProvider() {
                    public byte[] getSalt() { return "salt".getBytes(); }
                })));
        wallet.load();
        final String[] verified = new String[2];
        wallet.verify("user@example.com", new PointManagerImpl.VerifyListener() {
            public void onVerified(String uid, String message) {
                verified[0] = uid;
                verified[1] = message;
                // Also sets last, so awaitResult stops waiting on the verify answer.
                last[0] = new PointManagerImpl.Result(true, message);
            }
        });
        awaitResult();
        assertEquals("0000", verified[1]);
        assertEquals(verified[0], wallet.getUserId());
        // Later requests carry the uid issued by the server.
        api.setUid(verified[0]);

        last[0] = null;
        wallet.purchase(items.findItem("gen.bonus.twitter"), keep);
        awaitResult();
        assertEquals("0000", last[0].getMessage());
        // The bonus item credits 5 points.
        assertEquals(5, wallet.getPoints());
        assertTrue(wallet.isOwned("gen.bonus.twitter"));

        last[0] = null;
        wallet.syncPurchases(new PointManager.SyncListener() {
            public void onResult(PurchaseResult result) { last[0] = result; }
        });
        awaitResult(); // the list has not changed: "not_modified"
        assertTrue(last[0].isSuccess());
        assertTrue(wallet.isOwned("gen.bonus.twitter"));

        // No reset and no wait: the refusal is delivered before purchase returns.
        wallet.purchase(items.findItem("/mclip.disad/1m"), keep);
        assertEquals("0212", last[0].getMessage()); // 10 points needed, 5 held
        assertFalse(wallet.isOwned("mclip.disad"));
    }
}
