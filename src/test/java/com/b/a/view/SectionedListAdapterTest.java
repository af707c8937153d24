package com.b.a.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionedListAdapterTest {

    @Test
    public void sectionsFollowEachOtherWithTheirHeaders() {
        SectionedListAdapter adapter = new SectionedListAdapter() {
            @Override
            protected View getSectionView(Object key, String title, View convertView, ViewGroup parent) {
                TextView view = new TextView(RuntimeEnvironment.getApplication());
                view.setText(title);
                return view;
            }
        };
        adapter.addSection("videos", "Videos", new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("v1", "v2")));
        adapter.addSection("links", "Links", new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("l1")));

        // Each section adds a header row before its items: (1 + 2) + (1 + 1) = 5.
        assertEquals(5, adapter.getCount());
        // Position 3 is the Links header, after header 0 and video items 1 and 2.
        assertEquals("Links", ((TextView) adapter.getView(3, null, null)).getText().toString());
        assertEquals("l1", adapter.getItem(4));
        assertEquals(0, adapter.getItemViewType(3));
        // Headers report not enabled, so a list does not treat them as clickable items.
        assertFalse(adapter.isEnabled(0));
        // With true the position is the section's first item (4), one past its header (3).
        assertEquals(4, adapter.getPositionOf("links", true));
        // Counts items only, not the header.
        assertEquals(2, adapter.getSectionCount("videos"));

        SparseBooleanArray checked = new SparseBooleanArray();
        checked.put(2, true);
        checked.put(4, true);
        // Flat positions 2 and 4 map to per-section indexes: video item 1 and link item 0.
        SparseBooleanArray[] parts = adapter.partitionSelection(checked);
        assertTrue(parts[0].get(1));
        assertTrue(parts[1].get(0));
        assertEquals(1, parts[0].size());
    }
}
