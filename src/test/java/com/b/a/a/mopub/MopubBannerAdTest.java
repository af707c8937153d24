package com.b.a.a.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.app.ui.res.AppResources;
import com.b.a.a.resources.BannerAdFactory;
import com.drasator.core.lifecycle.ActivityHub;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MopubBannerAdTest {

	@Test
	public void mopubBannerFromFactoryGoesOnceIntoTheHostContainerAndRestartDropsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		// The id must equal settings.containerId, or the banner has nowhere to go.
		container.setId(AppResources.ViewIds.adViewContainer);
		activity.setContentView(container);
		ActivityHub hub = ActivityHub.getInstance();
		BannerAdFactory.BannerAdSettings settings = new BannerAdFactory.BannerAdSettings();
		settings.mopubBannerId = "banner-unit";
		settings.flurryApiKey = "flurry-key";
		settings.containerId = AppResources.ViewIds.adViewContainer;
		hub.setActivityListener(BannerAdFactory.createBanner(activity, settings));

		// Resumed twice: the banner must still be added only once.
		hub.onActivityResumed(activity);
		hub.onActivityResumed(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof MoPubView);

		// A start after the resume removes the banner from the container.
		hub.onActivityStarted(activity);
		assertEquals(0, container.getChildCount());
		// ActivityHub is a shared instance; resetting its listener keeps this banner away from
		// other tests.
		hub.setActivityListener(new ActivityHub.NoOpListener());
	}
}
