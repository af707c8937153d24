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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class HomeIconAdViewTest {

	@Rule
	public LocalServerRule server = new LocalServerRule();

	@Test
	public void viewFromLayoutLoadsAdPageShowsWhenFinishedAndOpensOutsideLinks() throws Exception {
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

		// the page the WebView would load, from the layout's host setting through the test's server
		InputStream in = new URL(page.toString()).openConnection(new Proxy(Proxy.Type.HTTP,
				new InetSocketAddress("127.0.0.1", server.server().getPort()))).getInputStream();
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(html, html.contains("<a href=\"market://details?id=app.example.memopad\">"));

		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, page.toString());
		assertEquals(View.VISIBLE, view.getVisibility());
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://" + page.getAuthority() + "/ad/next"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=app.example.memopad"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=app.example.memopad", opened.getDataString());
		assertEquals(Arrays.asList("loaded", "clicked"), events);
	}
}
