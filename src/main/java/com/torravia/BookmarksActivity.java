/*
 * Lists a store's bookmarks, optionally led by a row for the current page, and lets the user open,
 * add, edit or delete them through clicks, a context menu and dialogs. Subclasses supply the store
 * and the current page. A row's id is its store index, and the current-page row has id -1;
 * getItemId, bookmarkWithListId and the menu handlers all share this mapping. Opening a bookmark
 * returns its URL and a new-window flag as the activity result, then finishes. Resources are
 * looked up by name, with English defaults when a string is absent.
 */
package com.torravia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TwoLineListItem;

public abstract class BookmarksActivity extends ListActivity {

	abstract protected BookmarkStore getBookmarkStore();

	abstract protected String getCurrentPageTitle();

	abstract protected String getCurrentPageUrl();

	// -----------------------------------------------------------------------
	//region resources

	protected String completeResourceName(String id) {
		return "bookmarks_" + id;
	}

	protected int getResourceId(String id, String type) {
		return getResourceId(id, type, true);
	}

	/**
	 * getIdentifier returns 0 when nothing matches. That 0 is passed on to the caller and is
	 * logged only when showWarning is true.
	 */
	protected int getResourceId(String id, String type, boolean showWarning) {
		String fullId = completeResourceName(id);
		String pkgName = getPackageName();
		int appId = getResources().getIdentifier(fullId, type, pkgName);
		if (appId == 0 && showWarning) {
			Log.w("SimpleBookmark", "No id found for resource " + type + "/"
					+ fullId + " in package " + pkgName);
		}
		return appId;
	}

	// endregion

	// -----------------------------------------------------------------------
	//region strings

	protected int getStringResourceId(String id) {
		// Strings are optional, so a missing one is not logged and the caller's default is used.
		return getResourceId(id, "string", false);
	}

	/**
	 * Looks a string up by name; for example, ok with no bookmarks_ok string gives OK.
	 */
	protected String getString(String id, String defaultName) {
		String str;
		int resId = getStringResourceId(id);
		if (resId != 0) {
			str = getString(resId);
		} else {
			str = defaultName;
		}
		return str;
	}

	// endregion

	// -----------------------------------------------------------------------
	//region entries

	public interface Entry {

		String getTitle();

		String getUrl();

	}

	/**
	 * A value copy of a row's title and URL. It is also used for the current-page row, which has
	 * no Bookmark behind it.
	 */
	static class BookmarkEntry implements Entry {

		private String title;
		private String url;

		BookmarkEntry(String title, String url) {
			this.title = title;
			this.url = url;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public String getUrl() {
			return url;
		}

	}

	// endregion

	protected boolean hasCurrentPage() {
		// The adapter and bookmarkStoreDidChange call this on every use, so a change in its answer
		// shifts every row by one.
		return getCurrentPageUrl() != null && getCurrentPageTitle() != null;
	}

	protected String getNewBookmarkTitle() {
		return getString("title_new_item", "Add bookmark");
	}

	protected BaseAdapter createBookmarksAdapter() {
		return new BookmarkAdapter();
	}

	protected void init() {
		// Nothing else here sets the list adapter or registers the context menu, so the list stays
		// empty until a subclass calls init.
		setListAdapter(createBookmarksAdapter());
		registerForContextMenu(getListView());
	}

	// -----------------------------------------------------------------------
	//region context menu

	public final static int MENU_ADD_BOOKMARK = 1;
	public final static int MENU_OPEN = 2;
	public final static int MENU_OPEN_IN_NEW_WINDOW = 3;
	public final static int MENU_EDIT = 4;
	public final static int MENU_DELETE = 5;

	/**
	 * Row id of the current-page row. getItemId gives position - 1, so position 0 maps to -1 when
	 * the current page is shown.
	 */
	public final static long ID_CURRENT_PAGE = -1;

