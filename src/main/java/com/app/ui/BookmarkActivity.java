/*
 * Bookmark screen built on BookmarksActivity, supplying the bookmark store and the current page's
 * title and URL through the three overridden getters. The store is shared through ClipApplication.
 * onStart reuses the stored one, or on first use creates one, seeds three default entries,
 * registers it with the application, opens it and adds the featured bookmarks. A preferences flag
 * records that the featured bookmarks were added. handleIntent reads the page extras on create and
 * on each new intent, and every lifecycle callback reports a numbered action to ActivityHooks.
 */
package com.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.a.a.a.AdColonyHelper;
import com.app.ui.res.AppResources;
import com.torravia.BookmarkStore;
import com.torravia.BookmarkStore2;
import com.torravia.BookmarkStoreException;
import com.torravia.BookmarksActivity;

public class BookmarkActivity extends BookmarksActivity {
    /**
     * Intent extra keys read by handleIntent. Both values must be non-empty before either one is
     * used.
     */
    static final String EXTRA_CURRENT_PAGE_TITLE = "CURRENT_PAGE_TITLE";
    static final String EXTRA_CURRENT_PAGE_URL = "CURRENT_PAGE_URL";

    private BookmarkStore bookmarkStore;
    private String currentPageTitle;
    private String currentPageUrl;

    private ClipApplication getSgApplication() {
        return (ClipApplication) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // Android requires window features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.bookmarks);
        // Reports action code 1 to the hook listener. The other lifecycle callbacks report codes 2
        // to 6 in the same way.
        ActivityHooks.getListener().onActivityAction(this, 1);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only re-reads the extras. getIntent still returns the first intent, because setIntent is
        // not called here.
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHooks.getListener().onActivityAction(this, 2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.create((Context) this).startSession(this);
        // The store lives on the application, so it outlasts this activity. A new one is built
        // only when none has been stored yet.
        bookmarkStore = getSgApplication().getBookmarkStore();
        if (bookmarkStore == null) {
            bookmarkStore = new BookmarkStore2(this);
            // The three default entries are imported before the store is opened.
            bookmarkStore.importAll(
                    new String[]{"Google", "Google Images", "Portable Document Format - Wikipedia, the free encyclopedia"},
                    new String[]{"http://www.google.com", "http://www.google.com/m?site=images", "http://en.wikipedia.org/wiki/Portable_Document_Format"}
            );
            getSgApplication().setBookmarkStore(bookmarkStore);
            // A failure to open is only logged. Execution still goes on to add the featured
            // bookmarks and call init.
            try {
                bookmarkStore.open();
            } catch (BookmarkStoreException e) {
                Log.w(ClipApplication.TAG, e);
            }
            addFeaturedBookmarks();
        }
        init();
        ActivityHooks.getListener().onActivityAction(this, 3);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.create((Context) this).stopSession(this);
        // Closes the shared store on every stop. onStart opens only a store it has just created,
        // so a reused store is not reopened there.
        if (bookmarkStore != null) {
            try {
                bookmarkStore.close();
            } catch (BookmarkStoreException e) {
                Log.w(ClipApplication.TAG, e);
            }
        }
        ActivityHooks.getListener().onActivityAction(this, 4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHooks.getListener().onActivityAction(this, 5);
        AdColonyHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityHooks.getListener().onActivityAction(this, 6);
        AdColonyHelper.onPause(this);
    }

    public void onCancelButtonPressed(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            String title = intent.getStringExtra(EXTRA_CURRENT_PAGE_TITLE);
            String url = intent.getStringExtra(EXTRA_CURRENT_PAGE_URL);
            // A missing or empty title or URL clears both fields, so the base class sees either a
            // full pair or none. For example, title "News" with URL "" leaves both null. A null
            // intent leaves the fields as they were.
            if (title == null || url == null ||
                    "".equals(title) || "".equals(url)) {
                currentPageTitle = null;
                currentPageUrl = null;
            } else {
                currentPageTitle = title;
                currentPageUrl = url;
            }
        }
    }

    @Override
    protected BookmarkStore getBookmarkStore() {
        return bookmarkStore;
    }

    @Override
    protected String getCurrentPageTitle() {
        return currentPageTitle;
    }

    @Override
    protected String getCurrentPageUrl() {
        return currentPageUrl;
    }

    private void addFeaturedBookmarks() {
        SharedPreferences preferences = ((ClipApplication)getApplication()).getPreferences();
        // Once the flag is set, later calls return at once.
        if (preferences.getBoolean("bookmarks.didAddFeaturedBookmarks", false)) return;
        if (bookmarkStore == null) return;
        TypedArray titleArray = getResources().obtainTypedArray(AppResources.ArrayIds.featured_bookmark_titles);
        TypedArray urlArray = getResources().obtainTypedArray(AppResources.ArrayIds.featured_bookmark_urls);
        // The loop length comes from the titles array, and the URL array is read at the same
        // indexes.
        final int length = titleArray.length();
        for (int i = 0; i < length; ++i) {
            bookmarkStore.addBookmark(titleArray.getString(i), urlArray.getString(i));
        }
        // The flag is written only after close succeeds. If close throws, the flag stays false and
        // the next call adds the bookmarks again.
        try {
            bookmarkStore.close();
            preferences.edit().putBoolean("bookmarks.didAddFeaturedBookmarks", true).commit();
        } catch (BookmarkStoreException e) {
            Log.w(ClipApplication.TAG, e);
        }
    }
}
