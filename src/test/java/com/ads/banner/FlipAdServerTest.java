package com.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class FlipAdServerTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void interstitialAdCarriesTheListsLinkAndImage() throws Exception {
        final Object[] result = new Object[1];
        new HttpAdLoader(RuntimeEnvironment.getApplication(), "", new Bundle(),
                Uri.parse("http://" + server.host() + "/mfad/v1/get"))
                .load(new AdLoader.LoadListener() {
                    public void onAdLoaded(AdLoader.AdRequest request, Advertisement item) { result[0] = item; }
                    public void onAdFailed(AdLoader.AdRequest request, AdLoader.AdError error) { result[0] = error.getMessage(); }
                });
        LocalServerRule.await(() -> result[0] != null);
        Advertisement ad = (Advertisement) result[0];
        assertEquals("market://details?id=app.example.memopad", ad.getLink());
        assertEquals(320, ad.getImage().getIntrinsicWidth());
    }
}