	/**
	 * Can be overridden to offer more items. Only the two open items are gated by it in
	 * onCreateContextMenu; edit and delete are always added.
	 */
	protected boolean supportsMenuItem(int id) {
		switch (id) {
			case MENU_OPEN:
			case MENU_EDIT:
			case MENU_DELETE:
				return true;
			case MENU_OPEN_IN_NEW_WINDOW:
			default:
				return false;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu comes from the list registered in init, so menuInfo carries the row id that
		// getItemId produced.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		if (info.id == ID_CURRENT_PAGE) {
			menu.setHeaderTitle(getNewBookmarkTitle());
			menu.add(Menu.NONE, MENU_ADD_BOOKMARK, Menu.NONE,
					getString("menu_add_bookmark", "Add bookmark"));
		} else {
			// An id outside the store's range gives null, and then no menu items at all.
			Bookmark bookmark = bookmarkWithListId(info.id);
			if (bookmark != null) {
				menu.setHeaderTitle(bookmark.getTitle());
				if (supportsMenuItem(MENU_OPEN)) {
					menu.add(Menu.NONE, MENU_OPEN, Menu.NONE,
							getString("menu_open", "Open"));
				}
				if (supportsMenuItem(MENU_OPEN_IN_NEW_WINDOW)) {
					menu.add(Menu.NONE, MENU_OPEN_IN_NEW_WINDOW, Menu.NONE,
							getString("menu_open_in_new_window",
									"Open in new window"));
				}
				menu.add(Menu.NONE, MENU_EDIT, Menu.NONE,
						getString("menu_edit", "Edit bookmark"));
				menu.add(Menu.NONE, MENU_DELETE, Menu.NONE,
						getString("menu_delete", "Delete bookmark"));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result;
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// The row id is resolved the same way as in onCreateContextMenu, so the selection maps
		// back to the bookmark the menu was built for, provided the store has not changed.
		if (menuInfo.id == ID_CURRENT_PAGE) {
			switch (item.getItemId()) {
				case MENU_ADD_BOOKMARK:
					addCurrentPage();
					result = true;
					break;
				default:
					result = super.onContextItemSelected(item);
			}
		} else {
			Bookmark bookmark = bookmarkWithListId(menuInfo.id);
			if (bookmark == null) {
				result = super.onContextItemSelected(item);
			} else {
				switch (item.getItemId()) {
					case MENU_OPEN:
						open(bookmark);
						result = true;
						break;
					case MENU_OPEN_IN_NEW_WINDOW:
						open(bookmark, true);
						result = true;
						break;
					case MENU_EDIT:
						edit(bookmark);
						result = true;
						break;
					case MENU_DELETE:
						delete(bookmark);
						result = true;
						break;
					default:
						result = super.onContextItemSelected(item);
				}
			}
		}
		return result;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Clicking the current-page row adds it as a bookmark rather than opening it.
		if (id == ID_CURRENT_PAGE) {
			addCurrentPage();
		} else {
			Bookmark bookmark = bookmarkWithListId(id);
			if (bookmark != null) {
				open(bookmark);
			}
		}
	}

	// endregion

	protected Bookmark bookmarkWithListId(long id) {
		Bookmark bookmark;
		BookmarkStore store = getBookmarkStore();
		// List ids equal store indexes. So -1, and any id at or past count (such as 5 in a store
		// of 5), gives null instead of an out-of-range lookup.
		if (id < 0 || id >= store.count()) {
			bookmark = null;
		} else {
			bookmark = store.getBookmark((int) id);
		}
		return bookmark;
	}

	protected View createEditorView() {
		int id = getResourceId("editor", "layout");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(id, null);
	}

	/**
	 * Looks the fields up by id on every access, so a missing field gives null text and the
	 * setters do nothing instead of throwing.
	 */
	public static class EditorViewWrapper {

		private View view;
		private int nameFieldId;
		private int locationFieldId;

		public EditorViewWrapper(View view, int nameFieldId, int locationFieldId) {
			this.view = view;
			this.nameFieldId = nameFieldId;
			this.locationFieldId = locationFieldId;
		}

		public View getView() {
			return this.view;
		}

		protected EditText getNameField() {
			return (EditText) view.findViewById(nameFieldId);
		}

		protected EditText getLocationField() {
			return (EditText) view.findViewById(locationFieldId);
		}

		public EditorViewWrapper setName(String value) {
			EditText editor;
			editor = getNameField();
			if (editor != null) {
				editor.setText(value);
			}
			return this;
		}

		public EditorViewWrapper setLocation(String value) {
			EditText editor;
			editor = getLocationField();
			if (editor != null) {
				editor.setText(value);
			}
			return this;
		}

		public String getNameText() {
			EditText edit = getNameField();
			return edit == null ? null : edit.getText().toString();
		}

		public String getLocationText() {
			EditText edit = getLocationField();
			return edit == null ? null : edit.getText().toString();
		}

	}

	protected EditorViewWrapper createEditorViewWrapper() {
		// The editor layout needs bookmarks_editor_name and bookmarks_editor_location for the
		// typed values to be read back.
		return new EditorViewWrapper(createEditorView(),
				getResourceId("editor_name", "id"),
				getResourceId("editor_location", "id"));
	}

	interface SaveCallback {

		public void onSave(String name, String location);

	}

	/**
	 * The callback gets the field texts only on OK; Cancel closes the dialog without calling it.
	 * Values are passed on as typed, with no check for empty or null.
	 */
	protected void launchBookmarkEditor(String title, String name,
			String location, final SaveCallback callback) {
		final EditorViewWrapper editor = createEditorViewWrapper()
				.setName(name).setLocation(location);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getString("ok", "OK"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSave(editor.getNameText(),
								editor.getLocationText());
					}
				}).setNegativeButton(getString("cancel", "Cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setTitle(title).setView(editor.getView());
		builder.show();
	}

	/**
	 * Refreshes only when the changed bookmark's row is on screen. Its store index is shifted by
	 * one when the current-page row leads, and getItemId turns that position back into the id
	 * stored as the view tag; for example, index 2 becomes position 3 and then id 2. Rows off
	 * screen are rebound by getView when they scroll in.
	 */
	protected void bookmarkStoreDidChange(Bookmark bookmark) {
		BookmarkStore store = getBookmarkStore();
		int index = store.indexOf(bookmark);
		if (index >= 0) {
			if (hasCurrentPage()) {
				++index;
			}
			View view = getListView().findViewWithTag(
					getListAdapter().getItemId(index));
			if (view != null) {
				// rebinding shows the edited title and url
				bookmarkStoreDidChange();
			}
		}
	}

	/**
	 * Recomputes the row count, including the current-page row, and rebinds every visible row.
	 */
	protected void bookmarkStoreDidChange() {
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Pre-fills the editor with the current page's title and URL. On OK it appends a bookmark to
	 * the store and refreshes the list.
	 */
	protected void addCurrentPage() {
		launchBookmarkEditor(getNewBookmarkTitle(), getCurrentPageTitle(),
				getCurrentPageUrl(), new SaveCallback() {
					@Override
					public void onSave(String name, String location) {
						BookmarkStore store = getBookmarkStore();
						store.addBookmark(name, location);
						bookmarkStoreDidChange();
					}
		});
	}

	/**
	 * A boolean extra in the result intent; it is true only from the open-in-new-window menu item.
	 */
	public static final String EXTRA_OPEN_IN_NEW_WINDOW = "EXTRA_OPEN_IN_NEW_WINDOW";

	protected void open(Bookmark bookmark) {
		open(bookmark, false);
	}

	/**
	 * Returns the bookmark to the caller through setResult and ends the activity. The URL is
	 * parsed as given.
	 */
	protected void open(Bookmark bookmark, boolean openInNewWindow) {
		Intent intent = new Intent();
		intent.setData(Uri.parse(bookmark.getUrl()));
		intent.putExtra(EXTRA_OPEN_IN_NEW_WINDOW, openInNewWindow);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Unlike add, the refresh goes through the bookmark-aware overload, which does nothing when
	 * the row is off screen.
	 */
	protected void edit(final Bookmark bookmark) {
		launchBookmarkEditor(getString("edit_dialog_title", "Edit bookmark"),
				bookmark.getTitle(), bookmark.getUrl(), new SaveCallback() {
					@Override
					public void onSave(String name, String location) {
						BookmarkStore store = getBookmarkStore();
						store.updateBookmark(bookmark, name, location);
						bookmarkStoreDidChange(bookmark);
					}
		});
	}

	protected void delete(final Bookmark bookmark) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Removal happens only after OK, and the whole list is then refreshed because every later
		// row moves up. The title fills a single %s in the message format, which a
		// bookmarks_delete_dialog_message_fmt string can replace.
		builder.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString("ok", "OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getBookmarkStore().removeBookmark(bookmark);
								bookmarkStoreDidChange();
							}
						}).setNegativeButton(getString("cancel", "Cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setTitle(getString("delete_dialog_title", "Delete"))
				.setMessage(
						String.format(
								getString("delete_dialog_message_fmt",
										"Bookmark \"%s\" will be deleted."),
								bookmark.getTitle()));
		builder.show();
	}

	/**
	 * Maps list positions to store indexes, shifted by one when the current page leads the list.
	 */
	public class BookmarkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = getBookmarkStore().count();
			if (hasCurrentPage()) {
				// For example, 4 bookmarks with a current page give 5 rows.
				++count;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return itemAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Position 0 gets id -1 when the current page is shown; otherwise the id equals the
			// position. Either way the id of a bookmark row is its store index.
			long itemId;
			if (hasCurrentPage()) {
				itemId = position - 1;
			} else {
				itemId = position;
			}
			return itemId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TwoLineListItem view;
			view = (TwoLineListItem) convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (TwoLineListItem) inflater.inflate(
						android.R.layout.simple_list_item_2, null);
				view.getText1().setEllipsize(TruncateAt.END);
				view.getText1().setSingleLine(true);
				view.getText2().setEllipsize(TruncateAt.END);
				view.getText2().setSingleLine(true);
			}
			Entry item = itemAt(position);
			// The tag lets bookmarkStoreDidChange(Bookmark) find a row's view by its id.
			view.setTag(Long.valueOf(getItemId(position)));
			view.getText1().setText(item.getTitle());
			view.getText2().setText(item.getUrl());
			return view;
		}

		/**
		 * Builds a new entry on each call. Row 0, when the current page is shown, pairs the
		 * add-bookmark title with the current URL, not the page's own title.
		 */
		private Entry itemAt(int position) {
			int nativePosition = position;
			if (hasCurrentPage()) {
				if (position == 0) {
					return new BookmarkEntry(getNewBookmarkTitle(),
							getCurrentPageUrl());
				} else {
					--nativePosition;
				}
			}
			Bookmark bookmark = getBookmarkStore().getBookmark(nativePosition);
			return new BookmarkEntry(bookmark.getTitle(), bookmark.getUrl());
		}

	}

}
