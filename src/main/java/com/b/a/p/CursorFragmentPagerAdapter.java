/*
 * Exposes a cursor's rows as fragment pages, repeating the rows many times so the pager can appear
 * to loop. Page positions map back to rows by modulo. A DataSetObserver registered on the cursor
 * switches a validity flag and tells the pager to refresh when the data changes or becomes
 * invalid.
 */
package com.b.a.p;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * <p>
 * An adapter designed to pump a {@code Cursor} to an underlying {@link android.support.v4.view.ViewPager}.
 * </p>
 */
abstract class CursorFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private Cursor cursor;
    private boolean looping;
    private boolean cursorValid;
    private int repeatCount;

    public CursorFragmentPagerAdapter(FragmentManager fm, Cursor cursor, boolean isLooping) {
        // Looping means 1000 repeats, and non-looping means a single copy.
        this(fm, cursor, isLooping ? 1000 : 1);
    }
    public CursorFragmentPagerAdapter(FragmentManager fm, Cursor cursor, int repeatCount) {
        super(fm);
        this.cursor = cursor;
        this.repeatCount = repeatCount;
        // Looping depends only on repeatCount, so 1 or less disables it.
        this.looping = repeatCount > 1;

        // With a null cursor no observer is registered and the count stays 0.
        if (cursor != null) {
            cursorValid = true;
            observer = new CursorObserver();
            observer.adapter = this;
            cursor.registerDataSetObserver(observer);
        }
    }

    @Override
    public int getCount() {
        // For example, 5 rows with 1000 repeats give 5000 pages.
        return looping ? getCursorCount() * repeatCount : getCursorCount();
    }

    @Override
    public Fragment getItem(int position) {
        // Page 5003 with 5 rows maps to row 3.
        position = position % getCursorCount();
        // The cursor is shared, so it is moved to the row before the subclass reads it.
        cursor.moveToPosition(position);
        return createFragment(position, cursor);
    }

    protected abstract Fragment createFragment(int cursorPosition, Cursor cursor);

    public int getCursorCount() {
        return cursorValid && cursor != null ? cursor.getCount() : 0;
    }

    private CursorObserver observer;

    int getStartOffset() {
        // The offset puts at most 100 full copies of the rows before the start. For example, 5
        // rows with 1000 repeats give 5 × min(100, 500) = 500.
        return looping ? getCursorCount() * Math.min(100, repeatCount / 2) : 0;
    }

    private class CursorObserver extends DataSetObserver {
        CursorFragmentPagerAdapter adapter;

        @Override
        public void onChanged() {
            adapter.cursorValid = true;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // An invalidated cursor makes getCursorCount return 0 until onChanged marks it valid
            // again.
            adapter.cursorValid = false;
            adapter.notifyDataSetChanged();
        }
    }
}
