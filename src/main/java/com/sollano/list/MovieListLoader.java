/*
 * Loads the movie list through Volley from a URL asked anew for each request, and keeps the last
 * delivered response. load builds a MovieListRequest whose wrapped listener removes the request
 * from the pending set, stores the response, and then calls the caller's listener. Because a
 * failed request delivers null, a failed load clears any earlier cached list.
 */
package com.sollano.list;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.HashSet;
import java.util.Set;

public class MovieListLoader {

    public interface UrlSource {
        String getUrl();
    }

    private Context context;
    private RequestQueue requestQueue;
    private UrlSource urlSource;

    /**
     * Requests that have been queued but not yet answered; each one is removed when its listener
     * fires.
     */
    private Set<Request<?>> pendingRequests;

    private MovieListResponse movieList;

    public MovieListLoader(Context context, RequestQueue requestQueue, UrlSource urlSource) {
        this.context = context;
        this.requestQueue = requestQueue;
        this.urlSource = urlSource;

        pendingRequests = new HashSet<>();
    }

    /**
     * Returns the cached response; null until a load succeeds.
     */
    public MovieListResponse getCachedList() {
        return movieList;
    }

    public void load(final MovieListRequest.MovieListListener listener) {
        // The URL is fetched on each load, so it may differ between loads.
        String url = urlSource.getUrl();
        // The holder lets the callback, which is created before the request exists, find the
        // request to remove.
        final PendingRequest pending = new PendingRequest();
        MovieListRequest request = MovieListRequest.create(url, new MovieListParser(),
                new MovieListRequest.MovieListListener() {
                    @Override
                    public void onMovieListLoaded(MovieListResponse movieList) {
                        pendingRequests.remove(pending.request);
                        MovieListLoader.this.movieList = movieList;
                        listener.onMovieListLoaded(movieList);
                    }
                });
        pending.request = request;
        pendingRequests.add(request);
        requestQueue.add(request);
    }

    private static class PendingRequest {
        Request<?> request;
    }
}
