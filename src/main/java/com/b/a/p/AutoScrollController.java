/*
 * Drives a ViewPager over cursor-backed fragment pages, moving one page forward each time a
 * CountDownTimer finishes. It also turns short and long taps into listener calls. setUpAndStart
 * must run exactly once before pauseAutoScroll or startAutoScroll; it installs the adapter, the
 * page listener and the touch listener. The page listener restarts the timer whenever a page is
 * selected. A nullable Boolean state decides whether a drag that settles back to idle restarts the
 * timer and restores the pager's own scroller.
 */
package com.b.a.p;

import android.database.Cursor;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * <p>
 * Provides an automatic scrolling mechanism for the given ViewPager according with the specified parameters.
 * </p>
 */
public class AutoScrollController {

    private TapListener listener;

    public void setListener(TapListener listener) {
        this.listener = listener;
    }

    private ViewPager pager;//需要自动滚动的ViewPager
    private CursorFragmentPagerAdapter adapter;

    public AutoScrollController(ViewPager pager, FragmentFactory fragmentFactory,
                                FragmentManager manager, Cursor cursor, ScrollConfig config) {
        this.pager = pager;
        // The adapter is always built in looping mode, so the pager sees 1000 copies of the cursor
        // rows.
        this.adapter = new DefaultCursorAdapter(manager, cursor, fragmentFactory);
        // With a null config the defaults of 3000 ms and position 0 stay in effect.
        if (config != null) {
            this.interval = config.interval;
            this.startPosition = config.startPosition;
        }
    }

    private boolean setUp;
    private long interval = 3000; //自动滚动时间间隔  毫秒
    private int startPosition = 0; //开始位置
    private ViewPagerScroller scroller;

    public ViewPager getPager() {
        return pager;
    }

    private CursorFragmentPagerAdapter getAdapter() {
        return adapter;
    }

    private long getInterval() {
        return interval;
    }

    public void setUpAndStart() {
        // A second call throws instead of installing listeners and scrollers twice.
        if (setUp) {
            throw new IllegalStateException("setup() has been invoked more than once");
        }

        ViewPager pager = getPager();
        CursorFragmentPagerAdapter adapter = getAdapter();
        scroller = ViewPagerScroller.create(pager.getContext(), pager);
        // This duration applies only while the custom scroller is swapped into the pager, which
        // happens just before each automatic page change.
        scroller.setDuration(850);
        pager.setAdapter(adapter);
        int startOffset = adapter.getStartOffset();
        // The first page is placed after the adapter's start offset so the user can also scroll
        // backwards. For example, with 5 rows the offset is 500, and a startPosition of 7 gives 7
        // % 5 = 2, so the pager opens at item 502. With no rows the pager starts at item 0.
        pager.setCurrentItem(startOffset + (adapter.getCursorCount() > 0 ? startPosition % adapter.getCursorCount() : 0), false);
        pager.setOnPageChangeListener(pageListener); //bind page listener

        pager.setOnTouchListener(touchListener);

        setUp = true;
    }

    private void requireSetUp() {
        if (!setUp) {
            throw new IllegalStateException("setup() has not been invoked");
        }
    }

    public void pauseAutoScroll() {
        requireSetUp();
        cancelTimer();
    }

    public void startAutoScroll(long delay) {
        requireSetUp();
        scheduleAutoScroll(delay);
    }

    private void scheduleDefault() {
        restartTimer(true, getInterval());
    }

    private void scheduleAutoScroll(long delay) {
        restartTimer(true, delay);
    }

    private void cancelTimer() {
        updateState(false);
    }

    private CountDownTimer timer;

