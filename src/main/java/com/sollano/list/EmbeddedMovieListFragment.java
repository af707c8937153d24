/*
 * Shows the movie list as sections inside a host activity, which must implement Host. When the
 * activity is created, loadMovies shows the loader's cached response or starts a fetch, and
 * showMovies builds a SectionedMovieAdapter that uses the delegate's image loader. A tap first
 * tries the row's movie URL through the delegate. If there is none, it opens the ad landing URL
 * through the application. The delegate is asked from the host on each use rather than stored, so
 * every call needs the fragment to be attached.
 */
package com.sollano.list;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;
import com.app.ui.BaseFragment;
import com.app.ui.ClipApplication;
import com.app.ui.FeatureFlags;
import com.app.ui.res.AppResources;

public class EmbeddedMovieListFragment extends BaseFragment {

    public interface Host {
        Delegate getDelegate(EmbeddedMovieListFragment fragment);
    }

    public interface Delegate {
        MovieListLoader getLoader();
        void openMovieUrl(String url);
        ImageLoader getImageLoader();
        void showAllNewMovies();
    }

    private ListView listView;

    /**
     * Casts the attached activity. A host that does not implement Host fails with
     * ClassCastException here.
     */
    protected Host getListHost() {
        return (Host) getActivity();
    }

    protected Delegate getDelegateFromHost() {
        return getListHost().getDelegate(this);
    }

    public static EmbeddedMovieListFragment newInstance() {
        return new EmbeddedMovieListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(
                AppResources.LayoutIds.fragment_embedded_movie_list, container, false);
        listView = (ListView) root.findViewById(AppResources.ViewIds.listview);
        AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is read back from the list view, so a click always uses whichever
                // SectionedMovieAdapter showMovies set last.
                ListView listView = (ListView) parent;
                SectionedMovieAdapter adapter = (SectionedMovieAdapter) listView.getAdapter();
                openItem(adapter, position);
            }
        };
        listView.setOnItemClickListener(onClick);
        return root;
    }

    private void openItem(SectionedMovieAdapter adapter, int position) {
        // A movie row yields a URL from getItemRef and an ad row from getAdUrl. Any item that is
        // not a MovieAdapter row, or has an empty URL, yields neither, and the tap is ignored.
        if (!openMovie(adapter.getItemRef(position))) {
            openUrl(adapter.getAdUrl(position));
        }
    }

    private boolean openMovie(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        getDelegateFromHost().openMovieUrl(url);
        return true;
    }

    private boolean openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The application must be a ClipApplication; the parsed URI is handed to it together with
        // this fragment.
        ClipApplication app = (ClipApplication) getActivity().getApplication();
        app.openUriInBrowserApp(this, Uri.parse(url));
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the activity exists, because the loader and the delegate are both
        // reached through getActivity.
        loadMovies();
    }

    private MovieListLoader getLoader() {
        return getDelegateFromHost().getLoader();
    }

    private void loadMovies() {
        MovieListResponse list = getLoader().getCachedList();
        if (list != null) {
            showMovies(list);
        } else {
            // With no cached list, a fetch is started. A failed request delivers null (see
            // MovieListRequest.create), which is ignored here, so the list stays empty.
            fetchMovies(new MovieCallback() {
                @Override
                public void onMovies(MovieListResponse list) {
                    if (list != null) {
                        showMovies(list);
                    }
                }
            });
        }
    }

    private interface MovieCallback {
        void onMovies(MovieListResponse list);
    }

    /**
     * A list that arrives after the fragment is detached is dropped, since getDelegateFromHost and
     * getActivity would fail.
     */
    private void fetchMovies(final MovieCallback callback) {
        MovieListLoader loader = getLoader();
        loader.load(new MovieListRequest.MovieListListener() {
            @Override
            public void onMovieListLoaded(MovieListResponse list) {
                if (getActivity() == null) {
                    return;
                }
                callback.onMovies(list);
            }
        });
    }

    private void showMovies(MovieListResponse list) {
        ImageLoader requestQueue = getDelegateFromHost().getImageLoader();
        // The extra section is added only when the feature flag reports unconditional enablement.
        // Otherwise null is passed, and the adapter builds only the featured and new sections.
        ExtraSectionAdapter extraAdapter = FeatureFlags.getInstance().isUnconditionallyEnabled()
                ? new ExtraSectionAdapter(getActivity()) : null;
        SectionedMovieAdapter adapter = new SectionedMovieAdapter(
                getActivity(), requestQueue, list, extraAdapter);
        adapter.setShowAllListener(new SectionedMovieAdapter.OnShowAllListener() {
            @Override
            public void onShowAll() {
                // The host is asked at click time, so Show all goes to the delegate that is
                // current then.
                getDelegateFromHost().showAllNewMovies();
            }
        });
        listView.setAdapter(adapter);
    }
}
