package com.share.bonus;

import android.content.Context;

import com.lanlefen.Item;
import com.lanlefen.InMemoryItemLookup;
import com.app.ui.res.AppResources.StringIds;

public class PointItemsCatalog {
	private Context context;

	private PointItemsCatalog() {
	}

	public PointItemsCatalog(Context context) {
		this.context = context;
	}

	/**
	 * Registers the subscription item with four periods; limits are days and the price in points
	 * grows more slowly, for example 365 days for 100 points.
	 */
	public void populateItems(InMemoryItemLookup pointSales) {

		Item disad = newItemBuilder().setIdentifier("mclip.disad")
				.subItem("1m").setLimit(30).setPoints(10)
				.setLabelResId(StringIds.iab_item_disad_1m).done()
				.subItem("3m").setLimit(90).setPoints(30)
				.setLabelResId(StringIds.iab_item_disad_3m).done()
				.subItem("6m").setLimit(180).setPoints(50)
				.setLabelResId(StringIds.iab_item_disad_6m).done()
				.subItem("1y").setLimit(365).setPoints(100)
				.setLabelResId(StringIds.iab_item_disad_1y).done().build();
		pointSales.register(disad);
		// The share bonuses grant points once, as in the V2 catalog.
		pointSales.register(Item.Builder.nonConsumable(context).setIdentifier("gen.bonus.twitter")
				.setCost(5).build());
		pointSales.register(Item.Builder.nonConsumable(context).setIdentifier("gen.bonus.facebook")
				.setCost(5).build());

	}

	protected Item.Builder newItemBuilder() {
		return Item.Builder.subscription(context);
	}
}
