/*
 * Fills the points catalog with a fixed product set: a four-period subscription, a launch product,
 * an innate product and two share-bonus products, each built through the factory's builders and
 * registered in turn.
 */
package com.share.bonus;

import android.content.Context;

import com.billing.core.points.store.catalog.InMemoryProductCatalog;
import com.billing.core.points.store.catalog.Product;
import com.app.ui.res.AppResources.StringIds;

public class DisadInventoryPopulator implements InventoryBackup.InventoryPopulator {
	private Context context;

	private DisadInventoryPopulator() {

	}

	public DisadInventoryPopulator(Context context) {
		this.context = context;
	}

	@Override
	public void populateInventory(InMemoryProductCatalog pointSales, InventoryBackup.StoreHelperFactory factory) {

		// Subscription periods: the limits are days (30, 90, 180, 365), and the prices in points
		// are 30, 80, 150 and 250.
		Product disad = factory.createThirdHelper().setId("mclip.disad")
				.subItem("1m").setLimit(30).setPoints(30)
				.setTitleResId(StringIds.iab_item_disad_1m).build()
				.subItem("3m").setLimit(90).setPoints(80)
				.setTitleResId(StringIds.iab_item_disad_3m).build()
				.subItem("6m").setLimit(180).setPoints(150)
				.setTitleResId(StringIds.iab_item_disad_6m).build()
				.subItem("1y").setLimit(365).setPoints(250)
				.setTitleResId(StringIds.iab_item_disad_1y).build().build();
		pointSales.register(disad);

		// createFirstHelper returns the cumulative builder, so this product is cumulative, costs 1
		// and has a limit of 1.
		Product launch = factory.createFirstHelper().setId("mclip.launch").setCost(1).setLimit(1).build();

		pointSales.register(launch);

		// createSecondHelper returns the non-consumable builder, which the two share bonuses below
		// also use, at cost 5 each.
		Product innate = factory.createSecondHelper().setId("mclip.innate")
				.setCost(10).build();
		pointSales.register(innate);
		pointSales.register(factory.createSecondHelper().setId("gen.bonus.twitter")
				.setCost(5).build());
		pointSales.register(factory.createSecondHelper().setId("gen.bonus.facebook")
				.setCost(5).build());
	}
}
