/*
 * Hosts a single fragment container and swaps fragments in it for two modes chosen at creation
 * from the application: a main-fragment-only mode, which shows one MainFragment opened at an
 * optional "url" extra, and a top-level mode, which starts with TopFragment and runs the startup
 * helper. Requests from search, openMovieUri and the source chooser's delegate end by replacing
 * the container's fragment and adding a back-stack entry, which onBackPressed and goTop later pop.
 * The activity also owns a WebView whose state it saves and restores, a share helper fed lifecycle
 * calls and activity results, and lazily built delegates for list fragments. The options menu is
 * rebuilt from whichever fragment fills the container.
 */
package com.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.app.ui.chooser.SourceChooserFragment;
import com.sollano.list.EmbeddedMovieListFragment;
import com.sollano.list.MovieListFragment;
import com.sollano.list.MovieListModule;
import com.sollano.share.ShareAction;
import com.app.ui.res.AppResources.LayoutIds;
import com.app.ui.res.AppResources.Styles;
import com.app.ui.res.AppResources.ViewIds;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity implements Scrollable, TopNavigator, SourceChooserFragment.DelegateProvider {
    private WebView webview;
    /**
     * Remembers which fragment last filled the menu, held weakly so a replaced fragment is not
     * kept alive; onPrepareOptionsMenu compares it with the current fragment to decide whether to
     * rebuild.
     */
    private WeakReference<Fragment> menuPopulatedFragment;
    private MovieListFragment.ListDelegate segmentedMovieListFragmentDelegate;
    private EmbeddedMovieListFragment.Delegate embeddedMovieListFragmentDelegate;
    private MovieListModule.DelegateFactory movieListFragmentDelegateBuilder;
    /**
     * Read once in onCreate; it steers the theme, the startup helper, back handling and goTop for
     * the life of the activity.
     */
    private boolean shouldManageOnlyMainFragment;
    private ShareAction plusOneHelper;
    public static final int REQUEST_GOOGLE_PLUS_SIGN_IN = 10003;

    /**
     * A fragment in the container implements this to take a back press before the activity does;
     * returning true ends all further back handling.
     */
    public static interface BackHandler {
        boolean consumeBackPress();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode is read before super.onCreate because setTheme must run before the views are
        // created.
        shouldManageOnlyMainFragment = ((ClipApplication)this.getApplication()).shouldUseSillyTopActivity();
         // The overlay theme applies only to the top-level mode and only when the local settings
         // use the logo header, which the action bar overlays.
         if (!shouldManageOnlyMainFragment && FeatureFlags.getInstance().getLocalSettings().isActionBarHeader()) {
             setTheme(Styles.AppTheme_MainActivity_ActionBarOverlay);
         }
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.main_container);
        setActionBar(ViewIds.toolbar_ab);

        if (!shouldManageOnlyMainFragment) {
            new AppStartupHelper(this).start();
        }

        // The WebView must exist before restoreState, which only runs when the activity is being
        // recreated.
        prepareWebView();
        if (savedInstanceState != null) {
            webview.restoreState(savedInstanceState);
        }
        plusOneHelper = new ShareAction(this, REQUEST_GOOGLE_PLUS_SIGN_IN);
        plusOneHelper.onStart();
        Fragment currentFragment = null;

        if (shouldManageOnlyMainFragment) {
            MainFragment f = newMainFragment();
            String url = getIntent().getStringExtra("url");
            // The url extra becomes a fragment argument only when present; otherwise MainFragment
            // gets no arguments at all.
            if (url != null) {
                Bundle args = new Bundle();
                args.putString("url", url);
                f.setArguments(args);
            }
            currentFragment = f;
        } else  {
            TopFragment topFragment = new TopFragment();
            currentFragment = topFragment;
        }

        // Not added to the back stack, so this first fragment is the base that every later
        // popBackStack returns to.
        getSupportFragmentManager().beginTransaction()
            .replace(ViewIds.fragmentContainer, currentFragment)
            .commit();
    }

    protected MainFragment newMainFragment() {
        return new MainFragment();
    }

    @Override
    protected void onDestroy() {
        // Uses the same mode test as the start call in onCreate, so stop only runs where start
        // ran.
        if (!shouldManageOnlyMainFragment) {
            new AppStartupHelper(this).stop();
        }
        if (plusOneHelper != null) {
            plusOneHelper.onStop();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (plusOneHelper!= null) {
            plusOneHelper.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cookie syncing runs only while the activity is resumed; onPause stops it.
        CookieSyncManager.getInstance().startSync();
        startService(DownloadNotifier.intentToStartDownloadService(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
        protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
            // The share helper sees each result first; only results it does not claim reach the
            // superclass.
            if (plusOneHelper == null || !plusOneHelper.onActivityResult(requestCode, responseCode, intent)) {
                super.onActivityResult(requestCode, responseCode, intent);
            }
        }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof BackHandler) {
            if (((BackHandler) currentFragment).consumeBackPress()) {
                return;
            }
        }
        // Back handling order: the fragment's BackHandler, then one back-stack pop, then leaving
        // the activity. For example, after search pushes a chooser over TopFragment, the first
        // back press pops to TopFragment and the next one tries an interstitial.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            if (shouldManageOnlyMainFragment) {
                super.onBackPressed();
            } else {
                AppStartupHelper appStartupHelper = new AppStartupHelper(this);
                // In top-level mode the activity closes only when no interstitial was loaded.
                if (!appStartupHelper.loadInterstitialIfEnabled()) {
                    super.onBackPressed();
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void prepareWebView() {
        webview = new WebView(this);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setBuiltInZoomControls(true);
                settings.setDomStorageEnabled(true);
                settings.setDatabaseEnabled(true);
        // From API 16 on, scripts in file URLs are denied access to other file URLs and to content
        // from any origin.
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }

        webview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Down and up events give the view focus if it lacks it; returning false leaves
                // every event to the WebView's own handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }       
        });
    }

    public WebView getWebView() {
        return webview;
    }

    @Override
    public void trackPageView(String pageV, boolean releaseBackdoor) {
        super.trackPageView(pageV, releaseBackdoor);
    }

    @Override
    public void search(Uri maybeMovieUri) {
        // The Clipbox app type goes through the source chooser first; every other type opens the
        // browser fragment directly. A null URI still gets an empty argument bundle, so the
        // chooser's getArguments is never null here.
        if (FeatureFlags.getInstance().getAppType() == ClipApplication.AppType.Clipbox) {
            SourceChooserFragment fragment = new SourceChooserFragment();
            Bundle args = new Bundle();
            if (maybeMovieUri != null) {
                args.putString("url", maybeMovieUri.toString());
            }
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(ViewIds.fragmentContainer, fragment)
            .addToBackStack(null)
            .commit();
        } else {
            openBrowser(maybeMovieUri);
        }
    }

    private void openBrowser(Uri maybeMovieUri) {
        MainFragment fragment = newMainFragment();
        Bundle args = new Bundle();
        if (maybeMovieUri != null) {
            args.putString("url", maybeMovieUri.toString());
        }
        fragment.setArguments(args);
        // Added to the back stack with fades, so back or goTop returns to the fragment it
        // replaced.
        getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        .replace(ViewIds.fragmentContainer, fragment)
        .addToBackStack(null)
        .commit();
    }

    @Override
    public void openMovieUri(final Uri toOpen) {
        // The search is wrapped in a Runnable handed to showDialogAd, so it happens only when that
        // method runs it.
        showDialogAd(new Runnable() {
            public void run() {
                search(toOpen);
            }
        });
    }

    @Override
    public void showAllNewMovies() {
        MovieListModule.showMovieList(getSupportFragmentManager(), ViewIds.fragmentContainer);
    }

    private SourceChooserFragment.ChoiceDelegate clipboxSecondScreenFragmentDelegate; 
    @Override
    public SourceChooserFragment.ChoiceDelegate getDelegate(SourceChooserFragment fragment) {
        // Created once and reused for every chooser; each call receives its fragment, so the
        // delegate keeps no per-fragment state.
        if (clipboxSecondScreenFragmentDelegate == null) {
            clipboxSecondScreenFragmentDelegate = new SourceChooserFragment.ChoiceDelegate() {
                
                @Override
                public void onChoice(SourceChooserFragment fragment, String selectedUrl) {
                    // An empty choice falls back to the url the chooser was created with. For
                    // example, a choice of "" with an argument of an https URL opens that URL;
                    // with no argument either, the browser opens with no url.
                    if (TextUtils.isEmpty(selectedUrl)) {
                        selectedUrl = fragment.getArguments().getString("url");
                    }
                    if (TextUtils.isEmpty(selectedUrl)) {
                        openBrowser(null);
                    } else {
                        openHttpUri(Uri.parse(selectedUrl));
                    }
                }
            };
        }
        return clipboxSecondScreenFragmentDelegate;
    }

    private void openHttpUri(Uri uri) {
        // Only http and https URIs open the browser; any other scheme, such as ftp, is silently
        // ignored.
        if (uri != null) {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                openBrowser(uri);
            }
        }
    }

    @Override
    public void goTop() {
        // Main-only mode has no TopFragment to return to, so it closes the activity; top-level
        // mode pops one entry back toward TopFragment.
        if (shouldManageOnlyMainFragment) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Fragment currentFragment = getCurrentFragment();
        // The menu is cleared and refilled by the container's fragment only on the first call or
        // after that fragment changed, so repeated calls for the same fragment keep the existing
        // items.
        if (menuPopulatedFragment == null || menuPopulatedFragment.get() != currentFragment) {
            menu.clear();
            currentFragment.onCreateOptionsMenu(menu, getMenuInflater());
            menuPopulatedFragment = new WeakReference<Fragment>(currentFragment);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items go to the fragment that last built the menu, set in onPrepareOptionsMenu.
        return menuPopulatedFragment.get().onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's state is stored with the activity's state and read back in onCreate.
        if (webview != null) {
            webview.saveState(outState);
        }
    }

    private MovieListModule.DelegateFactory getMovieListFragmentDelegateBuilder() {
        // Built lazily once and shared by both list delegate getters.
        if (movieListFragmentDelegateBuilder == null) {
            movieListFragmentDelegateBuilder = MovieListModule.createDelegateFactory(this);
        }
        return movieListFragmentDelegateBuilder;
    }

    @Override
    public MovieListFragment.ListDelegate getDelegate(MovieListFragment fragment) {
        // Built on first request and then returned to every list fragment that asks, whatever the
        // fragment passed in.
        if (segmentedMovieListFragmentDelegate == null) {
            segmentedMovieListFragmentDelegate = getMovieListFragmentDelegateBuilder().createMovieDelegate(this);
        }
        return segmentedMovieListFragmentDelegate;
    }

    @Override
    public EmbeddedMovieListFragment.Delegate getDelegate(EmbeddedMovieListFragment fragment) {
        if (embeddedMovieListFragmentDelegate == null) {
            // Cached like the list delegate, so every embedded list fragment shares one instance.
            embeddedMovieListFragmentDelegate = getMovieListFragmentDelegateBuilder().createListDelegate(this);
        }
        return embeddedMovieListFragmentDelegate;
    }

    public ShareAction getGooglePlusOneHelper() {
        return plusOneHelper;
    }
}
