package com.sollano.list;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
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

	public static class Host extends AppCompatActivity implements MovieListFragment.DelegateFactory {
		static String host;
		MovieListFragment.ListDelegate delegate;

		// one delegate for the activity, as MainActivity keeps it
		@Override
		public MovieListFragment.ListDelegate getDelegate(MovieListFragment fragment) {
			return delegate != null ? delegate : (delegate = createDelegate());
		}

		private MovieListFragment.ListDelegate createDelegate() {
			final RequestQueue queue = Volley.newRequestQueue(this);
			final MovieListLoader loader = new MovieListLoader(this, queue,
					() -> "http://" + host + "/vlist.php?package=app.browser&lang=en");
			return new MovieListFragment.ListDelegate() {
				@Override public ImageLoader getRequestQueue() { return new ImageLoader(queue, new ImageLoader.ImageCache() {
					@Override public android.graphics.Bitmap getBitmap(String url) { return null; }
					@Override public void putBitmap(String url, android.graphics.Bitmap bitmap) { }
				}); }
				@Override public void openUrl(String url) { }
				@Override public MovieListLoader getRepository() { return loader; }
			};
		}
	}

	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			sb.append(((MovieAdapter.Row) adapter.getItem(i)).movie.title).append(';');
		}
		return sb.toString();
	}

	@Test
	public void newAndPopularSegmentsShowTheServersLists() throws Exception {
		Host.host = server.host();
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		MovieListFragment fragment = MovieListFragment.newInstance();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		final ListView list = fragment.getView().findViewById(AppResources.ViewIds.listview);
		LocalServerRule.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		assertEquals("Mountain trail timelapse;Harbour at dawn;", titles(list));

		fragment.getView().findViewById(com.app.core.res.R.id.button_popular).performClick();
		assertEquals("Mountain trail timelapse;", titles(list));
	}
}
