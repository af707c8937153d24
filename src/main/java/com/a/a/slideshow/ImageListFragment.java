/*
 * Shows the saved slide show lists in a ListView, fed by a cursor that a CursorLoader reads from
 * the slide show content provider, sorted by _id. Row taps, per-row popup menu choices and the
 * options menu all become calls on an ActionListener. The fragment looks that listener up on each
 * use through a ListenerProvider: its target fragment if that implements the interface, otherwise
 * the hosting activity. The adapter gets a Volley image loader that onCreateView creates.
 */
package com.a.a.slideshow;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import app.playlist.Constants;
import app.playlist.volley.VolleyUtil;
import app.slideshow.SlideShowContentProvider;

import com.app.ui.BaseFragment;
import com.app.ui.res.AppResources.LayoutIds;
import com.app.ui.res.AppResources.MenuIds;
import com.app.ui.res.AppResources.StringIds;
import com.app.ui.res.AppResources.ViewIds;

public class ImageListFragment extends BaseFragment {
	private static final String simpleName = ImageListFragment.class.getSimpleName();
	private SlideShowIndexAdapter adapter;
	private ListView listView;
	private com.android.volley.toolbox.ImageLoader imageLoader;

	/**
	 * The empty arguments Bundle lets later code, such as SlideShowMasterFragment.attachTarget,
	 * add entries to getArguments() without a null check.
	 */
	public static ImageListFragment newInstance() {
		ImageListFragment fragment = new ImageListFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	protected String getTrackerScreenName() {
		return "ImageListFragment";
	}

	/**
	 * A null SlideShow passed to importSlideShow means no list was chosen; the options-menu import
	 * sends null.
	 */
	public interface ActionListener {
		void addList();
		void openSlideShow(SlideShow info);
		void importSlideShow(SlideShow info);
		void viewSlideShow(SlideShow info);
		void renameSlideShow(SlideShow info);
		void deleteSlideShow(SlideShow info);
	}

	public interface ListenerProvider {
		ActionListener getActionListener(ImageListFragment caller);
	}

	// The target fragment takes precedence over the hosting activity
	private ListenerProvider getListener() {
		Fragment target = getTargetFragment();
		if (target instanceof ListenerProvider) {
			return (ListenerProvider) target;
		}
		return (ListenerProvider) getActivity();
	}

	/**
	 * The provider is looked up again on every call rather than cached, so a new target fragment
	 * or activity after recreation is picked up.
	 */
	private ActionListener getActionListener() {
		return getListener().getActionListener(this);
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked menu view carries its row's SlideShow under tag_slide_show_info. The
			// Play item is removed when imageCount is 0 or less, so an empty slide show cannot be
			// played from the popup.
			final SlideShow info = (SlideShow) v.getTag(ViewIds.tag_slide_show_info);
			android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(getActivity(), v);
			popup.inflate(MenuIds.slideshow__index_popup);
			Menu menu = popup.getMenu();
			if (info.imageCount <= 0) {
				menu.removeItem(ViewIds.menu_play);
			}
			popup.setOnMenuItemClickListener(createMenuListener(info));
			popup.show();
		}
	};

	/**
	 * Cancel counts as handled but does nothing, so the popup just closes. Unknown ids return
	 * false so other handlers may take them.
	 */
	private android.support.v7.widget.PopupMenu.OnMenuItemClickListener createMenuListener(final SlideShow info) {
		return new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean handled = true;
				int itemId = item.getItemId();

				if (itemId == ViewIds.menu_play) {
					getActionListener().viewSlideShow(info);
				} else if (itemId == ViewIds.menu_rename) {
					getActionListener().renameSlideShow(info);
				} else if (itemId == ViewIds.menu_remove) {
					getActionListener().deleteSlideShow(info);
				} else if (itemId == ViewIds.menu_import) {
					getActionListener().importSlideShow(info);
				} else if (itemId == ViewIds.menu_cancel) {
				} else {
					handled = false;
				}
				return handled;
			}
		};
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter adapter = parent.getAdapter();
			// When the ListView has header views, it wraps the adapter in a HeaderViewListAdapter
			// and positions count the headers too. With one header, a click at position 0 gives 0
			// - 1 = -1 and is ignored.
			if (adapter instanceof HeaderViewListAdapter) {
				if ((position - ((HeaderViewListAdapter) adapter).getHeadersCount()) < 0) return;
			}

			Object object = view.getTag(ViewIds.tag_slide_show_info);

			// Rows without a SlideShow tag are ignored.
			if (object != null) getActionListener().openSlideShow((SlideShow) object);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked and the add/import items never
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageLoader = VolleyUtil.createImageLoader(getActivity(), Constants.IMAGE_CACHE_SIZE);

		View view = inflater.inflate(LayoutIds.image_importer__fragment_list, container, false);
		listView = (ListView) view.findViewById(ViewIds.listview);
		listView.setOnItemClickListener(itemClickListener);

		// The adapter starts with a null cursor; it is filled when the loader delivers data in
		// onLoadFinished.
		adapter = new SlideShowIndexAdapter(getActivity(), null, imageLoader);
		adapter.setMenuClickListener(menuClickListener);
		listView.setAdapter(adapter);

		Bundle args = new Bundle();
		// Id 1 is this fragment's only loader. initLoader reuses an existing loader with that id
		// when the view is recreated and redelivers its last cursor. The empty args are not read
		// by onCreateLoader.
		getLoaderManager().initLoader(1, args, loaderCallbacks);

		setActionBarTitle(StringIds.slideshow__fragment_title);
		getActionBar().setDisplayHomeAsUpEnabled(false);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(MenuIds.slideshow__index_options, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id == ViewIds.menu_add) {
			getActionListener().addList();
		} else if (id == ViewIds.menu_import) {
			// SlideShowMasterFragment turns this null into list id -1 and asks for a destination
			// list later.
			getActionListener().importSlideShow(null);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			FragmentActivity activity = getActivity();
			Uri uri = SlideShowContentProvider.getContentUri(activity, SlideShowContentProvider.ImageList.class);
			// A null projection, selection and selection args request every column of every row.
			return new CursorLoader(activity, uri, null, null, null, "_id");
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverCursor(loader, (Cursor) data);
		}

		public void deliverCursor(Loader<Cursor> loader, Cursor data) {
			adapter.changeCursor(data);
			// Once data arrives, the activity's indeterminate progress indicator is hidden.
			getActionBarActivity().setSupportProgressBarIndeterminateVisibility(false);
		}

		@Override
		public void onLoaderReset(Loader loader) {
			// The loader is about to close its cursor, so the adapter drops it. The null check
			// covers a reset that happens before onCreateView has built the adapter.
			if (adapter != null) adapter.swapCursor(null);
		}
	};
}
