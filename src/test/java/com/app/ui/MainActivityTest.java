package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.ui.res.AppResources.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void openTopScreen() {
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private android.support.v4.app.Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    private String startedBy(int viewId) {
        main.findViewById(viewId).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void searchOpensTheResultPageInTheBrowserAndTheUrlDialogRefusesAnEmptyUrl() {
        ((EditText) main.findViewById(ViewIds.searchText)).setText("cats");
        main.findViewById(ViewIds.button_search).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current() instanceof MainFragment);
        String page = shadowOf(main.getWebView()).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://www.google.com/search?") && page.contains("q=cats"));

        current().onOptionsItemSelected(new RoboMenuItem(9));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(ViewIds.url)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(page, shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void titleBarAndTopButtonsOpenTheirScreens() {
        assertEquals(DownloadActivity.class.getName(), startedBy(ViewIds.titlebarHistory));
        assertEquals("app.playlist.activity.PlaylistActivity", startedBy(ViewIds.playlist));
        assertEquals("app.SlideShowActivity", startedBy(ViewIds.slideShow));
        assertEquals("app.VideoImportActivity", startedBy(ViewIds.videosOnDevice));
        // The title bar keeps settings behind the licence; the browser menu opens them.
        assertFalse(main.findViewById(ViewIds.titlebarSettings).isShown());

        main.search(null);
        ShadowLooper.idleMainLooper();
        assertEquals(BookmarkActivity.class.getName(), startedBy(ViewIds.titlebarBookmarks));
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
        assertFalse(main.isFinishing());
    }
}
