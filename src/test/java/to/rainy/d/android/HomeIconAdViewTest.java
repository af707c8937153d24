package to.rainy.d.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.ui.res.AppResources;
import com.mirezo.core.ad.AdListener2;
import com.mirezo.core.ad.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeIconAdViewTest {

	@Test
	public void viewFromLayoutLoadsAdPageShowsWhenFinishedAndOpensOutsideLinks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(AppResources.LayoutIds.top_wrapper);
		HomeIconAdView view = (HomeIconAdView) activity.findViewById(AppResources.ViewIds.home_icon_ad);
		final List<String> events = new ArrayList<>();
		view.setListener(new AdListener2() {
			@Override public void onAdLoaded(AdView v) { events.add("loaded"); }
			@Override public void onAdError(AdView v, String message) { events.add("error"); }
			@Override public void onAdClicked(AdView v) { events.add("clicked"); }
		});
		view.setVisibility(View.GONE);

		view.load();
		WebView webView = view.getWebView();
		Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		assertEquals("/ad", page.getPath());
		assertEquals(activity.getString(com.app.ui.res.R.string.home_icon_ad_app_id), page.getQueryParameter("id"));

		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, page.toString());
		assertEquals(View.VISIBLE, view.getVisibility());
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://" + page.getAuthority() + "/ad/next"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://shop.test/item"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://shop.test/item", opened.getDataString());
		assertEquals(Arrays.asList("loaded", "clicked"), events);
	}
}
