package com.app.core.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
	final List<String> calls = new ArrayList<>();

	class Helper extends ShareHelper {
		@Override
		protected String buildShareText(ShareTarget target, Bundle extras) {
			return "look";
		}

		@Override
		protected boolean tryStartIntent(ShareTarget target, Intent intent) {
			calls.add(target + " " + intent.getAction());
			// Every direct start fails, so the helper falls back: Facebook then opens its sharer
			// URI, Others has no fallback.
			return false;
		}

		@Override
		protected void openShareUri(ShareTarget target, Uri uri) {
			calls.add(target + " " + uri);
		}
	}

	@Test
	public void dialogRowsFollowInstalledAppsAndRunTheirTargets() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		// Only WhatsApp is installed; the Twitter and Facebook rows still appear without their
		// apps.
		shadowOf(activity.getPackageManager()).installPackage(whatsApp);
		// this app is the only one that takes ACTION_SEND
		ResolveInfo self = new ResolveInfo();
		self.activityInfo = new ActivityInfo();
		self.activityInfo.packageName = activity.getPackageName();
		self.activityInfo.name = "Self";
		// The intent must carry the same type and text ("look") that the helper sends for the
		// match to apply.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look"), self);

		AlertDialog dialog = new Helper().createShareDialog(activity);
		dialog.show();
		ListView list = dialog.getListView();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
		assertEquals("[WhatsApp, Twitter, Facebook, Other app]", rows.toString());

		// Position 2 is Facebook, position 3 is "Other app".
		shadowOf(list).performItemClick(2);
		shadowOf(list).performItemClick(3);
		ShadowLooper.idleMainLooper();
		// The sharer URL carries the share text as u after the failed SEND attempt; Others records
		// only its SEND attempt.
		assertEquals("[FacebookSharer android.intent.action.SEND, FacebookSharer http://www.facebook.com/sharer/sharer.php?u=look,"
				+ " Others android.intent.action.SEND]", calls.toString());
	}
}
