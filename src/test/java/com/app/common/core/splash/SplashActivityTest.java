package com.app.common.core.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drasator.framework.core.interstitial.AdInstance;
import com.drasator.framework.core.interstitial.AdProvider;
import com.ui.layout.LayoutBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * Static, so the count carries from the first launch to the second within the test.
	 */
	static int adRequests;

	public static class Main extends Activity {
	}

	public static class Splash extends SplashActivity {
		@Override
		protected LayoutBuilder setupSplashViewBuilder(LayoutBuilder layoutBuilder) {
			return layoutBuilder.setContext(this).setBackgroundResId(android.R.color.black);
		}

		@Override
		protected void unlockFeatures(Runnable finishCallback) {
			// Finishing at once keeps the splash from waiting on feature unlocking.
			finishCallback.run();
		}

		@Override
		protected AdProvider buildInterstitialAdFactory() {
			adRequests++;
			// With no ad provider the splash must still go on to the main screen.
			return null;
		}

		@Override
		protected Intent newIntentToStartMainActivity() {
			return new Intent(this, Main.class);
		}
	}

	private static Splash launch() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Nothing starts during setup; the main screen opens only after the main looper runs, for
		// up to 5 s.
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void firstLaunchShowsNoAdThenOpensMainScreen() {
		// The first launch never asks for an ad factory; the second asks exactly once.
		launch();
		assertEquals(0, adRequests);
		launch();
		assertEquals(1, adRequests);
	}
}
