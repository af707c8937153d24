/*
 * Wires the movie list feature together. Each createDelegateFactory call creates one request
 * queue, image loader and MovieListLoader, and every delegate from the returned factory shares
 * them. Delegates for both list fragments open movie URLs, and show all new movies, through the
 * TopNavigator they are given. showMovieList pushes a MovieListScreen onto a fragment back stack.
 */
package com.sollano.list;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import app.playlist.volley.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.ui.ServiceRequests;
import com.app.ui.TopNavigator;
import com.app.ui.res.AppResources;
import com.b.a.util.PackageNameUtils;

public class MovieListModule {

    public interface DelegateFactory {
        MovieListFragment.ListDelegate createMovieDelegate(TopNavigator navigator);
        EmbeddedMovieListFragment.Delegate createListDelegate(TopNavigator navigator);
    }

    private static MovieListLoader.UrlSource createUrlSource(final Context context) {
        String packageId = context.getString(AppResources.StringIds.movielist_datasource_package_id);
        // An empty resource string falls back to the app's own package name.
        if (TextUtils.isEmpty(packageId)) {
            packageId = context.getPackageName();
        }
        String host = context.getString(AppResources.StringIds.movielist_datasource_host);
        if (TextUtils.isEmpty(host)) {
            // Without a configured host, one is derived from the package id through
            // PackageNameUtils.reversePackageSegments.
            host = PackageNameUtils.reversePackageSegments(packageId);
        }
        // The base URL is built once with the package parameter. The initial http scheme is
        // replaced by https when ServiceRequests reports SSL enabled, and that check is made only
        // once, here.
        final Uri base = Uri.parse("http://" + host + "/vlist.php")
                .buildUpon()
                .appendQueryParameter("package", packageId)
                .scheme(ServiceRequests.isSslEnabled(context) ? "https" : "http")
                .build();
        return new MovieListLoader.UrlSource() {
            @Override
            public String getUrl() {
                // lang is added on every getUrl call from the current locale, such as en_US, so a
                // locale change reaches the next load.
                return base.buildUpon().appendQueryParameter("lang", getLanguage())
                        .build().toString();
            }

            private String getLanguage() {
                return context.getResources().getConfiguration().locale.toString();
            }
        };
    }

    public static DelegateFactory createDelegateFactory(final Context context) {
        // 10 << 20 is 10 × 2^20 = 10,485,760, passed as the cache size to both the queue and the
        // image loader.
        final int cacheSize = (10 << 20);
        RequestQueue requestQueue = VolleyUtil.createRequestQueue(context, cacheSize);
        final ImageLoader imageLoader = VolleyUtil.createImageLoader(context, cacheSize);
        // One loader serves all delegates, so a list fetched for one fragment becomes the cached
        // list for the others.
        final MovieListLoader loader = new MovieListLoader(
                context, requestQueue, createUrlSource(context));
        return new DelegateFactory() {
            @Override
            public MovieListFragment.ListDelegate createMovieDelegate(final TopNavigator navigator) {
                return new MovieListFragment.ListDelegate() {
                    @Override
                    public void openUrl(String url) {
                        navigator.openMovieUri(Uri.parse(url));
                    }

                    @Override
                    public ImageLoader getImageLoader() {
                        return imageLoader;
                    }

                    @Override
                    public MovieListLoader getLoader() {
                        return loader;
                    }
                };
            }

            @Override
            public EmbeddedMovieListFragment.Delegate createListDelegate(final TopNavigator navigator) {
                return new EmbeddedMovieListFragment.Delegate() {
                    @Override
                    public void openMovieUrl(String url) {
                        navigator.openMovieUri(Uri.parse(url));
                    }

                    @Override
                    public ImageLoader getImageLoader() {
                        return imageLoader;
                    }

                    @Override
                    public MovieListLoader getLoader() {
                        return loader;
                    }

                    @Override
                    public void showAllNewMovies() {
                        navigator.showAllNewMovies();
                    }
                };
            }
        };
    }

    public static void showMovieList(FragmentManager fragmentManager, int containerId) {
        MovieListScreen fragment = MovieListScreen.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Added to the back stack so that Back, or the screen's own back button, returns to the
        // previous content.
        transaction.replace(containerId, fragment).addToBackStack(null).commit();
    }
}
