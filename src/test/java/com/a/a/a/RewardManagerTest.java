package com.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Looper;

import com.app.ui.res.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardManagerTest {

	/** An activity whose AdColony app and zone ids are set, as an app with an AdColony account has them. */
	public static class ConfiguredActivity extends Activity {
		private Resources resources;

		@Override
		public Resources getResources() {
			// Built once and cached, so every caller sees the same overrides.
			if (resources == null) {
				final Resources base = super.getResources();
				// Only getString(int) is overridden. All other lookups, including the formatted
				// getString overload, return base values.
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String getString(int id) {
						if (id == AppResources.StringIds.adcolony_app_id) return "app-id";
						if (id == AppResources.StringIds.adcolony_zone_id) return "zone-id";
						return base.getString(id);
					}
				};
			}
			return resources;
		}
	}

	@Test
	public void rewardedVideoWithoutFillEndsInTheNoFillDialog() {
		Activity activity = Robolectric.buildActivity(ConfiguredActivity.class).setup().get();
		AdColonyHelper.configure(activity, null);
		RewardManager.create2(null).showRewardAd(activity);
		// Lets the ad request's outcome reach the main thread and show its dialog. The message
		// expected is the pts_ad_exhaused string.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(AppResources.StringIds.pts_ad_exhaused), shadowOf(dialog).getMessage().toString());
	}
}
