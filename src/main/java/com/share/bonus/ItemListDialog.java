/*
 * Base dialog fragment that lists items and reports the choice to a delegate found on the hosting
 * activity. Subclasses supply the title and items and may override the layouts. createContentView
 * builds a PointItemAdapter that, unless the arguments turn it off, disables items costing more
 * than the delegate's balance. A tap reports that item, and a cancel reports null.
 */
package com.share.bonus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.drasator.core.app.DialogFragmentBase;
import com.app.ui.res.AppResources.LayoutIds;
import com.app.ui.res.AppResources.ViewIds;

import java.util.List;

public abstract class ItemListDialog extends DialogFragmentBase {
	private BaseAdapter adapter;

	public interface ItemSelectionDelegate {
		void onItemSelected(Item item);

		long getPoints();
	}

	public interface DelegateProvider {
		ItemSelectionDelegate getDelegate(ItemListDialog dialog);

	}

	protected boolean isDismissOnTouchOutside() {
		return true;
	}

	protected abstract CharSequence getTitle();

	protected abstract List<Item> getItems();

	/**
	 * Looked up on each call; the hosting activity must implement DelegateProvider or the cast
	 * throws.
	 */
	protected ItemSelectionDelegate findDelegate() {

		return ((DelegateProvider) getActivity()).getDelegate(this);
	}

	protected int getListLayout() {
		return LayoutIds.point_items_menu;
	}

	protected int getCellLayout() {
		return LayoutIds.point_items_menu_cell;
	}

	/**
	 * Defaults to true both when there are no arguments and when the flag is absent.
	 */
	protected boolean shouldDisableUnaffordables() {
		Bundle args = getArguments();
		return args != null ? args.getBoolean("disable_unaffordables", true)
				: true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(getTitle());
		if (isDismissOnTouchOutside()) {
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					findDelegate().onItemSelected(null);
				}
			});
		} else {
			// A non-cancelable dialog gets no cancel listener, so the delegate only hears about
			// taps.
			dialog.setCancelable(false);
		}
		return dialog;
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getListLayout(), container, false);
		// The click listener indexes this same list, so a clicked position matches the row the
		// adapter drew.
		List<Item> items = getItems();
		if (shouldDisableUnaffordables()) {
			// The balance is read once here; later changes take effect only when the view is
			// rebuilt.
			adapter = new PointItemAdapter(items, getCellLayout(), findDelegate().getPoints());
		} else {
			adapter = new PointItemAdapter(items, getCellLayout());
		}

		ListView listView = (ListView) view.findViewById(ViewIds.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Item item = items.get(position);

				findDelegate().onItemSelected(item);

			}

		});

		return view;
	}

	@Override
	protected DialogFragmentBase.DialogBuilder getDialogBuilder() {
		return null;
	}
}
