/*
 * Looks up items by identifier and lists an item's sub-items.
 */
package com.lanlefen;

import java.util.List;

public interface ItemLookup {
    Item findItem(String identifier);

    List<Item> getSubItems3(String identifier);
}
