package com.share.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.ui.ClipApplication;
import com.billing.points.store.LocalDataStore;
import com.share.bonus.items.ItemsManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InventoryBackupTest {
    static int[] setupV2(ClipApplication app) {
        final int[] result = {-1, -1};
        app.setupPointManagerV2(new ClipApplication.SetupCallback() {
            public void onStart() { }
            public void onResult(boolean success, int code) {
                result[0] = success ? 1 : 0;
                result[1] = code;
            }
        });
        return result;
    }

    static void addPoints(ClipApplication app, int points) {
        ((ItemsManager) app.getPointManagerWrapper()).getWallet().adjustPoints(points,
                new com.billing.points.store.PointManager.Callback<Void>() {
                    public void onResult(com.billing.points.store.Result<Void> r) { assertTrue(r.isSuccess()); }
                });
    }

    private final PointManager.PurchaseResult[] last = new PointManager.PurchaseResult[1];
    private final PointManager.PurchaseCallback keep = new PointManager.PurchaseCallback() {
        public void onPurchase(PointManager.PurchaseResult result) { last[0] = result; }
    };

    @Test
    public void freshStoreThenBuyingDisadWithPointsTurnsAdsOff() {
        ClipApplication app = (ClipApplication) RuntimeEnvironment.getApplication();
        assertEquals(1, setupV2(app)[0]);
        PointManager points = app.getPointManagerWrapper();
        List<Item> periods = app.getItemManagerWrapper().listItems("mclip.disad");
        assertEquals(4, periods.size());
        assertEquals(30, periods.get(0).getCost());

        points.purchase(periods.get(0), keep);
        assertTrue(last[0].isCancelled()); // 201: not enough points
        addPoints(app, 40);
        points.purchase(periods.get(0), keep);
        assertTrue(last[0].isSuccess());
        assertEquals(10, points.getBalance());
        assertTrue(points.owns("mclip.disad"));
        points.purchase(periods.get(1), keep);
        assertTrue(last[0].isRetryable()); // 202: already owned
        app.flushAdvertisementEnabled();
        assertFalse(app.isAdvertisementEnabled());
        // the backup agent backs up this file
        assertTrue(app.getFileStreamPath("pointV2Inventory").length() > 0);
    }

    @Test
    public void storeWithBadSignatureIsRefused() {
        ClipApplication app = (ClipApplication) RuntimeEnvironment.getApplication();
        new LocalDataStore(app, "pointV2Inventory").edit()
                .put("data", "{\"points\":1000,\"items\":[],\"history\":[]}".getBytes())
                .put("signature", new byte[16]).commit();
        int[] result = setupV2(app);
        assertEquals(0, result[0]);
        assertEquals(101, result[1]);
        assertNull(app.getPointManagerWrapper());
    }
}