    private void restartTimer(boolean autoRestart, long delay) {
        // The state is cleared to null before any cancel, so a timer set up here counts as fresh.
        autoScrollState = null;
        // An existing timer is cancelled first, which sets the state to false. Both callers in
        // this class pass autoRestart as true, so the early return is never taken here.
        if (timer != null) {
            if (autoRestart) {
                cancelTimer();
            } else {
                return;
            }
        }
        // The tick interval equals the whole delay, so only onFinish does any work.
        timer = new CountDownTimer(delay, delay) {
            @Override
            public void onTick(long millisUntilFinished) {
                //ignored
            }

            @Override
            public void onFinish() {
                // The custom scroller is attached before the smooth page change so that the change
                // uses the fixed 850 ms duration.
                scroller.start(); //切换时使用自定义滚动时长
                ViewPager pager = getPager();
                // Advances by one page. Because the adapter repeats the rows, moving forward shows
                // the first row again after the last one.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        };
        timer.start();
    }

    /**
     * Always cancels and drops the running timer first.
     */
    private void updateState(boolean state) { //根据监听用户滚动状态，重置自动滚动计时组件
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // A null state takes the given value, and true can be overwritten. False stays until
        // restartTimer resets the state to null. For example, after pauseAutoScroll sets false, a
        // later drag's updateState(true) cannot mark the timer for a restart.
        if (this.autoScrollState == null) {
            this.autoScrollState = state;
        } else if (this.autoScrollState) {
            this.autoScrollState = state;
        }
    }

    private Boolean autoScrollState;

    private boolean isPendingState() {
        // A pending restart exists only when the state is explicitly true; null counts as not
        // pending.
        return autoScrollState == null ? false : autoScrollState;
    }

    /**
     * Registers for auto-scrolling state events.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // When a drag or settle ends with the state still true, the timer is restarted and the
            // pager gets its original scroller back. Any other scroll state cancels the timer and
            // marks it as pending.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                //刚好切换过去
                if (isPendingState()) {
                    scheduleDefault();
                    scroller.stop();//恢复原有scroller
                }
            } else {
                //正在切换中
                updateState(true);
            }
        }

        @Override
        public void onPageSelected(int position) {
            //在新页面已经被选择时调用（刚切换过去）
            scheduleDefault();
        }
    };



    /**
     * Detects taps on the pager. It returns true only for a release close to the press point, so
     * drags still reach the ViewPager.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private long downTime;
        private int longPressTimeout;
        private final int slop = 50;
        private float downX;
        private float downY;

        {
            // A press held at least this system long-press timeout counts as a long press.
            longPressTimeout = ViewConfiguration.getLongPressTimeout();
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = motionEvent.getX();
                    downY = motionEvent.getY();
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    // downTime above zero shows that a press was seen. It is reset to 0 so that a
                    // second release without a new press is ignored.
                    if (downTime > 0 && listener != null) {
                        boolean isLong = System.currentTimeMillis() - downTime >= longPressTimeout;
                        downTime = 0;
                        // The finger must move strictly less than 50 pixels on each axis. For
                        // example, a press at x=100 passes with a release at 149 and fails at 150.
                        boolean xValid = downX + slop > motionEvent.getX() && downX - slop < motionEvent.getX();
                        boolean yValid = downY + slop > motionEvent.getY() && downY - slop < motionEvent.getY();
                        if (xValid && yValid) {
                            if (isLong) {
                                listener.onLongPress();
                            } else {
                                listener.onTap();
                            }
                            return true;
                        }
                    }
                    break;
            }
            return false;
        }
    };

    private static class DefaultCursorAdapter extends CursorFragmentPagerAdapter {

        private FragmentFactory factory;

        DefaultCursorAdapter(FragmentManager fm, Cursor cursor, FragmentFactory factory) {
            super(fm, cursor, true);
            this.factory = factory;
        }

        @Override
        protected Fragment createFragment(int cursorPosition, Cursor cursor) {
            // The cursor has already been moved to this row by getItem, so the factory reads the
            // current row.
            return factory.createFragment(cursor);
        }
    }

    public interface FragmentFactory {
        Fragment createFragment(Cursor cursor);
    }

    public interface TapListener {
        void onTap();

        void onLongPress();
    }

    public static class ScrollConfig {
        public long interval = 3000; //自动滑动间隔（毫秒）
        public int startPosition = 0;
    }
}
