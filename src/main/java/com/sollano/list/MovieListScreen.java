/*
 * A full-screen movie list page with a title bar and a back button, hosting a MovieListFragment in
 * its container. newInstance stores a segmentIndex argument, 0 by default. The back button pops
 * the enclosing fragment manager's back stack, which undoes the transaction that
 * MovieListModule.showMovieList adds.
 */
package com.sollano.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.ui.BaseFragment;
import com.app.ui.TitleBarHelper;
import com.app.ui.res.AppResources;

public class MovieListScreen extends BaseFragment {

    private TitleBarHelper actionBarHelper;

    public static MovieListScreen newInstance() {
        return newInstance(0);
    }

    public static MovieListScreen newInstance(int segmentIndex) {
        Bundle args = new Bundle();
        args.putInt("segmentIndex", segmentIndex);
        MovieListScreen fragment = new MovieListScreen();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTrackerScreenName() {
        return "MovieList";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.LayoutIds.movie_list, container, false);
        getActionBarHelper().setupTitleBar(root.findViewById(AppResources.ViewIds.toolbar_bottom));
        root.findViewById(AppResources.ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        MovieListFragment listFragment = MovieListFragment.newInstance();
        // Uses the child fragment manager so the list fragment belongs to this screen. Each
        // onCreateView call commits a new MovieListFragment into the container.
        getChildFragmentManager()
                .beginTransaction()
                .replace(AppResources.ViewIds.fragmentContainer, listFragment)
                .commit();
        return root;
    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }

    private TitleBarHelper getActionBarHelper() {
        // Created lazily on first use and reused by later onCreateView calls.
        if (actionBarHelper == null) {
            // The filter excludes item 3 and the delegate also rejects 6; every other id is
            // decided by the filter.
            TitleBarHelper.ItemFilter filter = TitleBarHelper.createFilterExcluding(3);
            TitleBarHelper.FilterDelegate delegate = new TitleBarHelper.FilterDelegate(filter) {
                @Override
                public boolean accepts(int id) {
                    if (id == 6) {
                        return false;
                    }
                    return super.accepts(id);
                }
            };
            actionBarHelper = new TitleBarHelper(this, delegate);
        }
        return actionBarHelper;
    }
}
