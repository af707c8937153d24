package com.b.a.a.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.app.ui.res.AppResources;
import com.drasator.core.lifecycle.ActivityHub;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MopubBannerAdTest {

	@Test
	public void hubPutsOneBannerInTheHostContainerAndRestartDropsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		container.setId(AppResources.ViewIds.adViewContainer);
		activity.setContentView(container);
		ActivityHub hub = ActivityHub.getInstance();
		hub.setActivityListener(new MopubBannerAd("banner-unit", AppResources.ViewIds.adViewContainer));

		hub.onActivityResumed(activity);
		hub.onActivityResumed(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof MoPubView);

		hub.onActivityStarted(activity);
		assertEquals(0, container.getChildCount());
		hub.setActivityListener(new ActivityHub.NoOpListener());
	}
}
