package com.lanlefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeriodicKickerTest {

    @Test
    public void kicksAtStartAndEveryIntervalEvenWhenSyncAnswersAtOnce() {
        // Array so the anonymous wallet can count its sync calls.
        final int[] syncs = new int[1];
        // A wallet whose sync answers at once, as the "nothing to sync" (Z000) paths do.
        PointManager wallet = new PointManager() {
            public void sync(Item item, SyncListener listener) {
                syncs[0]++;
                listener.onResult(new PurchaseResult() {
                    public boolean isSuccess() { return true; }
                    public String getMessage() { return "Z000"; }
                });
            }
            public ItemLookup getItemLookup() { return null; }
            public boolean canPurchase(Item item) { return false; }
            public boolean isOwned(String identifier) { return false; }
            public boolean isPurchased(Item item) { return false; }
            public long getPoints() { return 0; }
            public void syncPoints(SyncListener listener) { }
            public void syncPurchases(SyncListener listener) { }
            public void purchase(Item item, PurchaseListener listener) { }
        };
        // The last argument is the interval, matching the 30-minute steps below.
        PeriodicKicker kicker = new PeriodicKicker(wallet, Item.Builder.cumulative(null).setIdentifier("mclip.dl").build(), 30);
        kicker.start();
        // start kicks at once; schedule sets up the periodic kicks.
        kicker.schedule();
        kicker.start(); // within the interval: no second kick
        // The immediate answer from sync does not set off another sync, so the count stays at 1.
        assertEquals(1, syncs[0]);
        try {
            for (int i = 1; i <= 3; i++) {
                // joda's clock is the wall clock: move it with the looper's
                DateTimeUtils.setCurrentMillisOffset(TimeUnit.MINUTES.toMillis(30 * i));
                shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.MINUTES);
            }
        } finally {
            // Restore the system clock even if idling throws, so later tests see real time.
            DateTimeUtils.setCurrentMillisSystem();
        }
        // One kick at start plus one per 30-minute step: 1 + 3 = 4.
        assertEquals(4, syncs[0]);
    }
}
