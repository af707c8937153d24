package com.b.a.a.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.b.a.a.flow.EvaluationCore;
import com.drasator.framework.core.interstitial.NoOpProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppEvaluationTest {

	@Test
	public void ratingDialogShowsAndNeverIsRemembered() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> events = new ArrayList<>();
		AppEvaluation.PromptHost host = new AppEvaluation.PromptHost() {
			@Override public void onPrompt() { events.add("rate"); }
			@Override public void onDismiss() { events.add("dismissed"); }
			@Override public Activity getHostActivity() { return activity; }
			@Override public EvaluationCore.RatingPrompt getRatingPrompt() { return EvaluationCore.RatingPrompt.AppEvaluation; }
			// No feedback prompt, so only the rating dialog can show.
			@Override public EvaluationCore.FeedbackPrompt getFeedbackPrompt() { return null; }
		};
		AppEvaluation evaluation = new AppEvaluation(new NoOpProvider(), host);
		// Ready before start; the "never" answer below turns that off.
		assertTrue(evaluation.isReady());
		evaluation.start();
		assertTrue(evaluation.isActive());

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(AppResources.Ids.appeval_message), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(AppResources.Ids.appeval_never), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The "never" button only dismisses; onPrompt is not called.
		assertEquals(Collections.singletonList("dismissed"), events);
		// A new instance is disabled too, so the choice outlives the object that recorded it.
		assertTrue(new AppEvaluation(new NoOpProvider(), host).isDisabled());
		assertFalse(evaluation.isReady());
	}
}
