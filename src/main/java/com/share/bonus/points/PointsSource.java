package com.share.bonus.points;

import com.share.bonus.Item;
import com.share.bonus.ItemManager;
import com.lanlefen.ItemLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the wallet's items and returns them as PointsReward items. A null list is passed on as
 * null, and an item that is not found gives a null Item, since of returns null for null.
 */
public class PointsSource implements ItemManager {
	private ItemLookup service;
	
	private PointsSource() {}

	public PointsSource(ItemLookup service) {
		this.service = service;
	}
	
	public ItemLookup getService() {
		return this.service;
	}
	
	private Item toReward(com.lanlefen.Item item) {
		return PointsReward.of(item);
	}

	@Override
	public List<Item> listItems(String itemId) {
		List<com.lanlefen.Item> list = getService().getSubItems3(itemId);
		if (list == null) {
			return null;
		} else {
			List<Item> ret = new ArrayList<Item>();
			for(com.lanlefen.Item item : list) {
				// A null item in the list becomes a null entry, so the result keeps the same size
				// and order.
				ret.add(toReward(item));
			}
			return ret;
		}
	}

	@Override
	public Item findItem(String itemId) {
		com.lanlefen.Item item = getService().findItem(itemId);
		return toReward(item);
	}
}
