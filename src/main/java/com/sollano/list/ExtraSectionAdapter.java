package com.sollano.list;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The optional extra section of the movie list, shown without a title between the featured and
 * the new movies. It starts empty; rows are the strings added to it.
 */
public class ExtraSectionAdapter extends ArrayAdapter<String> {
    public ExtraSectionAdapter(Context context) {
        // Rows use the platform one-line layout, whose TextView shows each string.
        super(context, android.R.layout.simple_list_item_1);
    }
}
