/*
 * Turns a list of movies into list rows with placeholder ad rows mixed in, and binds each row
 * either to a movie view or to a native ad view. setMovies and setMoviesWithAds build the rows
 * with buildRows and replace the current contents; when the property id is empty, no ads are
 * placed. Each ad row starts with an empty AdInfo. bindAdRow fills it either from the row's
 * NativeAdView or from a new ad request, and copies the parsed ad into the row so that later
 * rebinds reuse it.
 */
package com.sollano.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;
import com.app.ui.res.AppResources;

import common.widget.ViewFinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class MovieAdapter extends BaseAdapter {

    public static List<Row> emptyRows() {
        return Collections.emptyList();
    }

    // Inserts an empty ad row at firstAdIndex and then after every adInterval movies.
    public static List<Row> buildRows(Collection<Movie> movies, int firstAdIndex, int adInterval) {
        // nextAdIndex is compared with rows.size(), which also counts ad rows, so the step is
        // adInterval + 1. With firstAdIndex 5, adInterval 6 and 20 movies, ads land at rows 5, 12
        // and 19. No ad follows the last movie, and a negative firstAdIndex never matches.
        int nextAdIndex = firstAdIndex;
        int updatedAdIndex = adInterval + 1;
        List<Row> rows = new ArrayList<Row>();
        for (Movie movie : movies) {
            if (rows.size() == nextAdIndex) {
                rows.add(new Row(new AdInfo()));
                nextAdIndex += updatedAdIndex;
            }
            rows.add(new Row(movie));
        }
        return rows;
    }

    enum RowType {Ad, Movie}

    /**
     * Holds either a movie or an ad, and type says which; the other field is null.
     */
    static class Row {
        public final RowType type;
        public final Movie movie;
        public final AdInfo ad;

        public Row(AdInfo ad) {
            this.type = RowType.Ad;
            this.ad = ad;
            this.movie = null;
        }

        public Row(Movie movie) {
            this.type = RowType.Movie;
            this.ad = null;
            this.movie = movie;
        }
    }

    /**
     * The ad network property id. An empty value turns ads off in setMoviesWithAds.
     */
    private String propertyId;

    private LayoutInflater inflater;
    private List<Row> rows;

    private ImageLoader imageLoader;

    public MovieAdapter(Context context, ImageLoader imageLoader) {
        // Reads the property id from string resources.
        this(context, context.getString(AppResources.StringIds.inmobi_native_property_id),
                imageLoader);
    }

    public MovieAdapter(Context context, String propertyId,
                        ImageLoader imageLoader) {
        this.propertyId = propertyId;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.rows = new ArrayList<Row>();
    }

    public void setMovies(List<Movie> movies) {
        // Default placement: the first ad at row 5, then one after every 6 movies.
        setMoviesWithAds(movies, 5, 6);
    }

    public void setMoviesWithAds(List<Movie> movies, int firstAdIndex, int adInterval) {
        boolean isAdDisabled = TextUtils.isEmpty(propertyId);
        // -1 never equals a row count, so no ad rows are built.
        List<Row> rows = isAdDisabled ? buildRows(movies, -1, 0)
                : buildRows(movies, firstAdIndex, adInterval);
        setRows(rows);
    }

    public void setRows(List<Row> rows) {
        // Copies the rows into the adapter's own list, so an immutable list such as emptyRows()
        // can be passed in.
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    private Row getRow(int position) {
        return rows.get(position);
    }

    private Movie getMovie(int position) {
        Row row = getRow(position);
        return (row.type == RowType.Movie) ? row.movie : null;
    }

    private void setRowAdInfo(int position, AdInfo ad) {
        // Copies field by field into the row's existing AdInfo. The position must be an ad row, or
        // ad is null.
        getRow(position).ad.copyFrom(ad);
    }

    public String getMovieUrl(int position) {
        Movie movie = getMovie(position);
        return (movie == null) ? null : movie.url;
    }

    private AdInfo getAd(int position) {
        Row row = getRow(position);
        return (row.type == RowType.Ad) ? row.ad : null;
    }

    public String getAdUrl(int position) {
        AdInfo ad = getAd(position);
        return (ad == null) ? null : ad.landingUrl;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        Row row = getRow(position);
        switch (row.type) {
            case Movie:
                view = getMovieView(position, convertView, parent);
                break;

            case Ad:
                view = getAdView(position, convertView, parent);
                break;
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the ordinal as the view type, together with getViewTypeCount, makes the list
        // recycle ad views only into ad rows and movie views only into movie rows.
        return getRow(position).type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    private View getMovieView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(AppResources.LayoutIds.element_movie_list_item, null);
        }
        Movie movie = getRow(position).movie;
        MovieViewBinder.bindMovie(view, movie, imageLoader);
        return view;
    }

    private View newAdView(int position, ViewGroup parent) {
        View view = inflater.inflate(
                AppResources.LayoutIds.element_movie_list_item_ad, parent, false);
        // A new ad view starts blank until bindAdRow fills it.
        bindAdView(view, null);
        return view;
    }

    private void bindAdView(View view, AdInfo ad) {
        MovieViewBinder.bindAd(view, ad, imageLoader);
    }

    private void bindAdRow(final View view, final int position) {
        // Binding order: first the row's own AdInfo if it has a landing URL, then an ad already
        // held by this possibly recycled NativeAdView, and only then a new request.
        AdInfo ad = getAd(position);
        if (ad != null && !TextUtils.isEmpty(ad.landingUrl)) {
            bindAdView(view, ad);
            return;
        }

        final NativeAdView adView = (NativeAdView) ViewFinder.find(view, AppResources.ViewIds.native_ad);
        ad = adView.getAdInfo();
        if (ad != null && !TextUtils.isEmpty(ad.landingUrl)) {
            // An ad held by a recycled view is copied into this row, so this position keeps the ad
            // after the view is reused.
            setRowAdInfo(position, ad);
            bindAdView(view, ad);
            return;
        }

        // Clears whatever a recycled view showed before any request completes.
        bindAdView(view, null);

        // A request is made only when the ad view holds neither ad info nor a native ad.
        if (!adView.shouldLoadAd()) {
            return;
        }

        adView.loadAd(propertyId, new IMNativeListener() {
            @Override
            public void onNativeRequestSucceeded(IMNative imNative) {
                // If AdInfo.parse rejects the content, nothing is bound, and the view keeps its
                // native ad, so shouldLoadAd stays false for it.
                AdInfo ad = parseAd(imNative.getContent());
                if (ad != null) {
                    adView.attachAdToView((ViewGroup) view);
                    adView.setAdInfo(ad);
                    setRowAdInfo(position, ad);
                    bindAdView(view, ad);
                }
            }

            @Override
            public void onNativeRequestFailed(IMErrorCode errorCode) {
                // Dropping the native ad lets a later bind of this view request again.
                adView.detachAd();
            }
        });
    }

    private AdInfo parseAd(String content) {
        return AdInfo.parse(content);
    }

    private View getAdView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = newAdView(position, parent);
            bindAdRow(view, position);
        } else {
            bindAdRow(view, position);
        }
        return view;
    }
}
