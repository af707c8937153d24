/*
 * Collects choices that pair an icon and a label with a value, and exposes them through a list
 * adapter. Callers add items and keep the returned index; after a selection they map that position
 * back to its value with getItem. The adapter is built from a snapshot of the list taken when
 * createAdapter is called.
 */
package com.a.a.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.app.ui.res.AppResources;

import java.util.ArrayList;
import java.util.List;

public class ItemPicker<T> {
    private Context appContext;

    private List<Item> items;

    public ItemPicker(Context appContext) {
        this.items = new ArrayList<Item>();
        this.appContext = appContext;
    }

    public int addItem(int iconRes, int labelRes, T value) {
        return addItem(iconRes, appContext.getString(labelRes), value);
    }

    public int addItem(int iconRes, String label, T value) {
        items.add(new Item(value, iconRes, label));
        // Items are only appended, so the returned index is the item's position both in the list
        // and in any adapter created afterwards.
        return items.size() - 1;
    }

    /**
     * Throws IndexOutOfBoundsException for an index that addItem never returned.
     */
    public T getItem(int index) {
        return items.get(index).value;
    }

    public ArrayAdapter<?> createAdapter(final Context context) {
        // Copies the current items, so items added after this call do not appear in the returned
        // adapter.
        final Object[] entries = items.toArray(new Object[]{});

        return new ArrayAdapter<Object>(
            appContext,
            AppResources.LayoutIds.element_item_picker_cell,
            AppResources.ViewIds.text,
            entries
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View root;

                ItemPicker<T>.Item item = (Item) entries[position];

                // The base adapter fills the text view with toString(), which Item overrides to
                // return its label, so only the icon is set here.
                root = super.getView(position, convertView, parent);

                ImageView imageView = (ImageView) root.findViewById(AppResources.ViewIds.imageView);
                imageView.setImageResource(item.iconRes);
                return root;
            }
        };
    }

    private class Item {
        public final T value;
        public final int iconRes;
        public final String label;

        Item(T value, int iconRes, String label) {
            this.value = value;
            this.iconRes = iconRes;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
