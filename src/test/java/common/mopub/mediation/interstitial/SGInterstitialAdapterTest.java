package common.mopub.mediation.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.ui.res.AppResources;
import com.b.a.j.InterstitialDialog;
import com.media.core.ads.flip.AdProvider;
import com.media.core.ads.flip.loader.AdLoaderRegistry;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class SGInterstitialAdapterTest {
	@Rule
	public LocalServerRule server = new LocalServerRule();
	private final List<String> events = new ArrayList<>();
	private final AdLoaderRegistry.AdConfig appConfig = AdLoaderRegistry.getInstance().getConfig(AdProvider.FlipType.Backflip);

	@After
	public void restoreConfig() {
		AdLoaderRegistry.getInstance().setConfig(AdProvider.FlipType.Backflip, appConfig);
	}

	@Test
	public void backflipLoadsFromTheAppsAdHostShowsImageWithCloseIconAndTapOpensLink() throws Exception {
		// The Application pointed the Backflip config at flip_ad_host (127.0.0.1:18473). Its
		// DefaultHttpClient takes no JVM proxy, so the same config is moved to this test's server port.
		String host = RuntimeEnvironment.getApplication().getString(AppResources.StringIds.flip_ad_host);
		assertEquals("http://" + host + "/bfad/v1/get", appConfig.url);
		AdLoaderRegistry.AdConfig config = new AdLoaderRegistry.AdConfig(appConfig);
		config.url = Uri.parse(appConfig.url).buildUpon().encodedAuthority(server.host()).build().toString();
		AdLoaderRegistry.getInstance().setConfig(AdProvider.FlipType.Backflip, config);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		java.lang.reflect.Constructor<?> ctor = Class.forName("common.mopub.mediation.interstitial.SGInterstitialAdapter").getDeclaredConstructor();
		ctor.setAccessible(true);
		SGInterstitialAdapter adapter = (SGInterstitialAdapter) ctor.newInstance();
		adapter.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
			@Override public void onInterstitialLoaded() { events.add("loaded"); }
			@Override public void onInterstitialFailed(MoPubErrorCode errorCode) { events.add("failed " + errorCode); }
			@Override public void onInterstitialShown() { events.add("shown"); }
			@Override public void onLeaveApplication() { events.add("left"); }
			@Override public void onInterstitialDismissed() { events.add("dismissed"); }
		}, Collections.<String, Object>emptyMap(), Collections.singletonMap("type", "back"));
		LocalServerRule.await(() -> !events.isEmpty());
		assertEquals(Collections.singletonList("loaded"), events);

		adapter.showInterstitial();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewGroup frame = (ViewGroup) ((InterstitialDialog) ShadowDialog.getLatestDialog()).getContainer().getChildAt(0);
		ViewGroup overlay = (ViewGroup) frame.getChildAt(0);
		ImageView image = (ImageView) overlay.getChildAt(0);
		assertNotNull(image.getDrawable());
		assertNotNull(((ImageView) overlay.getChildAt(1)).getDrawable());

		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=app.example.photoframe", opened.getDataString());
		assertTrue(events.containsAll(java.util.Arrays.asList("shown", "left", "dismissed")));
	}
}
