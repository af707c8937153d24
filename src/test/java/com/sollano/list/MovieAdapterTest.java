package com.sollano.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.app.ui.res.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieAdapterTest {

	@Test
	public void adRowsSitAmongMoviesAndStayEmptyWithoutAFill() {
		Context context = RuntimeEnvironment.getApplication();
		ImageLoader images = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
			@Override public android.graphics.Bitmap getBitmap(String url) { return null; }
			@Override public void putBitmap(String url, android.graphics.Bitmap bitmap) { }
		});
		List<Movie> movies = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			Movie m = new Movie();
			m.title = "Movie " + i;
			m.url = "http://v.example/" + i;
			movies.add(m);
		}
		MovieAdapter adapter = new MovieAdapter(context, "property", images);
		adapter.setMovies(movies);
		// ads after 5 movies, then after every 6
		assertEquals(14, adapter.getCount());
		assertEquals("http://v.example/5", adapter.getMovieUrl(6));
		View movieRow = adapter.getView(0, null, new FrameLayout(context));
		assertEquals("Movie 0", ((TextView) movieRow.findViewById(AppResources.ViewIds.title)).getText().toString());

		View adRow = adapter.getView(5, null, new FrameLayout(context));
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, adRow.findViewById(AppResources.ViewIds.sponsored).getVisibility());
		assertNull(adapter.getAdUrl(5));

		MovieAdapter noAds = new MovieAdapter(context, "", images);
		noAds.setMovies(movies);
		assertEquals(12, noAds.getCount());
	}
}
