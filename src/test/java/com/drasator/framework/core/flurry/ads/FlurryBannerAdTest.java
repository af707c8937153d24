package com.drasator.framework.core.flurry.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.app.ui.res.AppResources;
import com.drasator.framework.core.flurry.FlurrySessionManager;
import com.drasator.framework.core.interstitial.AdInstance;
import com.drasator.framework.core.interstitial.FlurryInterstitialProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlurryBannerAdTest {

	@Test
	public void bannerResumeStartsAndPauseEndsTheSessionAndInterstitialHearsNoFill() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The key is set before the banner resumes, since resume is what starts the session.
		FlurrySessionManager.getInstance().initApiKey("flurry-key");
		FlurryBannerAd banner = new FlurryBannerAd("app.banner", AppResources.ViewIds.adViewContainer);
		banner.onActivityResumed(activity);
		banner.onActivityPaused(activity);
		List<String> sessionLog = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			// Each message must contain " (": only the text before it is compared, and indexOf
			// returning -1 would make substring throw.
			sessionLog.add(item.msg.substring(0, item.msg.indexOf(" (")));
		}
		assertEquals(java.util.Arrays.asList("session started", "session ended"), sessionLog);

		final List<String> results = new ArrayList<>();
		AdInstance interstitial = new FlurryInterstitialProvider("app.interstitial").createInstance();
		// true means the request was accepted; its outcome arrives later through the callback.
		assertTrue(interstitial.loadAd(activity, new AdInstance.LoadCallback() {
			@Override public void onLoaded(AdInstance ad) { results.add("loaded"); }
			@Override public void onFailed(AdInstance ad) { results.add("failed"); }
		}));
		// The callback runs from main-looper work, so it is checked only after idling; with no
		// fill, onFailed is the only call.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.Collections.singletonList("failed"), results);
	}
}
