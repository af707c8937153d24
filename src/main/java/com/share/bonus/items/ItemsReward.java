package com.share.bonus.items;

import com.share.bonus.Item;
import com.billing.core.points.store.catalog.Product;

import java.util.WeakHashMap;

/**
 * Presents a billing Product as an Item. of returns null for null and otherwise hands back one
 * shared wrapper per product, so name, cost and id are read live from the product.
 */
public class ItemsReward implements Item {
	private static WeakHashMap<Product, ItemsReward> cache = new WeakHashMap<Product, ItemsReward>();

	public static ItemsReward of(Product item) {
		ItemsReward ret;
		if (item == null) {
			ret = null;
		} else {
			// The lookup and insert are locked together so that two threads cannot create separate
			// wrappers for the same product.
			synchronized (cache) {
				ret = cache.get(item);
				if (ret == null) {
					ret = new ItemsReward(item);
					cache.put(item,  ret);
				}
			}
		}
		return ret;
	}
	
	private Product item;
	
	private ItemsReward() {}
	
	private ItemsReward(Product item) {
		this.item = item;
	}
	
	public Product getItem() {
		return this.item;
	}

	@Override
	public String getName() {
		return getItem().getTitle();
	}

	@Override
	public int getCost() {
		return getItem().getPoints();
	}

	@Override
	public String getId() {
		return getItem().getId();
	}
}
