package com.b.a.a.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.b.a.a.adcache.AdManager;
import com.b.a.a.mopub.MoPubInterstitialProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitGuardTest {

	@Test
	public void backWithNoFilledAdAsksThenCancelStaysAndExitFinishes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExitGuard guard = ExitGuard.getInstance();
		// No ad fills here, so showExit falls back to the confirm dialog.
		AdManager.getExitController().loadExitAd(activity, "exit-key");
		guard.configure(activity, new ExitAdFactory(new MoPubInterstitialProvider("exit-unit")), new ExitGuard.AdFactory() {
			@Override
			public ExitAd create() {
				return new ExitAdAdapter(AdManager.getExitController());
			}
		});
		guard.loadAds();
		shadowOf(Looper.getMainLooper()).idle();

		guard.showExit(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.exitad_confirm_message), shadowOf(dialog).getMessage().toString());
		// The negative button keeps the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		guard.showExit(null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// ExitGuard is a single shared instance; its ads are released so they do not carry into
		// other tests.
		guard.releaseAds();
	}
}
