package com.share.bonus.items;

import com.share.bonus.Item;
import com.share.bonus.ItemManager;
import com.billing.core.points.store.catalog.Product;
import com.billing.core.points.store.catalog.ProductCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up catalog products and returns them as ItemsReward items. A null list from the catalog is
 * passed on as null, and a missing product gives a null Item because of returns null for null.
 */
public class ItemsSource implements ItemManager {
	private ProductCatalog service;
	
	private ItemsSource() {}

	public ItemsSource(ProductCatalog service) {
		this.service = service;
	}
	
	public ProductCatalog getService() {
		return this.service;
	}
	
	private Item toReward(Product item) {
		return ItemsReward.of(item);
	}

	@Override
	public List<Item> listItems(String itemId) {
		List<Product> list = getService().getSubItems2(itemId);
		if (list == null) {
			return null;
		} else {
			List<Item> ret = new ArrayList<Item>();
			for(Product item : list) {
				// A null product in the list becomes a null entry, so the result keeps the same
				// size and order.
				ret.add(toReward(item));
			}
			return ret;
		}
	}

	@Override
	public Item findItem(String itemId) {
		Product item = getService().getProduct(itemId);
		return toReward(item);
	}
}
