package com.b.a.i.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareIntentsTest {

    @Test
    public void lineIsFoundOnlyWhenInstalledAndTweetsGoToTheTwitterApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LineIntents line = LineIntents.getInstance();
        // Robolectric's package manager starts empty, so detection fails until an activity
        // handling the "line" scheme is registered below.
        assertFalse(line.isLineInstalled(app));
        ComponentName lineApp = new ComponentName("jp.naver.line.android", "jp.naver.line.android.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("line");
        // The activity must be present before an intent filter can be attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(lineApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(lineApp, filter);
        assertTrue(line.isLineInstalled(app));
        // The message text is percent-encoded into the path, so the space in "see this" becomes
        // %20.
        assertEquals("line://msg/text/see%20this", line.createTextIntent(app, "see this").getDataString());

        TweetIntents tweets = TweetIntents.getInstance();
        Intent tweet = tweets.createIntent(app, new TweetIntents.TweetContentBuilder().text("see").url("http://a.b/").build());
        // Tweets name the target app by package rather than relying on a chooser.
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("http://a.b/", tweet.getData().getQueryParameter("url"));
    }
}
