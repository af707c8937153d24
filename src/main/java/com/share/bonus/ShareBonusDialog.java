/*
 * Builds a dialog with Twitter and Facebook buttons, each tied to a reward item id. A click gives
 * the caller's ShareHandler the dialog and a ShareActions for that button. The handler supplies
 * the share action and calls share. On a first-time share, the reward is granted if it is not
 * already owned, the button is refreshed, and onShared runs. Each button shows a consumed label
 * once the point manager reports its reward as owned; otherwise it shows the points the reward
 * gives.
 */
package com.share.bonus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.ui.ClipApplication;
import com.app.ui.ShareUris;
import com.app.ui.res.R;

import java.util.HashMap;
import java.util.Map;

public class ShareBonusDialog {
	
	public enum ShareService {
		Twitter, Facebook
	}
	
	public interface ShareHandler {
		public interface ShareActions {
			public Uri getUri();
			
			public void share(boolean firstTime, Runnable onShared);
		}
		
		public void attach(Dialog dialog, ShareActions service);
	}

	private Activity activity;

	/**
	 * Keyed by service, so adding a second button for the same service replaces the first;
	 * refreshButtons walks these entries.
	 */
	private Map<ShareService, ButtonEntry> buttons = new HashMap<ShareService, ButtonEntry>();
	
	private interface ButtonListener {
		public void onButtonClicked(ButtonEntry entry);
	}

	private ShareBonusDialog() {}

	public ShareBonusDialog(Activity activity) {
		this.activity = activity;
	}
	
	private Activity getActivity() {
		return this.activity;
	}
	
	/**
	 * The click listener is built before the dialog exists, so it reads the dialog through this
	 * holder, which is filled once create returns.
	 */
	private static class DialogHolder {
		Dialog dialog;
	}

	public Dialog createDialog(final ShareHandler handler) {
		View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_charge_by_sharing, null);
		
		final DialogHolder holder = new DialogHolder();
		// With a null handler the listener is null and the buttons do nothing when clicked.
		ButtonListener listener = handler == null ? null : new ButtonListener() {
			public void onButtonClicked (final ButtonEntry entry) {
				attachHandler(holder.dialog, entry, handler);
			}
		};

		ShareUris uriCollection = getApp().getUriCollection();
		addButton(listener, dialogLayout, ShareService.Twitter, uriCollection.facebookShare.baseUri,
				R.id.twitter, "gen.bonus.twitter", R.drawable.twitter, R.string.pts_share_service_pts_twitter);
		addButton(listener, dialogLayout, ShareService.Facebook, uriCollection.facebookShare.shareUri,
				R.id.facebook, "gen.bonus.facebook", R.drawable.facebook, R.string.pts_share_service_pts_facebook);
		
		// Button states and labels are set from current ownership before the dialog is shown.
		refreshButtons();

		holder.dialog = new AlertDialog.Builder(getActivity())
			.setView(dialogLayout)
			.setCancelable(true)
			.create();

		return holder.dialog;
	}
	
	private ClipApplication getApp() {
		return (ClipApplication) getActivity().getApplication();
	}
	
	private PointManager getPointManager() {
		return getApp().getPointManagerWrapper();
	}
	
	private ItemManager getItemManager() {
		return getApp().getItemManagerWrapper();
	}
	
	/**
	 * The view found by buttonsId must contain R.id.imageButton and R.id.textView children; the
	 * entry keeps the reward id and label resource so refreshButton can redraw the button later.
	 */
	private void addButton(final ButtonListener listener, View dialogLayout, final ShareService service,
			final Uri uri, int buttonsId, final String rewardId, int imageId, int textResId) {
		
		View view = dialogLayout.findViewById(buttonsId);
		final ButtonEntry entry = new ButtonEntry();
		entry.service = service;
		entry.button = (ImageButton) view.findViewById(R.id.imageButton);
		entry.label  = (TextView)    view.findViewById(R.id.textView);
		
		entry.rewardId = rewardId;
		entry.labelResId = textResId;
		entry.uri = uri;
		entry.button.setImageResource(imageId);

		entry.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onButtonClicked(entry);
				}
			}
		});
		
		buttons.put(service, entry);
	}
	
	/**
	 * Each click wraps the entry in a fresh ShareActions, so the handler sees that button's Uri
	 * and a share call bound to its reward.
	 */
	private void attachHandler(Dialog dialog, final ButtonEntry entry, ShareHandler handler) {
		handler.attach(dialog, new ShareHandler.ShareActions() {

			@Override
			public Uri getUri() {
				return entry.uri;
			}

			@Override
			public void share(boolean firstTime, Runnable onShared) {
				performShare(firstTime, entry, onShared);
			}
		});
	}
	
	private static class ButtonEntry {
		ShareService service;
		ImageButton button;
		TextView label;
		String rewardId;
		int labelResId;
		Uri uri;
	}
	
	/**
	 * When firstTime is false nothing happens, and onShared is not run.
	 */
	private void performShare(boolean firstTime, final ButtonEntry entry, final Runnable onShared) {
		if (firstTime) {
			new ItemGranter(getApp()).grantIfNotOwned(entry.rewardId, new ItemGranter.GrantCallback() {

				@Override
				public void onGranted(Item reward) {
					// Refresh runs before onShared, so the button already shows as consumed by the
					// time the caller's callback runs.
					refreshButton(entry);
					
					onShared.run();
				}
			});
		}
	}
	
	private void refreshButtons() {
		for(ButtonEntry entry : this.buttons.values()) {
			refreshButton(entry);
		}
	}
	
	private void refreshButton(ButtonEntry entry) {
		// An owned reward disables the button for good; otherwise the label is formatted with the
		// reward's points.
		if (getPointManager().owns(entry.rewardId)) {
			entry.button.setEnabled(false);
			entry.label.setText(R.string.pts_share_service_consumed);
		} else {
			entry.button.setEnabled(true);
			// the item's cost is negated to show it as points gained
			int points = -getItemManager().findItem(entry.rewardId).getCost();
			
			// For example, a cost of -10 is formatted into the label as 10.
			entry.label.setText(getActivity().getString(entry.labelResId, points));
		}
	}
}
