package com.sollano.list;

import static org.junit.Assert.assertEquals;

import com.android.volley.toolbox.Volley;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class MovieListServerTest {
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void listIsFilledFromThePackagesListInTheLanguage() throws Exception {
        final String url = "http://" + server.host() + "/vlist.php?package=app.browser&lang=ja_JP";
        MovieListLoader loader = new MovieListLoader(RuntimeEnvironment.getApplication(),
                Volley.newRequestQueue(RuntimeEnvironment.getApplication()),
                new MovieListLoader.UrlSource() {
                    public String getUrl() { return url; }
                });
        final MovieListResponse[] loaded = new MovieListResponse[1];
        loader.load(new MovieListRequest.MovieListListener() {
            public void onMovieListLoaded(MovieListResponse response) { loaded[0] = response; }
        });
        LocalServerRule.await(() -> loaded[0] != null);
        assertEquals("夜明けの港", loaded[0].featured.get(0).title);
        assertEquals("https://vimeo.com/1000001", loaded[0].newMovies.get(0).url);
        assertEquals(0, loaded[0].popular.size());
    }
}
