package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieSyncManager;
import android.widget.ListView;

import com.a.a.ads.LoggerFactory;
import com.app.ui.res.AppResources.ViewIds;
import com.sollano.list.MovieListScreen;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class TopMovieListTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    /**
     * startUnlocked sets these JVM-wide properties; clearing them after each test keeps them from
     * reaching other tests.
     */
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    private static ListView movieList(MainActivity main) {
        return main.findViewById(ViewIds.fragment_movie_list).findViewById(ViewIds.listview);
    }

    /** Unlocked the way the tests unlock it, the top screen starts. */
    private MainActivity startUnlocked() {
        // movielist_datasource_host and mediator_host name 127.0.0.1:18473; the JVM's proxy takes them to this test's server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.server().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        LoggerFactory.createLogger(RuntimeEnvironment.getApplication()).setFlag(true);
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The page that the started activity would show, as the server answers it. */
    private static String pageOf(MainActivity main, int button) throws Exception {
        // A click on a hidden view would still run its listener, so visibility is checked first.
        assertTrue(main.findViewById(button).isShown());
        main.findViewById(button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // openStream honours the proxy properties, so the page comes from this test's server.
        InputStream in = new URL(started.getData().toString()).openStream();
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return html;
    }

    @Test
    public void unlockedTopScreenOpensTheAboutAndMoreAppsPages() throws Exception {
        MainActivity main = startUnlocked();
        assertTrue(pageOf(main, ViewIds.menu_icon_about).contains("<h1>About</h1>"));
        assertTrue(pageOf(main, ViewIds.menu_icon_moreapps).contains("<h1>More apps</h1>"));
    }

    @Test
    public void unlockedTopScreenListsMoviesOpensOneAndShowsAllNew() throws Exception {
        MainActivity main = startUnlocked();

        ListView list = movieList(main);
        // The list fills asynchronously from the server. The wait ends once an adapter is set.
        LocalServerRule.await(() -> movieList(main).getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        // Position 1 is the second movie; its page is the one loaded below.
        list.performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer) instanceof MainFragment);
        assertEquals("http://www.dailymotion.com/video/x7demo1", shadowOf(main.getWebView()).getLastLoadedUrl());

        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Looked up again after going back, rather than reusing the list from before the fragment
        // change.
        list = movieList(main);
        // Row 2 is built straight from the adapter and its "show all" view is clicked; it is not
        // attached to the list.
        list.getAdapter().getView(2, null, list).findViewById(ViewIds.show_all).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer) instanceof MovieListScreen);
    }
}
