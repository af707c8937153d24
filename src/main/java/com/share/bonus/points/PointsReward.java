package com.share.bonus.points;

import com.share.bonus.Item;

import java.util.WeakHashMap;

/**
 * Presents the wallet's item as an Item, reading label, points and identifier live. of returns
 * null for null and otherwise hands back one shared wrapper per item.
 */
public class PointsReward implements Item {
	private static WeakHashMap<com.lanlefen.Item, PointsReward> cache = new WeakHashMap<com.lanlefen.Item, PointsReward>();

	public static PointsReward of(com.lanlefen.Item item) {
		PointsReward ret;
		if (item == null) {
			ret = null;
		} else {
			// The lookup and insert are locked together so that two threads cannot create separate
			// wrappers for the same item.
			synchronized (cache) {
				ret = cache.get(item);
				if (ret == null) {
					ret = new PointsReward(item);
					cache.put(item,  ret);
				}
			}
		}
		return ret;
	}
	
	private com.lanlefen.Item item;
	
	private PointsReward() {}
	
	private PointsReward(com.lanlefen.Item item) {
		this.item = item;
	}
	
	public com.lanlefen.Item getItem() {
		return this.item;
	}

	@Override
	public String getName() {
		return getItem().getLabel();
	}

	@Override
	public int getCost() {
		return getItem().getPoints();
	}

	@Override
	public String getId() {
		return getItem().getIdentifier();
	}
}
