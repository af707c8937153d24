/*
 * Repeatedly asks a PointManager to sync one item, at most once per interval. tick runs on the
 * Handler: while started is set, it calls kick and then always reschedules itself. kick returns
 * early when the interval since the last kick hasn't passed or a previous sync hasn't reported
 * yet, so syncs never overlap.
 */
package com.lanlefen;

import android.os.Handler;
import android.util.Log;

import org.joda.time.DateTime;

public class PeriodicKicker {
    private Handler handler;
    private PointManager manager;
    private Item item;
    private int intervalMinutes;
    private DateTime lastKick;
    private boolean kicking;
    private boolean started;

    private PeriodicKicker() {
    }

    public PeriodicKicker(PointManager manager, Item item, int intervalMinutes) {
        this.manager = manager;
        this.item = item;
        this.intervalMinutes = intervalMinutes;
        // The epoch start, so the first kick always passes the interval check.
        this.lastKick = new DateTime(0);

        // Binds to the Looper of the constructing thread, which Android requires to exist; tick,
        // and so kick, run on that thread.
        this.handler = new Handler();
    }

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (started) {
                try {
                    kick();
                } finally {
                    // Placed in finally so that an exception from kick still keeps the cycle
                    // going.
                    scheduleNext();
                }
            }
        }
    };

    private void scheduleNext() {
        // Converts minutes to milliseconds: an interval of 15 gives a delay of 900000.
        handler.postDelayed(tick, this.intervalMinutes * 60 * 1000);
    }

    // kick immediately
    public void start() {
        // Does not set started, so it neither schedules a tick nor affects schedule's guard.
        kick();
    }

    // don't kick but start waiting for the interval
    public void schedule() {
        // The guard keeps repeated calls from posting tick more than once.
        if (!started) {
            started = true;

            scheduleNext();
        }
    }

    private void kick() {
        if (lastKick.plusMinutes(intervalMinutes).isAfterNow() || kicking) {
            // skip until the interval since the last kick has passed, or while a kick is running
            return;
        }
        lastKick = DateTime.now();

        Log.d("PeriodicKicker", "start kicking " + item.getIdentifier());

        kicking = true;
        manager.sync(item, new PointManager.SyncListener() {
            @Override
            public void onResult(PurchaseResult result) {
                Log.d("PeriodicKicker", "end kicking " + item.getIdentifier() + " " + result.getMessage());
                // Cleared only in this callback, so kick returns early until the sync reports.
                kicking = false;
            }
        });
    }
}
