/*
 * Holds products in a process-wide singleton map keyed by id, kept in registration order.
 * Registering a product also registers each of its sub-items under their own ids, so getProduct
 * finds parents and children alike. A repeated id throws IllegalArgumentException, and entries
 * already put in the map stay there. getSubItems2 returns the parent's sub-items, or a shared
 * empty unmodifiable list for unknown ids and for products without sub-items.
 */
package com.billing.core.points.store.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryProductCatalog implements ProductCatalog {
    private static InMemoryProductCatalog INSTANCE = new InMemoryProductCatalog();
    private static List<Product> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<Product>());

    private Map<String, Product> products = new LinkedHashMap<String, Product>();

    public static InMemoryProductCatalog getInstance() {
        return INSTANCE;
    }

    @Override
    public Product getProduct(String id) {
        return products.get(id);
    }

    @Override
    public List<Product> getSubItems2(String id) {
        Product parent = getProduct(id);
        if (parent == null || !parent.hasSubItems()) {
            return EMPTY_LIST;
        }

        return parent.getSubItems();
    }

    public void register(Product p) {
        registerEntry(p, p.getId());
    }

    private void registerEntry(Product p, String key) {
        if (products.containsKey(key)) {
            throw new IllegalArgumentException("the manager already contains an item with identifier `" + key + "'");
        }

        products.put(key, p);

        if (p.hasSubItems()) {
            for (Product subItem : p.getSubItems()) {
                if (!subItem.isSubItem()) {
                    throw new AssertionError("getSubItems() contains non-subItem item!");
                }

                registerEntry(subItem, subItem.getId());
            }
        }
    }
}
