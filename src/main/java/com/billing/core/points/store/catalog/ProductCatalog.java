/*
 * Looks up catalog products by id and lists a product's sub-items.
 */
package com.billing.core.points.store.catalog;

import java.util.List;

public interface ProductCatalog {
    Product getProduct(String id);

    List<Product> getSubItems2(String id);
}
