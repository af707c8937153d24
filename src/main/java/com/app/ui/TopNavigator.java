/*
 * Host contract for the top screen. TopFragment casts its activity to this type to start searches
 * and record page views, and the type also carries the movie-list host and delegate roles.
 */
package com.app.ui;

import android.net.Uri;

import com.sollano.list.EmbeddedMovieListFragment;
import com.sollano.list.MovieListFragment;

public interface TopNavigator extends EmbeddedMovieListFragment.Host, MovieListFragment.DelegateFactory {
    void openMovieUri(Uri uri);

    void showAllNewMovies();

    void trackPageView(String path, boolean search);

    /**
     * Starts a search with the given query uri.
     */
    void search(Uri uri);
}
