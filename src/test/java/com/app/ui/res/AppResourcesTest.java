package com.app.ui.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

	@Test
	public void holderIdsInflateLayoutsAndReadStringsAndPinnedIdsResolve() {
		Context context = RuntimeEnvironment.getApplication();
		View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.open_url, null);
		assertTrue(view.findViewById(AppResources.ViewIds.url) instanceof EditText);
		assertEquals("URL", context.getString(AppResources.StringIds.open_url_label_location));
		// An id from common.push.R resolves to the same entry in the app's resources.
		assertEquals("activity_push_dialog", context.getResources().getResourceEntryName(common.push.R.layout.activity_push_dialog));
		// The layout's id is pinned. The test fails if resource assignment gives it any other
		// value.
		assertEquals(0x7f030019, context.getResources().getIdentifier("activity_push_dialog", "layout", context.getPackageName()));
	}
}
