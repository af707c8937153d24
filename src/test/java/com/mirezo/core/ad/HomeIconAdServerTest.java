package com.mirezo.core.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class HomeIconAdServerTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void adPageOfTheAppIdLoadsWithItsIcons() throws Exception {
        AdView view = new AdView(RuntimeEnvironment.getApplication(), "home1", server.host()) {
            protected String getNameSpace() { return "http://d.rainy.to/apk/res/homeiconad"; }
        };
        view.load();
        String url = shadowOf(view.getWebView()).getLastLoadedUrl();
        InputStream in = new URL(url).openStream();
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page, page.contains("<a href=\"market://details?id=app.example.memopad\">"
                + "<img src=\"/ad/img/icon2.png\""));
    }
}
