package com.share.bonus;

import android.content.Context;

import com.common.android.billing.BillingItem;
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
	 * Registers the subscription item with four periods; points track days and cost grows more
	 * slowly, for example 365 points for a cost of 100.
	 */
	public void populateItems(InMemoryItemLookup pointSales) {

		BillingItem disad = newItemBuilder().setIdentifier("mclip.disad")
				.subItem("1m").setPoints(30).setCost(10)
				.setLabelResId(StringIds.iab_item_disad_1m).build()
				.subItem("3m").setPoints(90).setCost(30)
				.setLabelResId(StringIds.iab_item_disad_3m).build()
				.subItem("6m").setPoints(180).setCost(50)
				.setLabelResId(StringIds.iab_item_disad_6m).build()
				.subItem("1y").setPoints(365).setCost(100)
				.setLabelResId(StringIds.iab_item_disad_1y).build().build();
		pointSales.register(disad);

	}

	protected BillingItem.Builder newItemBuilder() {
		return BillingItem.Builder.create(context);
	}
}
