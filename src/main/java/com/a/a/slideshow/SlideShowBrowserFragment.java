/*
 * Shows the images of one slide-show list in a grid. They are loaded through a CursorLoader from
 * the provider's list-item rows for the list id held in the fragment arguments, sorted by image
 * order. Outside selection mode, a tap hands the tapped image to a BrowserListener. A long tap or
 * the multi-edit menu item starts an action mode in which taps toggle checked positions, and the
 * copy, move, delete and select-all items act on those positions. Checked rows are re-read from
 * the adapter cursor into ImageInfo objects and passed to the listener, whose completion callback
 * ends the action mode on success; ending it clears every check and restores the long-tap
 * listener.
 */
package com.a.a.slideshow;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;

import app.playlist.Constants;
import app.playlist.util.ThumbnailUtil;
import app.playlist.volley.VolleyUtil;
import app.slideshow.SlideShowContentProvider;
import app.widget.CustomNetworkImageView;

import com.app.ui.BaseActivity;
import com.app.ui.BaseFragment;
import com.app.ui.res.AppResources;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import common.widget.ViewFinder;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SlideShowBrowserFragment extends BaseFragment implements BaseActivity.BackHandler {
	private GridView gridView;
	private ImageAdapter adapter;
	private ImageLoader imageLoader;
	/**
	 * Non-null only while multi-edit mode is active; taps, back handling and selection updates all
	 * branch on it.
	 */
	private ActionMode actionMode;

	/**
	 * Implemented by the target fragment or, failing that, the host activity; it is asked for a
	 * listener on every event.
	 */
	public static interface BrowserHostProvider {
		BrowserListener createListener(SlideShowBrowserFragment fragment);
	}

	public static interface ActionCompletionCallback {
		public void onActionComplete(boolean success);
	}

	public static interface BrowserListener {
		public void onImportRequested(SlideShowBrowserFragment fragment);
		public void openImage(SlideShowBrowserFragment fragment, ImageInfo info);
		public void onItemToggled(SlideShowBrowserFragment fragment, ImageInfo info, boolean nowSelected,
				SparseBooleanArray selectedItems);
		public void runSelectionAction(SlideShowBrowserFragment fragment, SelectionAction action, List<ImageInfo> selected,
				ActionCompletionCallback callback);
	}

	public static enum SelectionAction {
		Copy, Move, Delete
	}

	@Override
	protected String getTrackerScreenName() {
		return "SlideShowBrowserFragment";
	}

	/**
	 * Prefers the target fragment when it implements the interface; otherwise the activity is
	 * cast, so an activity that does not implement it throws ClassCastException.
	 */
	private BrowserHostProvider getHostProvider() {
		Fragment f = getTargetFragment();
		return (f instanceof BrowserHostProvider ?
				(BrowserHostProvider)f : (BrowserHostProvider)getActivity());
	}
	private BrowserListener getBrowserListener() {
		// Nothing caches the result, so every tap, import request and action asks the host again.
		return getHostProvider().createListener(this);
	}

	public static SlideShowBrowserFragment newInstance(SlideShow list) {
		return newInstance(list.id, list.name);
	}
	/**
	 * The list id and name stored here are the fragment's only inputs: the loader reads the id
	 * back through getListId and the name becomes the action bar title.
	 */
	public static SlideShowBrowserFragment newInstance(long listId, String listName) {
		Bundle args = new Bundle();
		args.putLong("listId", listId);
		args.putString("listName", listName);
		SlideShowBrowserFragment frag = new SlideShowBrowserFragment();
		frag.setArguments(args);
		return frag;
	}
	public long getListId() {
		return getArguments().getLong("listId");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The image loader and adapter are rebuilt on each view creation and tied to the new grid.
		imageLoader = VolleyUtil.createImageLoader(getActivity(),
				Constants.IMAGE_CACHE_SIZE);
		adapter = new ImageAdapter(getActivity(), imageLoader);

		View v = inflater.inflate(AppResources.LayoutIds.image_importer__fragment_grid, container, false);
		gridView = (GridView)v.findViewById(AppResources.ViewIds.gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemListener);
		gridView.setOnItemLongClickListener(itemListener);

		Bundle loaderArgs = new Bundle(getArguments());
		// The loader manager reuses loader id 0, so a recreated view reattaches to the existing
		// loader instead of starting a new query; onCreateLoader reads the list id from the
		// arguments, not from this copy.
		getLoaderManager().initLoader(0, loaderArgs, loaderCallbacks);

		// Returns at once unless an action mode already exists.
		updateSelectionState();

		setActionBarTitle(getArguments().getCharSequence("listName"));

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(AppResources.MenuIds.slideshow__browser_std_mode, menu);
		updateSelectionState();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Selection items are tried first so that one handler serves both this menu and the
		// action-mode menu.
		if(handleMenuItem(item)) {
			return true;
		}
		int itemId = item.getItemId();
		if(itemId == AppResources.ViewIds.menu_multi_edit_mode) {
			startMultiEditMode();
		} else if(itemId == AppResources.ViewIds.menu_import) {
			getBrowserListener().onImportRequested(this);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	private boolean handleMenuItem(MenuItem item) {
		int itemId = item.getItemId();
		if(itemId == AppResources.ViewIds.menu_remove) {
			performAction(SelectionAction.Delete);
		} else if(itemId == AppResources.ViewIds.menu_move) {
			performAction(SelectionAction.Move);
		} else if(itemId == AppResources.ViewIds.menu_copy) {
			performAction(SelectionAction.Copy);
		} else if(itemId == AppResources.ViewIds.menu_select_all) {
			//set all items to selected state
			final int count = gridView.getCount();
			for(int i = 0; i < count; i++) {
				gridView.setItemChecked(i, true);
			}
			// Re-evaluates whether any position is checked after the bulk change.
			updateSelectionState();
		} else {
			return false;
		}
		return true;
	}

	private void performAction(SelectionAction action) {
		List<ImageInfo> images = getSelectedImages();
		// Nothing is sent to the listener when no position is checked.
		if(images.isEmpty()) {
			return;
		}
		getBrowserListener().runSelectionAction(this, action, images, new ActionCompletionCallback() {
			@Override
			public void onActionComplete(boolean success) {
				// Only a successful action that completes while the mode is still open finishes
				// it; finishing runs onDestroyActionMode, which clears the checks.
				if(success && actionMode != null) {
					actionMode.finish();
				}
			}
		});
	}

	private void updateSelectionState() {
		if(actionMode == null || gridView == null) {
			return;
		}
		SparseBooleanArray posChecked = gridView.getCheckedItemPositions();
		// Unchecked positions can remain in the array as false entries, so the test looks for any
		// true value instead of using size(); for example {3:false, 7:true} gives index 1, so a
		// selection exists.
		setSelectionActive(posChecked.indexOfValue(true) >= 0);
	}
	private void setSelectionActive(boolean active) {
	}

	/**
	 * Binds each list-item row to an ImageCellView, stores an ImageInfo on the view for the click
	 * handler and loads the thumbnail URL through the image loader.
	 */
	private static class ImageAdapter extends CursorAdapter {
		private ImageLoader imageLoader;

		private CustomNetworkImageView.OnImageBitmapSetListener imageSetListener =
				new CustomNetworkImageView.OnImageBitmapSetListener() {
			@Override
			public void onImageBitmapSet(NetworkImageView imageView, Bitmap bitmap) {
				// The image view's parent is the cell that holds the loading indicator; the
				// indicator stays visible while the bitmap is null and is hidden once one is set.
				View topView = (View)imageView.getParent();
				View loadingIndicator = ViewFinder.find(topView,
						AppResources.ViewIds.loading_indicator);
				if(bitmap == null) {
					loadingIndicator.setVisibility(View.VISIBLE);
				} else {
					loadingIndicator.setVisibility(View.GONE);
				}
			}
		};

		public ImageAdapter(Context ctx, ImageLoader imageLoader) {
			// Starts with no cursor; the loader supplies one through changeCursor.
			super(ctx, null, true);

			this.imageLoader = imageLoader;
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ImageInfo info = new ImageInfo();
			info.readFromCursor(cursor);

			// This keyed tag is read back in onItemClick to know which image was tapped.
			view.setTag(AppResources.ViewIds.tag_image_info, info);

			CustomNetworkImageView imageView =
					(CustomNetworkImageView)ViewFinder.find(
							view, AppResources.ViewIds.imageView);
			imageView.setOnImageSetListener(imageSetListener);

			ThumbnailUtil.setThumbnailUrl(imageLoader, imageView,
					info.imageUrl);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return new ImageCellView(context);
		}
	}

	private LoaderCallbacks<Cursor> loaderCallbacks = new LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Uri contentUri = SlideShowContentProvider.getContentUri(
					getActivity(), SlideShowContentProvider.ListItem.class);
			// Restricts rows to this fragment's list; ordering by image_order follows the order
			// values written when images are added to or moved into a list.
			String whereClause = "list_id=?";
			String[] whereArgs = new String[] {
					String.valueOf(getListId())
			};
			String sortOrder = "image_order";
			return new CursorLoader(getActivity(),
					contentUri, null, whereClause, whereArgs, sortOrder);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			bindCursor(loader, cursor);
		}
		public void bindCursor(Loader<Cursor> loader, Cursor cursor) {
			// changeCursor closes the previous cursor; then the indeterminate progress indicator
			// is hidden.
			adapter.changeCursor(cursor);
			getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			if(adapter != null) {
				// swapCursor drops the cursor without closing it, leaving that to the loader; the
				// null check covers a reset before the adapter exists.
				adapter.swapCursor(null);
			}
		}
	};

	private ItemClickListener itemListener = new ItemClickListener();

	private class ItemClickListener implements OnItemClickListener, OnItemLongClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ImageInfo info = (ImageInfo)view.getTag(
					AppResources.ViewIds.tag_image_info);
			// Outside multi-edit mode a tap opens the image instead of selecting it.
			if(actionMode == null) {
				getBrowserListener().openImage(SlideShowBrowserFragment.this, info);
				return;
			}
			// In multiple choice mode the grid flips the check state before calling this listener,
			// so this already reads the new state.
			boolean nowSelected = gridView.isItemChecked(position);
			updateSelectionState();
			getBrowserListener().onItemToggled(SlideShowBrowserFragment.this,
					info, nowSelected, gridView.getCheckedItemPositions());
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Starts the mode and checks the pressed cell; returning true consumes the long press
			// so no tap follows it.
			if(actionMode == null) {
				startMultiEditMode();
				gridView.setItemChecked(position, true);
			} else {
				return false;
			}
			return true;
		}
	}

	private ActionMode.Callback actionModeCallback =
			new ActionMode.Callback() {
		@Override
		public boolean onPrepareActionMode(ActionMode mode,
				Menu menu) {
			return true;
		}
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			endMultiEditMode();
		}
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(AppResources.MenuIds.slideshow__browser_selection_mode, menu);
			// Multiple choice is on only while the action mode lives; endMultiEditMode switches it
			// back off.
			gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
			return true;
		}
		@Override
		public boolean onActionItemClicked(ActionMode mode,
				MenuItem item) {
			// Action-mode items go through the same handler as the options menu.
			return handleMenuItem(item);
		}
	};

	private List<ImageInfo> getSelectedImages() {
		List<ImageInfo> images = new ArrayList<ImageInfo>();

		final SparseBooleanArray posChecked = gridView.getCheckedItemPositions();

		Cursor c = adapter.getCursor();
		final int count = posChecked.size();
		// Walks every stored key, skipping false entries; keys come out in ascending position
		// order, so images are listed as they appear in the grid.
		for(int i = 0; i < count; i++) {
			if(!posChecked.valueAt(i)) {
				continue;
			}
			int position = posChecked.keyAt(i);
			// Moves the adapter's own cursor, whose position is left at the last selected row.
			c.moveToPosition(position);

			ImageInfo info = new ImageInfo();
			info.readFromCursor(c);

			images.add(info);
		}
		return images;
	}

	private void startMultiEditMode() {
		actionMode = startActionMode(actionModeCallback);
		updateSelectionState();
		// Long taps are disabled while the mode is active and restored in endMultiEditMode.
		gridView.setOnItemLongClickListener(null);
	}
	private void endMultiEditMode() {
		// Runs whenever the action mode is destroyed, including through handleBack and a
		// successful action.
		actionMode = null;
		gridView.setOnItemLongClickListener(itemListener);

		//uncheck all currently checked items
		//when exiting multi-edit mode.
		SparseBooleanArray posChecked = gridView.getCheckedItemPositions();
		final int count = posChecked.size();
		for(int i = 0; i < count;i++) {
			if(posChecked.valueAt(i)) {
				gridView.setItemChecked(posChecked.keyAt(i), false);
			}
		}
		// clearChoices resets any remaining check state after the per-position unchecks.
		gridView.clearChoices();

		//switch the choice mode off in a later pass of the message queue
		gridView.post(new Runnable() {
			@Override
			public void run() {
				gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
			}
		});
	}

	@Override
	public boolean handleBack() {
		// While selecting, back only closes the action mode; returning false lets the activity
		// handle back as usual.
		if(actionMode != null) {
			actionMode.finish();
			return true;
		}
		return false;
	}

	/**
	 * Snapshot of one list-item row, copied out of the cursor so it keeps its values after the
	 * cursor moves or changes.
	 */
	public static class ImageInfo {
		int position;
		long id;
		long imageId;
		long listId;
		int order;
		String imageUrl;

		void readFromCursor(Cursor c) {
			position = c.getPosition();
			id = c.getLong(c.getColumnIndex("_id"));
			imageId = c.getLong(c.getColumnIndex("image_id"));
			listId = c.getLong(c.getColumnIndex("list_id"));
			order = c.getInt(c.getColumnIndex("image_order"));
			// The thumbnail URL is derived from the image id alone.
			imageUrl = SlideShow.buildThumbnailUrl(imageId);
		}
	}
}
