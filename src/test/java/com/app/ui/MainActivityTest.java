package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ui.res.AppResources.StringIds;
import com.app.ui.res.AppResources.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void openTopScreen() {
        // CookieSyncManager.getInstance() throws until createInstance has run, so the instance is
        // made before any activity is built.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private android.support.v4.app.Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    private String startedBy(int viewId) {
        main.findViewById(viewId).performClick();
        // getNextStartedActivity removes the intent it returns. Each call sees only the start
        // caused by its own click, and it returns null if nothing was started.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** Presses the MENU key on the screen and returns the list of the options panel it opens. */
    private ListView pressMenu() {
        // The menu key is sent as a full press, down then up, as the window gets it from a real
        // key.
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The options panel is added as a new window, so it is the last view the window manager
        // holds.
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
        View panel = windows.getViews().get(windows.getViews().size() - 1);
        // If no panel opened, the last view is the activity's own decor view. This makes that case
        // fail here rather than in the cast below.
        assertTrue(panel != main.getWindow().getDecorView());
        return (ListView) ((ViewGroup) panel).getChildAt(0);
    }

    private void goToUrl(String typed) {
        ListView menu = pressMenu();
        // Six entries are expected. A changed menu fails here instead of silently missing the
        // item.
        assertEquals(6, menu.getCount());
        for (int i = 0; i < menu.getCount(); i++) {
            // The item is matched by its title, not its position, so reordering the menu does not
            // break this.
            if (main.getString(StringIds.menu_item_goto).equals(((MenuItem) menu.getItemAtPosition(i)).getTitle().toString())) {
                menu.performItemClick(null, i, 0);
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(ViewIds.url)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the load posted by the dialog run before the caller reads the last loaded URL.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchOpensTheResultPageAndTheMenuKeyOpensGoToUrlEachTime() {
        ((EditText) main.findViewById(ViewIds.searchText)).setText("cats");
        main.findViewById(ViewIds.button_search).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current() instanceof MainFragment);
        String page = shadowOf(main.getWebView()).getLastLoadedUrl();
        // The URL is passed as the failure message, so a mismatch shows what was loaded.
        assertTrue(page, page.startsWith("http://www.google.com/search?") && page.contains("q=cats"));

        goToUrl("http://example.com/videos");
        assertEquals("http://example.com/videos", shadowOf(main.getWebView()).getLastLoadedUrl());
        // A non-http address is not loaded: the last loaded URL stays the previous one.
        goToUrl("ftp://example.com/videos");
        assertEquals("http://example.com/videos", shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void titleBarAndTopButtonsOpenTheirScreens() {
        assertEquals(DownloadActivity.class.getName(), startedBy(ViewIds.titlebarHistory));
        assertEquals("app.playlist.activity.PlaylistActivity", startedBy(ViewIds.playlist));
        assertEquals("app.SlideShowActivity", startedBy(ViewIds.slideShow));
        assertEquals("app.VideoImportActivity", startedBy(ViewIds.videosOnDevice));
        // The title bar keeps settings behind the licence; the browser menu opens them.
        assertFalse(main.findViewById(ViewIds.titlebarSettings).isShown());

        // The search switches to the browser fragment, which owns the bookmarks button and the
        // menu item used below.
        main.search(null);
        ShadowLooper.idleMainLooper();
        assertEquals(BookmarkActivity.class.getName(), startedBy(ViewIds.titlebarBookmarks));
        // Item id 5 in the browser fragment's menu starts the settings screen.
        current().onOptionsItemSelected(new RoboMenuItem(5));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareOffersTwitterFacebookAndOtherApps() {
        main.findViewById(ViewIds.titlebarShare).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(3, dialog.getListView().getAdapter().getCount());
    }

    @Test
    public void backOnTheTopScreenAsksBeforeLeaving() {
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(com.b.a.a.exit.R.string.exitad_confirm_message),
                shadowOf(dialog).getMessage().toString());
        // The dialog only asks; the activity is not finishing until an answer is given.
        assertFalse(main.isFinishing());
    }
}
