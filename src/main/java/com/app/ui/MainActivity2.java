/*
 * Runs the main screen and acts as the navigator for its fragments. On first creation it shows a
 * TopFragment in the fragment container; a recreated activity keeps the fragment it restored.
 * Requests to open a URI start another activity, and a movie URI goes through showDialogAd first.
 * Both movie-list fragment types get delegates that are created lazily from one shared factory and
 * then cached. A back press goes first to the current fragment, then to the back stack, then to an
 * optional interstitial, and only then to the default behaviour.
 */
package com.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.sollano.list.EmbeddedMovieListFragment;
import com.sollano.list.MovieListFragment;
import com.sollano.list.MovieListModule;
import com.app.ui.res.R;

public class MainActivity2 extends BaseActivity
        implements TopNavigator {
    private MovieListFragment.ListDelegate segmentedMovieListFragmentDelegate;
    private EmbeddedMovieListFragment.Delegate embeddedMovieListFragmentDelegate;
    private MovieListModule.DelegateFactory movieListFragmentDelegateBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_container);

        new AppStartupHelper(this).start();

        // The home fragment is added only on first create, so a recreated activity keeps
        // whatever was restored.
        if (savedInstanceState == null) {
            TopFragment homeFragment = new TopFragment();
            getSupportFragmentManager().beginTransaction().replace(
            R.id.fragmentContainer, homeFragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        new AppStartupHelper(this).stop();
        super.onDestroy();
    }

    @Override
    public void trackPageView(String pageId, boolean confirmed) {
        super.trackPageView(pageId, confirmed);
    }

    @Override
    public void search(Uri documentUri) {
        Intent intent = new Intent();
        // The target class is resolved through ClassLocator from MainActivity. The "url" extra is
        // added only for a non-null URI, so a null URI opens the target with no extra.
        intent.setClass(this, ClassLocator.locate(MainActivity.class));
        if (documentUri != null) {
            intent.putExtra("url", documentUri.toString());
        }
        startActivity(intent);
    }

    @Override
    public void openMovieUri(final Uri detailPageUri) {
        // Navigation is wrapped in a task and handed to showDialogAd, so search runs only when
        // that method runs the task.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                search(detailPageUri);
            }
        };
        showDialogAd(task);
    }

    @Override
    public void showAllNewMovies() {
        MovieListModule.showMovieList(getSupportFragmentManager(), R.id.fragmentContainer);
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        // If the fragment is not a BackHandler, or it declines the press, handling falls through
        // to the back stack and then to the activity.
        if (!(currentFragment instanceof MainActivity.BackHandler) ||
                !((MainActivity.BackHandler) currentFragment).consumeBackPress()) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if (supportFragmentManager.getBackStackEntryCount() > 0) {
                supportFragmentManager.popBackStack();
            } else if (!new AppStartupHelper(this).loadInterstitialIfEnabled()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Created on first use and then reused, so both getDelegate overloads draw from the same
     * factory instance.
     */
    private MovieListModule.DelegateFactory getMovieListFragmentDelegateBuilder() {
        if (movieListFragmentDelegateBuilder == null) {
            movieListFragmentDelegateBuilder = MovieListModule.createDelegateFactory(this);
        }
        return movieListFragmentDelegateBuilder;
    }

    @Override
    public MovieListFragment.ListDelegate getDelegate(MovieListFragment caller) {
        // The caller argument is not read, so every MovieListFragment asking this activity
        // receives the same cached delegate.
        if (segmentedMovieListFragmentDelegate == null) {
            segmentedMovieListFragmentDelegate = getMovieListFragmentDelegateBuilder().createMovieDelegate(this);
        }
        return segmentedMovieListFragmentDelegate;
    }

    @Override
    public EmbeddedMovieListFragment.Delegate getDelegate(EmbeddedMovieListFragment caller) {
        // Cached separately from the segmented-list delegate; created with createListDelegate from
        // the same shared factory.
        if (embeddedMovieListFragmentDelegate == null) {
            embeddedMovieListFragmentDelegate = getMovieListFragmentDelegateBuilder().createListDelegate(this);
        }
        return embeddedMovieListFragmentDelegate;
    }
}
