/*
 * Shows the manager's download list as a ListFragment, with one row per Download holding a status
 * line and a progress bar scaled 0..10000. The adapter keeps no copy and reads the manager's live
 * list each time. While the fragment is resumed it is registered as observer, status listener and
 * history watcher; status and progress callbacks rebind only the matching visible row, and history
 * events refresh the whole list. The context menu and row clicks open, inspect, cancel or delete
 * downloads. Opening goes through the settings' media handler, with handleMediaIntent and onOpened
 * as overridable hooks. Failed downloads raise an error dialog, and a download that starts
 * downloading is checked against free external storage.
 */
package com.app.downloads;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.ui.res.AppResources.LayoutIds;
import com.app.ui.res.AppResources.StringIds;
import com.app.ui.res.AppResources.ViewIds;
import com.dalbetix.resolver.IntentHandler;

import common.widget.ViewFinder;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DownloadListFragment extends ListFragment implements HistoryListener,DownloadObserver,DownloadStatusObserver {

	public static String TAG = "DownloadFragment";
	/**
	 * Every call reads the manager's current list, so a change there shows up after
	 * notifyDataSetChanged. The item id is simply the position.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return getItems().size();
		}
		@Override
		public Object getItem(int position) {
			return getItems().get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(this, position, convertView, parent);
		}
	};

	private View emptyIndicator;

	private View loadingIndicator;

	protected DownloadManager getManager() {
		return DownloadManager.getInstance();
	}
	
	private DownloadSettings getSettings() {
		return getManager().getSettings();
	}
	private List<Download> getItems() {
		return getManager().getDownloads();
	}

	private DownloadItem getInfo(View view) {
		Object tag = view.getTag(ViewIds.download_info);
		// The instanceof test already fails for null, so rows without a DownloadItem tag yield
		// null.
		return (tag == null || !(tag instanceof DownloadItem)) ? null : (DownloadItem) tag;
	}

	/**
	 * Only visible rows are scanned, and tags are compared by identity. An off-screen item gives
	 * null and is bound later by getView when it scrolls into view.
	 */
	private View findRowView(Download item) {
		ListView listView = getListView();
		int first = listView.getFirstVisiblePosition();
		int count = first;
		int last = listView.getLastVisiblePosition();
		while (count <= last) {
			// child views are indexed relative to the first visible position
			View child = listView.getChildAt(count - first);
			if (child != null && child.getTag(ViewIds.download_info) == item) {
				return child;
			}
			++count;
		}
		return null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		View view = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
		DownloadItem item = getInfo(view);
		if (item != null) {
			// item ids: 1 open, 2 info, 3 cancel, 4 delete
			if (item.isFinished()) {
				// Open is offered only for status 4 (completed) when the media handler accepts the
				// item. Finished items can be deleted, unfinished ones only cancelled, and info is
				// always available.
				if (item.getStatus() == 4 && canOpenWithMedia(item)) {
					// A null label from classify falls back to the generic open text.
					CharSequence actionLabel = getMediaActionLabel(item);
					if (actionLabel != null)
						menu.add(0, 1, 0, actionLabel);
					else
						menu.add(0, 1, 0, StringIds.dl_menu_item_open);
				}
				menu.add(0, 4, 0, StringIds.dl_menu_item_delete);
			}
			else {
				menu.add(0, 3, 0, StringIds.dl_menu_item_cancel);
			}
			menu.add(0, 2, 0, StringIds.dl_menu_item_info);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		View view = ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).targetView;
		DownloadItem item = getInfo(view);
		// Rows without a download tag are left to the superclass.
		if (item == null) {
			return super.onContextItemSelected(menuItem);
		}
		boolean ret = false;
		switch (menuItem.getItemId()) {
			case 1:
				openMedia((Download) item);
				ret = true;
				break;
			case 2:
				showInfoDialog((Download) item);
				ret = true;
				break;
			case 3:
				((Download) item).cancel();
				ret = true;
				break;
			case 4:
				// removeDownload also deletes the item from the store and fires history event 2,
				// which reaches downloadHistoryDidChange here and refreshes the list.
				getManager().removeDownload((Download) item);
				ret = true;
				break;
			default:
				ret = super.onContextItemSelected(menuItem);
		}
		return ret;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DownloadItem item = getInfo(v);
		if (item != null) {
			// Only completed downloads open on click; clicks on other statuses are ignored.
			if (item.getStatus() == 4) {
				openMedia((Download) item);
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain android.R.id.list, and the list's parent must hold ViewIds.empty
		// with both indicators inside it.
		View view = inflater.inflate(LayoutIds.download_list, container, false);
		ListView lv = (ListView) view.findViewById(android.R.id.list);
		ViewGroup ep = (ViewGroup) lv.getParent();
		registerForContextMenu(lv);

		View emptyLayout = ep.findViewById(ViewIds.empty);
		// The empty layout starts hidden. The ListView shows it only while the adapter has no
		// items.
		emptyLayout.setVisibility(View.GONE);
		lv.setEmptyView(emptyLayout);
		this.setListAdapter(adapter);

		emptyIndicator = emptyLayout.findViewById(ViewIds.empty_indicator);
		loadingIndicator = emptyLayout.findViewById(ViewIds.loading_indicator);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both indicators stay hidden until whenLoaded reports. State 1 can arrive at once and
		// state 0 later from a background task.
		loadingIndicator.setVisibility(View.GONE);
		emptyIndicator.setVisibility(View.GONE);
		getManager().whenLoaded(new DownloadManager.LoadStateListener() {
			@Override
			public void onStateChanged(int newState) {
				switch (newState) {
					case 0: // loaded
						loadingIndicator.setVisibility(View.GONE);
						emptyIndicator.setVisibility(View.VISIBLE);
						break;
					case 1: // still loading
						loadingIndicator.setVisibility(View.VISIBLE);
						emptyIndicator.setVisibility(View.GONE);
						break;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Notifying first makes the list's count current before the selection is set.
		adapter.notifyDataSetChanged();
		if (getItems().size() > 0) {
			// new downloads are appended, so select the last one
			getListView().setSelection(getItems().size() - 1);
		}

		DownloadManager manager = getManager();
		manager.reloadStore();
		// These registrations pair with the removals in onPause, so callbacks reach the fragment
		// only while it is resumed.
		manager.addObserver(this);
		manager.addStatusListener(this);
		// watch all history events
		manager.watchHistory(this, 7L);
	}

	@Override
	public void onPause() {
		super.onPause();
		getManager().removeObserver(this);
		getManager().removeStatusListener(this);
		getManager().stopWatchingHistory(this);
	}



	private View getRowView(BaseAdapter adapter, int position, View convertView, ViewGroup parent) {
		DownloadItem item = (DownloadItem) adapter.getItem(position);
		View v = null;
		// Recycled rows reuse convertView. Only newly inflated rows need the max set, and it
		// matches the 0..10000 scale used by getProgress.
		if (convertView != null)
			v = convertView;
		else {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			v = inflater.inflate(LayoutIds.download_table_row, parent, false);
			((ProgressBar) v.findViewById(ViewIds.progressbar)).setMax(10000);
		}
		// The tag is reset on every bind so getInfo and findRowView see the current item, even in
		// a recycled view.
		v.setTag(ViewIds.download_info, item);
		bindRow(v, item);
		return v;
	}

	private void bindRow(View v, DownloadItem item) {
		((TextView)ViewFinder.find(v,ViewIds.status)).setText(getStatusText(item, false));
		((TextView)ViewFinder.find(v,ViewIds.filename)).setText(item.getDisplayName());

		ProgressBar progress = (ProgressBar)ViewFinder.find(v,ViewIds.progressbar);
		if (item.isFinished()) {
			progress.setVisibility(View.GONE);
		}
		else {
			progress.setVisibility(View.VISIBLE);
			int val = getProgress(item);
			// A negative value means the total size is unknown, so the bar spins instead of
			// showing a fraction.
			if (val < 0) {
				progress.setIndeterminate(true);
			}
			else {
				progress.setIndeterminate(false);
				progress.setProgress(val);
			}
		}
	}

	private int getProgress(DownloadItem item) {
		long total = item.getTotalBytes();
		// For example, 512 of 2048 bytes gives 512*10000/2048 = 2500, a quarter of the bar's max
		// of 10000.
		return total < 0 ? -1 : (int) ((double) item.getDownloadedBytes() * 10000.0f / total);
	}

	@Override
	public void downloadDidChangeStatus(Download item) {
		refreshRow(item);
		// Status 5 (failed) shows an error dialog, and status 3 (downloading) triggers the
		// free-space check.
		if (item.getStatus() == 5) {
			showErrorMessage(item);
		}
		else {
			if (item.getStatus() == 3) {
				checkDiskSpace(item);
			}
		}
	}

	@Override
	public void onDownloadUpdated(Download item) {
		refreshRow(item);
	}

	@Override
	public void downloadHistoryDidChange(long event, Map<String, ?> data) {
		adapter.notifyDataSetChanged();
	}

	private void refreshRow(Download item) {
		View rowView = findRowView(item);
		if (rowView != null) {
			bindRow(rowView, item);
			// Only the visible row is rebound, and invalidate forces it to redraw.
			rowView.invalidate();
		}
	}


	private void showErrorMessage(Download item) {
		int code = item.getErrorCode();
		// no message for canceled downloads
		if (code != 3) {
			// The message reads "<error text>: <display name>".
			int id = getErrorStringId(item);
			showText(String.format("%s: %s", getResources().getString(id), item.getDisplayName()));
		}
	}

	/**
	 * Error codes not listed here fall back to the generic failed text.
	 */
	private int getErrorStringId(Download item) {
		int id = StringIds.dl_download_failed;
		switch (item.getErrorCode()) {
			case 2:
				id = StringIds.dl_write_error;
				break;
			case 3:
				id = StringIds.dl_canceled;
				break;
			case 5:
				id = StringIds.dl_no_storage_found;
				break;
			case 6:
				id = StringIds.dl_payment_required;
				break;
			default:
				break;
		}
		return id;
	}

	/**
	 * The OK button only dismisses the dialog.
	 */
	private AlertDialog.Builder createErrorDialog() {
		return new AlertDialog.Builder(getActivity())
			.setTitle(StringIds.dl_error)
			.setPositiveButton(StringIds.dl_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
	}

	private void showMessage(int id) {
		createErrorDialog().setMessage(id).show();
	}

	private void showText(CharSequence text) {
		createErrorDialog().setMessage(text).show();
	}

	private String formatProgress(long bytesDownloaded, long totalBytes) {
		// For example, 1572864 of 3145728 bytes gives "1.5 MB of 3.0 MB (50.0%)". A negative total
		// shows only the downloaded size.
		return totalBytes < 0 ?
			formatSize(bytesDownloaded) + " (total size unknown)" :
			formatSize(bytesDownloaded) + " of " + formatSize(totalBytes)
			+ " ("
			+ formatDecimal((double) bytesDownloaded * 100.0f / totalBytes, 1)
			+ "%)";
	}

	private String formatDecimal(double value, int digits) {
		// The value is truncated, not rounded: 2.999 with 1 digit gives floor(29.99)/10 = 2.9.
		// Trailing zeros are not padded, so 1.5 with 2 digits prints "1.5".
		double base = Math.pow(10, digits);
		return "" + (Math.floor(value * base) / base);
	}

	private String formatSize(long bytes) {
		// Sizes below 1 MiB use KB with one decimal (1536 gives "1.5 KB"); larger sizes use MB
		// with two decimals.
		if (bytes < 1024 * 1024)
			return formatDecimal(bytes / 1024.0D, 1) + " KB";
		return formatDecimal(bytes / (1024.0D * 1024.0D), 2) + " MB";
	}

	private String formatResString(int resId, Object... args) {
		return getResources().getString(resId, args);
	}

	private String getStatusText(DownloadItem item, boolean verbose) {
		String s = null;
		switch (item.getStatus()) {
			case 1: // pending
				s = formatResString(StringIds.dl_status_pending);
				break;
			case 2: // preparing
				s = formatResString(StringIds.dl_status_preparing);
				break;
			case 3: // downloading
				// Verbose text, used by the info dialog, leaves out progress and size. Statuses
				// outside 1..5 yield null.
				if (verbose)
					s = formatResString(StringIds.dl_status_downloading_simple);
				else
					s = formatResString(StringIds.dl_status_downloading, formatProgress(item.getDownloadedBytes(), item.getTotalBytes()));
				break;
			case 4: // completed
				if (verbose)
					s = formatResString(StringIds.dl_status_completed_simple);
				else
					s = formatResString(StringIds.dl_status_completed, formatSize(item.getDownloadedBytes()));
				break;
			case 5: // failed
				String reason = getFailureReason(item);
				s = reason == null ?
					formatResString(StringIds.dl_status_failed_without_reason) :
					formatResString(StringIds.dl_status_failed, reason);
				break;
		}
		return s;
	}

	String getFailureReason(DownloadItem item) {
		return getResources().getString(getErrorStringId((Download) item));
	}


	private void showInfoDialog(Download item) {
		CharSequence info = buildInfoText(item);
		new AlertDialog.Builder(getActivity())
			.setMessage(info)
			.setTitle(StringIds.dl_menu_item_info)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton(StringIds.dl_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			})
			.show();
	}

	private CharSequence buildInfoText(Download item) {
		File f = item.getSavedFile();
		// Before a file has been chosen, the location shows the "undecided" text.
		String location = (f != null) ? f.toString() : formatResString(StringIds.dl_undecided);
		int[] atts = new int[] { StringIds.dl_status, StringIds.dl_saved_location, StringIds.dl_source_uri };
		String[] vals = new String[] { getStatusText(item, true), location, item.getResourceUri().toString() };
		StringBuilder sb = new StringBuilder();
		// Labels and values are HTML-escaped before being wrapped in markup, so paths or URIs
		// containing < or & show literally. Entries are separated by blank lines.
		for (int i = 0, len = atts.length; i < len; ++i) {
			if (i > 0)
				sb.append("<br /><br />");
			sb.append("<b>");
			sb.append(TextUtils.htmlEncode(formatResString(atts[i])));
			sb.append("</b>: ");
			sb.append(TextUtils.htmlEncode(vals[i]));
		}
		return Html.fromHtml(sb.toString());
	}

	private boolean canOpenWithMedia(DownloadItem item) {
		IntentHandler mediaHandler = getSettings().getMediaHandler();
		// Returns false when no media handler is configured.
		return mediaHandler != null && mediaHandler.canHandle((Download) item);
	}

	/**
	 * Returns true when the override takes the intent or the activity starts. A missing target
	 * activity is logged, reported in a dialog, and returns false.
	 */
	private boolean openMedia(DownloadItem item) {
		boolean ret = false;
		Download download = (Download) item;

		IntentHandler mediaHandler = getSettings().getMediaHandler();
		if (mediaHandler != null) {
			Intent it = mediaHandler.createIntent(download);
			if (it != null) {
				if (download.getRelitemPageUri() != null) {
				}
				try {
					if (handleMediaIntent(download, it)) {
						ret = true;
					} else {
						startActivity(it);
						// onOpened runs only after this fragment started the activity itself, not
						// when handleMediaIntent took over.
						onOpened(download);
						ret = true;
					}
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, e);
					showMessage(StringIds.dl_media_cannot_be_opened);
				}
			}
		}

		return ret;
	}

	/**
	 * Overridable. Returning true takes over the media intent; it is then not started here.
	 */
	protected boolean handleMediaIntent(Download download, Intent mediaIntent) {
		return false;
	}

	protected void onOpened(Download download) {
	}

	private CharSequence getMediaActionLabel(DownloadItem download) {
		// Assumes the media handler is present. This is reached only from the context menu after
		// canOpenWithMedia returned true.
		String action = getSettings().getMediaHandler().classify((Download) download);
		return "install".equals(action) ? getString(StringIds.dl_menu_item_install) :
			"play".equals(action) ? getString(StringIds.dl_menu_item_play) :
			null;
	}

	private void checkDiskSpace(Download item) {
		long totalBytes = item.getTotalBytes();
		// The check runs only when the total size is known and positive. The full total is
		// compared with the free space, not the bytes still to come.
		if (totalBytes > 0) {
			final String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
			StatFs stats = new StatFs(sdCard);
			// Both factors are widened to long before multiplying; for example, 2,000,000 blocks
			// of 4096 bytes exceeds the int range.
			long availableBytes = (long) stats.getAvailableBlocks() * (long) stats.getBlockSize();
			if (availableBytes < totalBytes) {
				showLowDiskWarning(item);
			}
		}
	}


	private void showLowDiskWarning(final Download item) {
		String message = String.format(getString(StringIds.dl_low_disk_space_warning_message), item.getDisplayName());
		// Cancel stops the download, while ignore and the back key only close the dialog.
		new AlertDialog.Builder(getActivity())
			.setCancelable(true)
			.setTitle(StringIds.dl_low_disk_space_warning_title)
			.setMessage(message)
			.setNegativeButton(StringIds.dl_low_disk_space_warning_cancel_download, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					item.cancel();
				}
			})
			.setNeutralButton(StringIds.dl_low_disk_space_warning_ignore, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
	}

}
