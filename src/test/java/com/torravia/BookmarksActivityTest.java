package com.torravia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TwoLineListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

	public static class Host extends BookmarksActivity {
		BookmarkStore2 store;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(app.browser.R.layout.bookmarks);
			store = new BookmarkStore2(this);
			try {
				store.open();
			} catch (BookmarkStoreException e) {
				throw new AssertionError(e);
			}
			init();
		}

		@Override
		protected BookmarkStore getBookmarkStore() {
			return store;
		}

		@Override
		protected String getCurrentPageTitle() {
			return "Cats";
		}

		@Override
		protected String getCurrentPageUrl() {
			return "http://example.com/cats";
		}
	}

	private static void save(String name, String location) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (name != null) {
			((EditText) dialog.findViewById(app.browser.R.id.bookmarks_editor_name)).setText(name);
			((EditText) dialog.findViewById(app.browser.R.id.bookmarks_editor_location)).setText(location);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addEditDeleteAndOpenBookmarks() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
		// row 0 is "add current page"
		shadowOf(host.getListView()).performItemClick(0);
		save(null, null);
		assertEquals("Cats", host.store.getBookmark(0).getTitle());

		host.edit(host.store.getBookmark(0));
		save("Dogs", "http://example.com/dogs");
		TwoLineListItem row = (TwoLineListItem) host.getListView().getChildAt(1);
		assertEquals("Dogs", row.getText1().getText().toString());

		host.store.addBookmark("Birds", "http://example.com/birds");
		host.delete(host.store.getBookmark(0));
		save(null, null);
		assertEquals(1, host.store.count());

		host.store.close();
		BookmarkStore2 reopened = new BookmarkStore2(host);
		reopened.open();
		assertEquals("http://example.com/birds", reopened.getBookmark(0).getUrl());

		shadowOf(host.getListView()).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		assertEquals("http://example.com/birds", shadowOf(host).getResultIntent().getDataString());
	}
}
