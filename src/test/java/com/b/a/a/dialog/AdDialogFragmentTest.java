package com.b.a.a.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdDialogFragmentTest {

	/**
	 * The activity is both the delegate host and the delegate, so one object records every
	 * callback.
	 */
	public static class HostActivity extends FragmentActivity
			implements AdDialogFragment.DelegateHost, AdDialogFragment.DialogDelegate {
		final List<String> events = new ArrayList<>();
		View adView;

		@Override public AdDialogFragment.DialogDelegate getDelegate(AdDialogFragment that) { return this; }
		/**
		 * The created view is kept so the test can check which container it was put into.
		 */
		@Override public View createView(AdDialogFragment that) { return adView = new View(this); }
		@Override public AdDialogFragment.AdContent getContent(AdDialogFragment that) { return content; }
		@Override public void onButtonPressed(AdDialogFragment that, int which) { events.add("pressed " + which); }
		@Override public void onDismissed(AdDialogFragment that) { events.add("dismissed"); }
		/**
		 * One action only, so the secondary button is expected to be hidden.
		 */
		final AdDialogFragment.AdContent content = new AdDialogFragment.AdContent() {
			@Override public int getActionsLayoutId() { return DialogResources.LayoutIds.dialog_ad__actions_above; }
			@Override public int getContentLayoutId() { return com.app.ui.res.R.layout.dialog_ad__content_default; }
			@Override public CharSequence getTitle() { return "Before playback"; }
			@Override public CharSequence getActionLabel(int index) { return "Play"; }
			@Override public int getActionCount() { return 1; }
		};
	}

	@Test
	public void dialogShowsAdAndPlayButtonThenReportsPrimaryPressed() {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		AdDialogFragment fragment = AdDialogFragment.newInstance();
		fragment.show(activity.getSupportFragmentManager(), "ad");
		// show() commits the fragment transaction asynchronously; idling makes the dialog exist.
		shadowOf(Looper.getMainLooper()).idle();

		Dialog dialog = fragment.getDialog();
		assertEquals("Before playback", ((TextView) dialog.findViewById(DialogResources.ViewIds.dialog_ad__title)).getText().toString());
		assertEquals(dialog.findViewById(DialogResources.ViewIds.dialog_ad__adview_container), activity.adView.getParent());
		Button play = (Button) dialog.findViewById(DialogResources.ViewIds.dialog_ad__button_primary);
		assertEquals(View.GONE, dialog.findViewById(DialogResources.ViewIds.dialog_ad__button_secondary).getVisibility());
		assertEquals("Play", play.getText().toString());

		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dismissal is reported before the button press.
		assertEquals(Arrays.asList("dismissed", "pressed 0"), activity.events);

		// Back closes it too: reported as dismissed (so the ad is released), no button pressed
		AdDialogFragment again = AdDialogFragment.newInstance();
		// The tag "ad" can be reused, since the first dialog is already dismissed.
		again.show(activity.getSupportFragmentManager(), "ad");
		shadowOf(Looper.getMainLooper()).idle();
		// cancel() is the path that back takes.
		again.getDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("dismissed", "pressed 0", "dismissed"), activity.events);
	}
}
