package com.sollano.list;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.app.ui.res.AppResources;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class MovieListFragmentTest {
	@Rule
	public LocalServerRule server = new LocalServerRule();

	/** Hosts both movie lists with one loader and image loader, as MainActivity does. */
	public static class Host extends AppCompatActivity implements MovieListFragment.DelegateFactory, EmbeddedMovieListFragment.Host {
		/**
		 * Static because Robolectric builds the activity itself; set it before buildActivity.
		 */
		static String host;
		MovieListLoader loader;
		ImageLoader images;

		/**
		 * Builds the loader on the first delegate request, so both fragments share one loader and
		 * one image loader.
		 */
		private void init() {
			if (loader == null) {
				loader = new MovieListLoader(this, Volley.newRequestQueue(this),
						() -> "http://" + host + "/vlist.php?package=app.browser&lang=en");
				// This cache never returns a bitmap, so every image request goes to the loader.
				images = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
					@Override public android.graphics.Bitmap getBitmap(String url) { return null; }
					@Override public void putBitmap(String url, android.graphics.Bitmap bitmap) { }
				});
			}
		}

		@Override
		public MovieListFragment.ListDelegate getDelegate(MovieListFragment fragment) {
			init();
			return new MovieListFragment.ListDelegate() {
				@Override public ImageLoader getImageLoader() { return images; }
				@Override public void openUrl(String url) { }
				@Override public MovieListLoader getLoader() { return loader; }
			};
		}

		@Override
		public EmbeddedMovieListFragment.Delegate getDelegate(EmbeddedMovieListFragment fragment) {
			init();
			return new EmbeddedMovieListFragment.Delegate() {
				@Override public MovieListLoader getLoader() { return loader; }
				@Override public void openMovieUrl(String url) { }
				@Override public ImageLoader getImageLoader() { return images; }
				@Override public void showAllNewMovies() { }
			};
		}
	}

	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// Starts after the header views; "|" stands for any row that is not a movie.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			sb.append(item instanceof MovieAdapter.Row ? ((MovieAdapter.Row) item).movie.title : "|").append(';');
		}
		return sb.toString();
	}

	@Test
	public void featuredNewAndPopularFromTheListServer() throws Exception {
		Host.host = server.host();
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		EmbeddedMovieListFragment top = new EmbeddedMovieListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, top).commitNow();
		final ListView topList = top.getView().findViewById(AppResources.ViewIds.listview);
		// Waits for the first fetch from the local list server.
		LocalServerRule.await(() -> topList.getAdapter() != null && topList.getAdapter().getCount() > 0);
		assertEquals("|;Harbour at dawn;|;Mountain trail timelapse;Harbour at dawn;", titles(topList));

		MovieListFragment segmented = MovieListFragment.newInstance();
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, segmented).commitNow();
		ListView list = segmented.getView().findViewById(AppResources.ViewIds.listview);
		// There is no wait here, so the list must already be available when commitNow returns;
		// this relies on the loader shared with the first fragment.
		assertEquals("Mountain trail timelapse;Harbour at dawn;", titles(list));
		segmented.getView().findViewById(com.app.core.res.R.id.button_popular).performClick();
		// The popular filter leaves only one movie.
		assertEquals("Mountain trail timelapse;", titles(list));
	}
}
