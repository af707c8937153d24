/*
 * Fragment that shows a movie list switchable between a "new" and a "popular" segment, both taken
 * from one MovieListResponse. Its collaborators come from the hosting activity, which must
 * implement DelegateFactory and supplies the image loader, product URL handling and the list
 * loader. Any segment change clears the list and then fills it from the loader's cached response,
 * or starts a load while the segmented control is disabled. The header holding the control is
 * built in onCreateView, but loading starts only once onActivityCreated creates the adapter, and
 * the selected segment is kept across recreation through saved instance state.
 */
package com.sollano.list;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.app.ui.BaseFragment;
import com.app.ui.ClipApplication;
import com.app.core.res.R;

import common.widget.SegmentedControlHelper;
import common.widget.SegmentedControlView;

import java.util.List;

public class MovieListFragment extends BaseFragment {

    private ListView listView;
    private SegmentedControlView segmentedControl;
    /**
     * Stays null until onActivityCreated; loadMovies uses that to skip loads requested earlier.
     */
    private MovieAdapter adapter;

    /**
     * Any change of the checked button reloads the list for the newly selected segment.
     */
    private final RadioGroup.OnCheckedChangeListener checkedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            onSegmentChanged();
        }
    };

    /**
     * The cast throws ClassCastException if the hosting activity does not implement
     * DelegateFactory, and the call needs the fragment to be attached, since getActivity() is null
     * otherwise.
     */
    protected DelegateFactory getDelegateFactory() {
        return (DelegateFactory) getActivity();
    }

    /**
     * A delegate is requested from the factory on every call rather than cached.
     */
    protected ListDelegate getListDelegate() {
        return getDelegateFactory().getDelegate(this);
    }

    public static MovieListFragment newInstance() {
        return new MovieListFragment();
    }

    /**
     * Inflated with a null parent and attachToRoot false, so the XML root's layout params are not
     * applied; this method also sets segmentedControl, which later methods use without null
     * checks.
     */
    private View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.movielist__segmented_header, parent, false);
        segmentedControl = (SegmentedControlView) view.findViewById(R.id.segmented_control);
        setupSegmentedControl(segmentedControl);
        segmentedControl.setOnCheckedChangeListener(checkedChangeListener);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_segmented_movie_list, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions reported by the ListView count header rows, so the header count is
                // subtracted before asking the adapter; for example, with one header, clicked
                // position 3 maps to movie row 2.
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) parent.getAdapter();
                int offset = headerViewListAdapter.getHeadersCount();
                int actualPosition = position - offset;
                onItemClicked((MovieAdapter) headerViewListAdapter.getWrappedAdapter(), actualPosition);
            }
        });
        // The header is added before setAdapter in onActivityCreated, which older ListView
        // versions require, and it makes the list wrap the adapter in the HeaderViewListAdapter
        // that the click handler casts to.
        View headerView = createHeaderView(inflater, null);
        listView.addHeaderView(headerView);

        // Segment 0 ("new") is the default; a saved index restores the earlier choice, and a saved
        // -1 matches neither branch in selectSegment, so no button gets checked.
        int segmentIndex = 0;
        if (savedInstanceState != null) {
            segmentIndex = savedInstanceState.getInt("selectedSegmentIndex", 0);
        }
        // On first creation the adapter is still null, so the reload this triggers does nothing;
        // the first real load happens in onActivityCreated.
        selectSegment(segmentIndex);
        return view;
    }

    private void setupSegmentedControl(SegmentedControlView segmentedControl) {
        SegmentedControlView.Style buttonsStyle = new SegmentedControlHelper.StyleBuilder(getActivity())
                .setText(R.drawable.segmented_button_text)
                .setFirstBackground(R.drawable.segmented_button_background_first)
                .setLastBackground(R.drawable.segmented_button_background_last)
                .setMiddleBackground(R.drawable.segmented_button_background_middle)
                .setUniqueBackground(R.drawable.segmented_button_background_unique)
                .build();
        SegmentedControlHelper.ButtonsBuilder setup = new SegmentedControlHelper.ButtonsBuilder(getActivity(), buttonsStyle)
                .addButton(R.id.button_new, getString(R.string.movie_list_category_new))
                .addButton(R.id.button_popular, getString(R.string.movie_list_category_popular));
        SegmentedControlHelper.apply(segmentedControl, setup.build());
    }

    /**
     * Both URLs are checked independently, so a row may open a product link through the delegate,
     * an ad link in a browser, both, or neither.
     */
    private void onItemClicked(MovieAdapter movieAdapter, int position) {
        String productUrl = movieAdapter.getMovieUrl(position);
        if (!TextUtils.isEmpty(productUrl)) {
            getListDelegate().openUrl(productUrl);
        }
        String adUrl = movieAdapter.getAdUrl(position);
        if (!TextUtils.isEmpty(adUrl)) {
            openUrl(adUrl);
        }
    }

    /**
     * The activity's Application must be a ClipApplication, or the cast throws.
     */
    private void openUrl(String url) {
        ClipApplication app = (ClipApplication) getActivity().getApplication();
        app.openUriInBrowserApp(this, Uri.parse(url));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter needs the delegate's image loader, so it is created only once the activity
        // is attached.
        adapter = new MovieAdapter(getActivity(), getListDelegate().getImageLoader());
        listView.setAdapter(adapter);

        loadMovies();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarHidden(true);
    }

    /**
     * Maps the checked button id back to 0 or 1; -1 means there is no control yet or no button is
     * checked, which loadMovies ignores and onSaveInstanceState stores unchanged.
     */
    private int getSelectedSegmentIndex() {
        int selectedSegmentIndex = -1;
        if (segmentedControl != null) {
            int checkedButtonId = segmentedControl.getCheckedRadioButtonId();

            if (checkedButtonId == R.id.button_new) {
                selectedSegmentIndex = 0;
            } else if (checkedButtonId == R.id.button_popular) {
                selectedSegmentIndex = 1;
            }
        }
        return selectedSegmentIndex;
    }

    /**
     * An index other than 0 or 1 leaves the current check as it is, but onSegmentChanged still
     * reloads for whatever is selected.
     */
    private void selectSegment(int segmentIndex) {
        if (segmentIndex == 0) {
            segmentedControl.check(R.id.button_new);
        } else if (segmentIndex == 1) {
            segmentedControl.check(R.id.button_popular);
        }
        onSegmentChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView under the same key, with 0 as the default.
        outState.putInt("selectedSegmentIndex", getSelectedSegmentIndex());
    }

    private void onSegmentChanged() {
        loadMovies();
    }

    /**
     * Does nothing until the adapter exists, because showMovies writes straight to it.
     */
    private void loadMovies() {
        if (adapter != null) {
            switch (getSelectedSegmentIndex()) {
                case 0: loadNewMovies(); break;
                case 1: loadPopularMovies(); break;
            }
        }
    }

    private MovieListLoader getLoader() {
        return getListDelegate().getLoader();
    }

    private void loadMovieList(final ListExtractor extractor) {
        // in any case, immediately clear the list, so that the old data won't be visible
        showMovies((List<Movie>) null);
        // When the loader already holds a response, the list is filled synchronously from it;
        // otherwise a load is started and the same extractor runs on its result.
        MovieListResponse movieList = getLoader().getCachedList();
        if (movieList != null) {
            List<Movie> movies = extractor.extract(movieList);
            showMovies(movies);
        } else {
            loadWithCallback(new ResultCallback() {
                @Override
                public void onResult(MovieListResponse movieList) {
                    // A null response leaves the list in its cleared state.
                    if (movieList != null) {
                        List<Movie> movies = extractor.extract(movieList);
                        showMovies(movies);
                    }
                }
            });
        }
    }

    /**
     * Each segment differs only in its extractor, so both share the same clear, cache and load
     * logic.
     */
    private void loadNewMovies() {
        loadMovieList(new ListExtractor() {
            @Override
            public List<Movie> extract(MovieListResponse movieList) {
                return movieList.newMovies;
            }
        });
    }

    private void loadPopularMovies() {
        loadMovieList(new ListExtractor() {
            @Override
            public List<Movie> extract(MovieListResponse movieList) {
                return movieList.popular;
            }
        });
    }

    /**
     * The segmented control stays disabled until the loader's listener fires, so the user cannot
     * switch segments mid-load; it is re-enabled before the callback fills the list.
     */
    private void loadWithCallback(final ResultCallback callback) {
        disableSegments();
        MovieListLoader loader = getLoader();
        loader.load(new MovieListRequest.MovieListListener() {
            @Override
            public void onMovieListLoaded(MovieListResponse movieList) {
                enableSegments();
                callback.onResult(movieList);
            }
        });
    }

    private void disableSegments() {
        segmentedControl.setEnabled(false);
    }

    private void enableSegments() {
        segmentedControl.setEnabled(true);
    }

    /**
     * null means clear: the adapter gets its empty rows instead of a movie list.
     */
    private void showMovies(List<Movie> movies) {
        if (movies == null) {
            adapter.setRows(MovieAdapter.emptyRows());
        } else {
            adapter.setMovies(movies);
        }
    }

    private static interface ResultCallback {
        void onResult(MovieListResponse movieList);
    }

    /**
     * Picks which list of the shared response a segment shows, so loadMovieList can serve both
     * segments.
     */
    private static interface ListExtractor {
        List<Movie> extract(MovieListResponse movieList);
    }

    /**
     * Supplied by the host activity through DelegateFactory; product links go to its openUrl,
     * while ad links go to the browser through ClipApplication.
     */
    public interface ListDelegate {
        com.android.volley.toolbox.ImageLoader getImageLoader();
        void openUrl(String url);
        MovieListLoader getLoader();
    }

    /**
     * Implemented by the hosting activity, since getDelegateFactory casts getActivity() to it.
     */
    public interface DelegateFactory {
        ListDelegate getDelegate(MovieListFragment fragment);
    }

}
