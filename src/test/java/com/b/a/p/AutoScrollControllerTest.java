package com.b.a.p;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollControllerTest {

    @Test
    public void startsInTheMiddleOfTheLoopAndAdvancesAfterTheDelay() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        for (int i = 0; i < 3; i++) {
            cursor.addRow(new Object[] {i});
        }
        AutoScrollController.ScrollConfig config = new AutoScrollController.ScrollConfig();
        // With 3 items and startPosition 4, the expected start is 3 × 100 + (4 mod 3) = 301.
        config.startPosition = 4;
        AutoScrollController controller = new AutoScrollController(pager, new AutoScrollController.FragmentFactory() {
            @Override
            public Fragment createFragment(Cursor cursor) {
                return new Fragment();
            }
        }, activity.getSupportFragmentManager(), cursor, config);

        controller.setUpAndStart();
        assertEquals(3 * 100 + 1, pager.getCurrentItem());
        controller.startAutoScroll(500);
        // 600 ms covers the 500 ms delay only once, so the pager advances exactly one page, to
        // 302.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(3 * 100 + 2, pager.getCurrentItem());

        // a list without images starts on no page
        ViewPager empty = new ViewPager(activity);
        empty.setId(View.generateViewId());
        activity.setContentView(empty);
        new AutoScrollController(empty, new AutoScrollController.FragmentFactory() {
            @Override
            public Fragment createFragment(Cursor cursor) {
                return new Fragment();
            }
        }, activity.getSupportFragmentManager(), new MatrixCursor(new String[] {"_id"}), config).setUpAndStart();
        // An empty cursor gives an adapter with no pages at all, rather than a looped count.
        assertEquals(0, empty.getAdapter().getCount());
    }
}
