/*
 * Runs a full-screen, auto-advancing slideshow of the images in one list. A cursor loader queries
 * that list's items, and each time it delivers a cursor, showCursor builds a new
 * AutoScrollController on the pager. The controller creates one PageFragment per row from the
 * content directory and the row's filename. Auto-scroll runs while the fragment is resumed and
 * stays off after the user taps a page. The action bar is hidden between onStart and onStop.
 */
package com.a.a.slideshow;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.slideshow.SlideShowContentProvider;

import com.app.ui.BaseFragment;
import com.app.ui.res.AppResources;
import com.b.a.p.AutoScrollController;

import java.io.File;

public class SlideShowFragment extends BaseFragment {
    private File contentDir;
    private View loadingIndicator;

    private ViewPager pager;
    private AutoScrollController slideshow;
    /**
     * Set when the user taps a page, so onResume does not restart scrolling the user stopped. It
     * is cleared whenever a new cursor rebuilds the slideshow.
     */
    private boolean autoScrollStopped;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The args bundle is the fragment arguments passed to initLoader, so listId comes from
            // newInstance.
            long listId = args.getLong("listId");

            FragmentActivity activity = getActivity();
            Uri uri = SlideShowContentProvider.getContentUri(activity, SlideShowContentProvider.ListItem.class);
            String[] projection = new String[] { "_id", "filename" };
            String selection = "list_id = ?";
            // The selection keeps only this list's rows, and sorting by image_order fixes the page
            // order.
            String[] selectionArgs = new String[] { String.valueOf(listId) };
            String sort = "image_order";

            return new CursorLoader(activity, uri, projection, selection, selectionArgs, sort);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            showCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {}
    };

    private AutoScrollController.FragmentFactory pageFactory = new AutoScrollController.FragmentFactory() {
        @Override
        public Fragment createFragment(Cursor cursor) {
            String filename = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
            // Filenames in the table are resolved against contentDir, which onActivityCreated
            // sets.
            File file = new File(contentDir, filename);
            return PageFragment.newInstance(file.getAbsolutePath());
        }
    };

    private AutoScrollController.TapListener pageListener = new AutoScrollController.TapListener() {
        @Override
        public void onTap() {
            autoScrollStopped = true;
            slideshow.pauseAutoScroll();
        }

        @Override
        public void onLongPress() {
        }
    };

    public static SlideShowFragment newInstance(long listId) {
        // Starts at the first page.
        return newInstance(listId, 0);
    }

    public static SlideShowFragment newInstance(long listId, int startPosition) {
        Bundle args = new Bundle();
        args.putLong("listId", listId);
        args.putInt("firstPosition", startPosition);

        SlideShowFragment fragment = new SlideShowFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        contentDir = ImageImporter.getImageDir(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.slideshow__fragment_main, container, false);

        pager = (ViewPager) view.findViewById(AppResources.ViewIds.pager);
        pager.setPageTransformer(true, new com.common.core.pager.SlideTransformer());

        loadingIndicator = view.findViewById(AppResources.ViewIds.loading_indicator);

        // Passing the arguments as the loader bundle is what gives onCreateLoader the listId. Id 0
        // is the only loader this fragment starts.
        getLoaderManager().initLoader(0, getArguments(), loaderCallbacks);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        setActionBarHidden(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        setActionBarHidden(false);
    }

    private void showCursor(Cursor cursor) {
        AutoScrollController.ScrollConfig config = new AutoScrollController.ScrollConfig();
        // firstPosition comes from newInstance and defaults to 0. The same start position is
        // applied on every rebuild.
        config.startPosition = getArguments().getInt("firstPosition", 0);

        // A CursorLoader can deliver again when its data changes, so the previous controller is
        // paused before it is replaced.
        if (slideshow != null) {
            slideshow.pauseAutoScroll();
        }
        slideshow = new AutoScrollController(pager, pageFactory, getFragmentManager(), cursor, config);
        slideshow.setListener(pageListener);
        slideshow.setUpAndStart();
        // A fresh slideshow always starts auto-scrolling, which clears any earlier tap stop.
        autoScrollStopped = false;
        slideshow.startAutoScroll(5000L);

        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Scrolling resumes only if a slideshow exists and the user has not stopped it with a tap.
        if (slideshow != null && !autoScrollStopped) {
            slideshow.startAutoScroll(5000L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (slideshow != null) {
            // Pausing here leaves autoScrollStopped untouched, so onResume can restart scrolling
            // after a plain lifecycle pause.
            slideshow.pauseAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (slideshow != null) {
            slideshow.pauseAutoScroll();
            // Dropping the controller makes any later lifecycle call skip it.
            slideshow = null;
        }
    }
}
