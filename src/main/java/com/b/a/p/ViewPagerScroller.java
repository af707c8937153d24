/*
 * A Scroller that forces its own fixed duration on every scroll. It can be swapped into a
 * ViewPager's private scroller field by reflection and later swapped back. The field lookups run
 * once in a static block; if they fail, the fields stay null and attaching does nothing. create
 * reuses the pager's static interpolator when it can be read. start installs this scroller and
 * saves the pager's own scroller the first time; stop puts the saved one back only if this
 * scroller is still installed.
 */
package com.b.a.p;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * <p>
 * Inserts a custom, duration based {@link Scroller} into a {@link ViewPager}
 * to control transition duration.
 * </p>
 */
public class ViewPagerScroller extends Scroller {
    private static Field scrollerField = null;
    private static Field interpolatorField = null;

    static {
        // If mScroller is missing, the interpolator lookup is skipped too and both fields stay
        // null.
        try {
            scrollerField =
                    ViewPager.class.getDeclaredField("mScroller");// mScroller为ViewPager的私有Scroller字段
            scrollerField.setAccessible(true); //设置此类私有变量可操作
            interpolatorField =
                    ViewPager.class.getDeclaredField("sInterpolator"); // sInterpolator为ViewPager的私有静态Interpolator字段
            interpolatorField.setAccessible(true);
        } catch (NoSuchFieldException e) {
        }
    }

    private Scroller originalScroller;
    private ViewPager pager;
    private int duration = 0;

    private ViewPagerScroller(Context context) {
        super(context);
    }

    private ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is replaced by this.duration, which is 0 until setDuration is
        // called.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The four-argument form would otherwise use Scroller's default duration; here it uses the
        // same fixed duration too.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    private void setOriginalScroller(Scroller scroller) {
        originalScroller = scroller;
    }

    public static ViewPagerScroller create(Context context, ViewPager pager) {
        ViewPagerScroller scroller = null;
        if (interpolatorField != null) {
            try {
                // The field is static, so it is read with a null target.
                Interpolator interpolator = (Interpolator) interpolatorField.get(null);
                scroller = new ViewPagerScroller(context, interpolator);
            } catch (IllegalAccessException | IllegalArgumentException | ClassCastException e) {
                // If reading fails, the scroller falls back to the default interpolator.
                scroller = new ViewPagerScroller(context);
            }
        }
        if (scroller == null) {
            scroller = new ViewPagerScroller(context);
        }
        scroller.pager = pager;
        return scroller;
    }

    private Scroller getPagerScroller(ViewPager pager) {
        Scroller scroller = null;
        if (scrollerField == null) {
            // Returns null when the field could not be looked up or read.
            return scroller;
        }
        try {
            scroller = (Scroller) scrollerField.get(pager); // 得到ViewPager的scroller
        } catch (IllegalAccessException | IllegalArgumentException | ClassCastException e1) {
        }

        return scroller;
    }

    private void setPagerScroller(ViewPager pager, Scroller scroller) {
        if (scrollerField == null) {
            return;
        }
        try {
            scrollerField.set(pager, scroller);
        } catch (IllegalAccessException | IllegalArgumentException e) {
        }
    }

    private void attach(ViewPager pager) {
        Scroller existing = getPagerScroller(pager);
        // If this scroller is already installed, nothing changes. This keeps repeated start calls
        // from saving this scroller as the original.
        if (existing != this) {
            // Only the first scroller found is kept as the original.
            if (originalScroller == null) {
                setOriginalScroller(existing);
            }
            setPagerScroller(pager, this);
        }
    }

    private void detach(ViewPager pager) {
        // Nothing has been saved, so there is nothing to restore.
        if (originalScroller == null) { //originalScroller 会在第一次attach时进行保存
            return;
        }

        Scroller swappedIn = getPagerScroller(pager);
        // If another scroller has replaced this one since attach, it is left in place.
        if (swappedIn != this) {
            return;
        }

        setPagerScroller(pager, originalScroller);
        // The saved original is cleared so that the next attach saves the pager's scroller again.
        originalScroller = null;
    }

    public void start() {
        if (pager != null) {
            attach(pager);
        }
    }

    public void stop() {
        if (pager != null) {
            detach(pager);
        }
    }


}
