/*
 * Chooser dialog whose title and item list come from its arguments. createContentView loads them
 * before the base class builds the list, because the base reads getItems there. The items come
 * from the delegate's ItemManager, selected by the integer "items" argument.
 */
package com.share.bonus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.ui.res.AppResources.StringIds;

import java.util.List;

public class ItemChooserFragment extends ItemListDialog {
	private String title;
	public static interface ChooserDelegate extends ItemSelectionDelegate {
		ItemManager  getItemManager();
	}
	public interface ChooserDelegateProvider extends DelegateProvider {

	}
	private List<Item> items;

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		loadArguments();
		return super.createContentView(inflater, container, savedInstanceState);
	}



	private void loadArguments() {
		Bundle args = getArguments();
		title = args.getString("title");
		if (title == null) {
			title = getString(StringIds.choose_a_point_item);
		}
		// The hosting activity's delegate must be a ChooserDelegate, or this cast throws.
		ChooserDelegate delegate = (ChooserDelegate) findDelegate();
		ItemManager itemManager = delegate.getItemManager();
		// Only the value 1 selects a list, the subscription items; other values leave items
		// unassigned.
		switch (args.getInt("items")) {
		case 1:
			items = itemManager.listItems("mclip.disad");
			break;
		}
	}

	@Override
	protected CharSequence getTitle() {
		return title;
	}

	@Override
	protected List<Item> getItems() {
		return items;
	}

}
