/*
 * Static helpers that fill the thumbnail and title views of a movie row or an ad row. A null movie
 * or ad is replaced by a shared empty instance, so the views are cleared rather than left with
 * recycled content.
 */
package com.sollano.list;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.app.ui.res.AppResources;

import common.widget.ViewFinder;

class MovieViewBinder {
    /**
     * Shared blank instances that are only read here.
     */
    private static Movie emptyMovie = new Movie();
    private static AdInfo emptyAd = new AdInfo();

    public static void bindMovie(View view, Movie movie, ImageLoader imageLoader) {
        if (movie == null) {
            movie = emptyMovie;
        }
        NetworkImageView thumbnail = (NetworkImageView) ViewFinder.find(view, AppResources.ViewIds.thumbnail);
        TextView title = (TextView) ViewFinder.find(view, AppResources.ViewIds.title);
        thumbnail.setImageUrl(movie.thumbnail, imageLoader);
        title.setText(movie.title);
    }

    public static void bindAd(View view, AdInfo ad, ImageLoader imageLoader) {
        if (ad == null) {
            ad = emptyAd;
        }
        NetworkImageView iconView = (NetworkImageView) ViewFinder.find(view, AppResources.ViewIds.thumbnail);
        TextView titleView = (TextView) ViewFinder.find(view, AppResources.ViewIds.title);
        TextView sponsoredView = (TextView) ViewFinder.find(view, AppResources.ViewIds.sponsored);
        iconView.setImageUrl(ad.iconUrl, imageLoader);
        titleView.setText(ad.title);
        // The sponsored label is hidden but keeps its space when the ad has neither an icon nor a
        // title, as with a blank ad row.
        sponsoredView.setVisibility(
                TextUtils.isEmpty(ad.iconUrl) && TextUtils.isEmpty(ad.title) ?
                        View.INVISIBLE : View.VISIBLE);
    }
}
