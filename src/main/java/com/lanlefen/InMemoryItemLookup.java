/*
 * Keeps a process-wide map from identifier to Item and answers lookups and sub-item queries from
 * it. register fills the map and also adds every sub-item under its own "/parent/child"
 * identifier.
 */
package com.lanlefen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryItemLookup implements ItemLookup {
    private static InMemoryItemLookup INSTANCE = new InMemoryItemLookup();
    /**
     * Returned for unknown items and for items without sub-items, so getSubItems3 never returns
     * null; the list cannot be modified.
     */
    private static List<Item> EMPTY = Collections.unmodifiableList(new ArrayList<Item>());

    private Map<String, Item> itemsById = new LinkedHashMap<>();

    public static InMemoryItemLookup getInstance() {
        return INSTANCE;
    }

    @Override
    public Item findItem(String identifier) {
        return this.itemsById.get(identifier);
    }

    @Override
    public List<Item> getSubItems3(String identifier) {
        Item item = findItem(identifier);
        return (item != null) && item.hasSubItems() ? item.getSubItems() : EMPTY;
    }

    public void register(Item item) {
        register(item, item.getIdentifier());
    }

    private void register(Item item, String identifier) {
        // Checked for each identifier, so registering the same item twice throws, as does a
        // sub-item whose identifier is already present.
        if (this.itemsById.containsKey(identifier)) {
            throw new IllegalArgumentException("the manager already contains an item with identifier `" + identifier + "'");
        }

        this.itemsById.put(identifier, item);

        if (item.hasSubItems()) {
            for (Item subItem: item.getSubItems()) {
                // A sub-item from SubItemBuilder takes its parent's identifier as its parent
                // identifier, so this fires when the parent was built without an identifier.
                if (!subItem.hasParent()) {
                    throw new AssertionError("getSubItems() contains non-subItem item!");
                }

                register(subItem, subItem.getIdentifier());
            }
        }
    }
}
