package common.mopub.mediation.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.b.a.j.InterstitialDialog;
import com.media.core.ads.flip.AdProvider;
import com.media.core.ads.flip.loader.AdLoaderRegistry;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SGInterstitialAdapterTest {
	private HttpServer server;
	private final List<String> events = new ArrayList<>();

	@After
	public void stopServer() {
		server.stop(0);
		AdLoaderRegistry.getInstance().setConfig(AdProvider.FlipType.Backflip, new AdLoaderRegistry.AdConfig());
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Test
	public void backflipLoadsFromAdServerShowsImageWithCloseIconAndTapOpensLink() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/bfad/v1/get", e -> reply(e,
				("[{\"link\":\"http://promo.test/app\",\"img\":\"" + base + "/img.png\"}]").getBytes(StandardCharsets.UTF_8)));
		server.createContext("/img.png", e -> reply(e, png.toByteArray()));
		server.start();
		AdLoaderRegistry.AdConfig config = new AdLoaderRegistry.AdConfig();
		config.url = base + "/bfad/v1/get";
		AdLoaderRegistry.getInstance().setConfig(AdProvider.FlipType.Backflip, config);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		java.lang.reflect.Constructor<?> ctor = Class.forName("common.mopub.mediation.interstitial.SGInterstitialAdapter").getDeclaredConstructor();
		ctor.setAccessible(true);
		SGInterstitialAdapter adapter = (SGInterstitialAdapter) ctor.newInstance();
		adapter.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
			@Override public void onInterstitialLoaded() { events.add("loaded"); }
			@Override public void onInterstitialFailed(MoPubErrorCode errorCode) { events.add("failed " + errorCode); }
			@Override public void onInterstitialShown() { events.add("shown"); }
			@Override public void onLeaveApplication() { events.add("left"); }
			@Override public void onInterstitialDismissed() { events.add("dismissed"); }
		}, Collections.<String, Object>emptyMap(), Collections.singletonMap("type", "back"));
		for (int i = 0; i < 500 && events.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Collections.singletonList("loaded"), events);

		adapter.showInterstitial();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewGroup frame = (ViewGroup) ((InterstitialDialog) ShadowDialog.getLatestDialog()).getContainer().getChildAt(0);
		ViewGroup overlay = (ViewGroup) frame.getChildAt(0);
		ImageView image = (ImageView) overlay.getChildAt(0);
		assertNotNull(image.getDrawable());
		assertNotNull(((ImageView) overlay.getChildAt(1)).getDrawable());

		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://promo.test/app", opened.getDataString());
		assertTrue(events.containsAll(java.util.Arrays.asList("shown", "left", "dismissed")));
	}
}
