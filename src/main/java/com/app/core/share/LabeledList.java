/*
 * Keeps items and their display labels in two parallel lists at matching indexes, so a label
 * picked by position maps back to its item.
 */
package com.app.core.share;

import java.util.ArrayList;
import java.util.List;

public class LabeledList<T> {

    private List<T> items = new ArrayList<>();
    private List<CharSequence> labels = new ArrayList<>();

    public int size() {
        return items.size();
    }

    public int add(T item, CharSequence itemLabel) {
        items.add(item);
        labels.add(itemLabel);
        assert items.size() == labels.size();
        // Returns the index of the new pair, for example 0 for the first add.
        return items.size() - 1;
    }

    public T get(int index) {
        return items.get(index);
    }

    /**
     * Returns the labels in insertion order, in an array sized to the item count.
     */
    public CharSequence[] toLabelArray() {
        CharSequence[] out = new CharSequence[size()];
        labels.toArray(out);
        return out;
    }
}
