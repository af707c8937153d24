/*
 * Hosts an ItemChooserFragment and returns the chosen item id to its caller as an activity result.
 * The fragment gets its delegate through getDelegate. A selection sets RESULT_OK with the id under
 * "item", a null selection sets RESULT_CANCELED, and either way the activity finishes.
 * extractSelectedItem turns that result back into an Item on the caller's side.
 */
package com.share.bonus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.app.ui.BaseActivity;
import com.app.ui.ClipApplication;
import com.app.ui.res.AppResources.LayoutIds;
import com.app.ui.res.AppResources.StringIds;
import com.app.ui.res.AppResources.ViewIds;

public class ItemChooserActivity extends BaseActivity implements
		ItemChooserFragment.ChooserDelegateProvider {

	private ItemChooserFragment.ChooserDelegate itemChooserFragmentDelegate = new ItemChooserFragment.ChooserDelegate() {

		@Override
		public void onItemSelected(Item item) {
			Intent data = new Intent();
			// Null arrives when the dialog is cancelled.
			if (item == null) {
				setResult(RESULT_CANCELED);

			} else {
				data.putExtra("item", item.getId());
				setResult(RESULT_OK, data);
			}
			finish();
		}

		@Override
		public ItemManager getItemManager() {
			return getApp().getItemManagerWrapper();
		}

		private ClipApplication getApp() {
			return (ClipApplication) getApplication();
		}

		@Override
		public long getPoints() {
			return getApp().getPointManagerWrapper().getBalance();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.point_item_chooser);

		Fragment dialog = new ItemChooserFragment();
		Bundle args = new Bundle();
		// Forwards the caller's item-set selector, or 0 when the intent lacks it.
		args.putInt("items", getIntent().getIntExtra("items", 0));
		dialog.setArguments(args);
		PointManager pointMgr = (((ClipApplication)getApplication()).getPointManagerWrapper());
		// The balance is read once, when the header text is set.
		long points = pointMgr.getBalance();
		((TextView)findViewById(ViewIds.currentPoint)).setText(getString(StringIds.current_points_format, points));
		presentFragment(dialog, false);
	}

	/**
	 * Returns null for any non-OK result, a missing id, or an id the item manager cannot find.
	 */
	public static Item extractSelectedItem(ItemManager itemManager,
			int resultCode, Intent data) {
		Item picked = null;
		if (resultCode == RESULT_OK) {
			String itemId = data.getStringExtra("item");
			if (itemId != null) {
				picked = itemManager.findItem(itemId);

			}
		}
		return picked;
	}

	@Override
	public ItemListDialog.ItemSelectionDelegate getDelegate(ItemListDialog dialog) {
		return itemChooserFragmentDelegate;
	}

	public ItemChooserFragment.ChooserDelegate getDelegate(ItemChooserFragment itemChooserFragment) {
		return itemChooserFragmentDelegate;
	}
}
