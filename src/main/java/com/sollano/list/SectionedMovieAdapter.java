/*
 * Builds the embedded list's sections from a movie list response: featured movies without ads, an
 * optional extra section, and new movies with ads. Each section is added to the
 * SectionedListAdapter base under an integer key. Headers show the section title, and only the
 * new-movies header shows a Show all control that calls the listener from setShowAllListener.
 * getItemRef and getAdUrl read the row at a list position for click handling.
 */
package com.sollano.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.app.ui.res.AppResources;
import com.b.a.view.SectionedListAdapter;

import common.widget.ViewFinder;

class SectionedMovieAdapter extends SectionedListAdapter {

    interface OnShowAllListener {
        void onShowAll();
    }

    private LayoutInflater inflater;

    /**
     * Section keys default to featured 0 and new 1; with an extra adapter, the extra section takes
     * 1 and new moves to 2.
     */
    private int featuredSection = 0;
    private int newSection = 1;
    // Only assigned when an extra section adapter is supplied.
    private int extraSection = -1;

    private OnShowAllListener showAllListener;

    public SectionedMovieAdapter(Context context, ImageLoader requestQueue,
                                 MovieListResponse response, ExtraSectionAdapter extraAdapter) {
        inflater = LayoutInflater.from(context);
        if (extraAdapter != null) {
            extraSection = 1;
            newSection = 2;
        }
        if (response.featured != null) {
            MovieAdapter adapter = new MovieAdapter(context, requestQueue);
            // A first ad index of -1 means the featured section gets no ad rows.
            adapter.setMoviesWithAds(response.featured, -1, 0);
            addSection(
                    featuredSection, context.getString(AppResources.StringIds.movie_list_featured_movie),
                    adapter);
        }

        if (extraAdapter != null) {
            addSection(extraSection, null, extraAdapter);
        }

        if (response.newMovies != null) {
            MovieAdapter adapter = new MovieAdapter(context, requestQueue);
            // setMovies uses MovieAdapter's default ad placement, and places no ads when the
            // property id is empty.
            adapter.setMovies(response.newMovies);
            addSection(newSection, context.getString(AppResources.StringIds.movie_list_new_movies), adapter);
        }
    }

    public void setShowAllListener(OnShowAllListener listener) {
        showAllListener = listener;
    }

    @Override
    protected View getSectionView(Object section, String sectionTitle,
                                  View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(AppResources.LayoutIds.movielist__header, parent, false);
        }
        View showAll = ViewFinder.find(view, AppResources.ViewIds.show_all);
        // Set on every bind, since a header view may be recycled.
        showAll.setOnClickListener(showAllClickListener);
        // The section object is the Integer key given to addSection, so only the new-movies header
        // shows Show all.
        showAll.setVisibility((((Integer) section == newSection) ? View.VISIBLE : View.GONE));
        TextView text = (TextView) ViewFinder.find(view, AppResources.ViewIds.textView);
        text.setText(sectionTitle);
        return view;
    }

    private View.OnClickListener showAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks before a listener is set are ignored.
            if (showAllListener != null) {
                showAllListener.onShowAll();
            }
        }
    };

    public String getItemRef(int position) {
        String ref = null;
        Object item = getItem(position);
        // Items that are not MovieAdapter rows, and ad rows, give null.
        if (item instanceof MovieAdapter.Row) {
            MovieAdapter.Row row = (MovieAdapter.Row) item;
            ref = (row.type == MovieAdapter.RowType.Movie) ? row.movie.url : null;
        }
        return ref;
    }

    public String getAdUrl(int position) {
        String url = null;
        Object item = getItem(position);
        // Items that are not MovieAdapter rows, and movie rows, give null.
        if (item instanceof MovieAdapter.Row) {
            MovieAdapter.Row row = (MovieAdapter.Row) item;
            url = (row.type == MovieAdapter.RowType.Ad) ? row.ad.landingUrl : null;
        }
        return url;
    }
}
