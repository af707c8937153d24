package com.share.bonus.points;

import com.app.ui.bonus.Item;
import com.billing.sdk.points.PointItem;

import java.util.WeakHashMap;

/**
 * Item view of a PointItem. One wrapper is shared per PointItem for as long as that key stays
 * reachable.
 */
public class PointsReward implements Item {
	private static WeakHashMap<PointItem, PointsReward> cache = new WeakHashMap<PointItem, PointsReward>();

	/**
	 * Returns the same instance for equal keys, so wrappers can be compared by reference. A null
	 * item returns null.
	 */
	public static PointsReward of(PointItem item) {
		PointsReward ret;
		if (item == null) {
			ret = null;
		} else {
			// WeakHashMap is not synchronized, so the lookup and the insert are done together
			// under its lock.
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
	
	private PointItem item;
	
	private PointsReward() {}
	
	private PointsReward(PointItem item) {
		this.item = item;
	}
	
	public PointItem getItem() {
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
