/*
 * Builds the app's top screen from layouts chosen by TopScreenConfig and feature flags. It then
 * wires the menu icons, search box, ad controls and optional embedded movie list to actions on the
 * application and the host activity. onCreateView assembles the toolbar, header, main area and
 * search area in that order, hiding or removing views that the flags turn off, and
 * onActivityCreated then loads the home-icon ad. Searches and page views are passed to the host,
 * which must implement TopNavigator, and a result with request code 1 can hide the hide-ad button.
 * TitleBarHelper is created lazily and shared by the toolbar and the menu actions.
 */
package com.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.WatchVideoAdActivity;

import com.b.a.a.resources.AppHelper;
import com.b.a.a.resources.WebLinks;
import com.share.bonus.ItemChooserActivity;
import com.sollano.list.EmbeddedMovieListFragment;
import com.a.a.picker.ItemPicker;
import com.app.ui.res.AppResources;
import com.search.query.SearchBuilder;
import com.search.query.SearchType;

import to.rainy.d.android.HomeIconAdView;

public class TopFragment extends BaseFragment {
    /**
     * Custom search address read from a string resource in onCreateView. Null means the standard
     * search layout and query builder are used.
     */
    private Uri searchUrl;
    /**
     * Created lazily by getMenuHelper. The Clipbox list runnables read this field directly, so it
     * must be set before they run.
     */
    private TitleBarHelper menuHelper;

    private EditText searchBox;
    /**
     * Only Unknown is assigned in this class, so buildSearchUri leaves the builder's type unset.
     */
    private SearchType searchType = SearchType.Unknown;
    /**
     * The hide-ad button, or null when the current layout has none.
     */
    private View hideAdView;

    private void refreshHideAd() {
        updateHideAd(null);
    }

    /**
     * A non-null override decides directly, for example true after a successful item choice. Null
     * falls back to hiding the button when the hide-ad feature flag is off. A hidden button is
     * also detached from its parent, and a shown one opens the watch-video flow when tapped.
     */
    private void updateHideAd(Boolean overrideFlagForHidden) {
        if (hideAdView != null) {
            final boolean hideAd = overrideFlagForHidden != null ? overrideFlagForHidden : !FeatureFlags.getInstance().isHideAdButtonEnabled();
            if (hideAd) {
                hideAdView.setVisibility(View.GONE);
                removeFromParent(hideAdView);
            }
            else {
                hideAdView.setVisibility(View.VISIBLE);
                hideAdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWatchVideo();
                    }
                });
            }
        }
    }

    @Override
    protected String getTrackerScreenName() {
        return "Top";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the one openWatchVideo uses for the preferences activity. When
            // ItemChooserActivity yields a selected item, the hide-ad button is forced hidden.
            case 1:
                if (ItemChooserActivity.extractSelectedItem(
                        getMainApp().getItemManagerWrapper(),
                        resultCode,
                        data
                ) != null) {
                    updateHideAd(true);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Detaching as well as setting GONE takes the view out of the hierarchy. Views whose parent is
     * not a ViewGroup are left attached.
     */
    private void removeFromParent(View view) {
        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    private boolean hasNoSearchUrl() {
        return searchUrl == null;
    }

    private boolean isMovieListMode() {
        return ScreenMode.MovieList.equals(getScreenConfig().getScreenMode());
    }

    private Uri getSearchUrl() {
        return searchUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The search address must be known before inflateSearch and the extra-actions check below,
        // because both branch on hasNoSearchUrl.
        final String customSearchUrl = getString(AppResources.StringIds.webview_custom_serach_url);
        if (!TextUtils.isEmpty(customSearchUrl)) {
            this.searchUrl = Uri.parse(customSearchUrl);
        }

        final View wrapper = inflater.inflate(AppResources.LayoutIds.top_wrapper, container, false);

        final ViewGroup toolbarContainer = (ViewGroup) wrapper.findViewById(AppResources.ViewIds.toolbar_container);
        inflateToolbar(inflater, toolbarContainer);

        final ViewGroup topHeaderContainer = (ViewGroup) wrapper.findViewById(AppResources.ViewIds.header_container);
        inflateHeader(inflater, topHeaderContainer);

        final ViewGroup contentView = (ViewGroup) wrapper.findViewById(AppResources.ViewIds.main_container);
        inflateMainArea(inflater, contentView);

        // search_container is looked up only after inflateMainArea because it comes from the
        // main-area layout. Without it, the search layout goes straight into the content view.
        final ViewGroup searchContainer = (ViewGroup) contentView.findViewById(AppResources.ViewIds.search_container);
        inflateSearch(inflater, searchContainer != null ? searchContainer : contentView);

        // The app description stays visible only when isNeverAllowed is true.
        if (!FeatureFlags.getInstance().isNeverAllowed()) {
            hideViewById(AppResources.ViewIds.top_app_description, wrapper);
        }

        final ViewGroup extraActionsContainer = (ViewGroup) contentView.findViewById(AppResources.ViewIds.extra_actions_container);
        if (extraActionsContainer != null) {
            // Extra actions show only when there is no custom search address and the screen is not
            // in movie-list mode. For example, a custom address hides them whatever the mode.
            extraActionsContainer.setVisibility(hasNoSearchUrl() && !isMovieListMode()
                    ? View.VISIBLE
                    : View.GONE
            );
        }

        // When this ad is disabled, its loading is cancelled, then the view is hidden and
        // detached.
        if (!FeatureFlags.getInstance().isHomeIconMentosEnabled()) {
            final HomeIconAdView homeIconMentosAd = (HomeIconAdView) wrapper.findViewById(AppResources.ViewIds.home_icon_ad_mentos);
            if (homeIconMentosAd != null) {
                homeIconMentosAd.cancelLoading();
                homeIconMentosAd.setVisibility(View.GONE);
                removeFromParent(homeIconMentosAd);
            }
        }

        hideAdView = wrapper.findViewById(AppResources.ViewIds.top_hide_ad);
        // Must follow the lookup above. If the layout has no hide-ad button, updateHideAd does
        // nothing.
        refreshHideAd();

        // When the adless link flag is off, the button is detached rather than just hidden.
        final View useAdlessButton = wrapper.findViewById(AppResources.ViewIds.top_use_adless_app);
        if (useAdlessButton != null) {
            if (FeatureFlags.getInstance().isAdlessLinkEnabled()) {
                useAdlessButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAdlessApp();
                    }
                });
            }
            else {
                removeFromParent(useAdlessButton);
            }
        }

        return wrapper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the wrapper built in onCreateView, so the home-icon ad is looked up only
        // after the whole layout exists.
        updateHomeIconAd((HomeIconAdView) getView().findViewById(AppResources.ViewIds.home_icon_ad));
    }

    /**
     * Null means the layout has no home-icon ad. A disabled ad has its loading cancelled and is
     * hidden, but unlike the mentos ad it stays attached.
     */
    private void updateHomeIconAd(HomeIconAdView homeIconAd) {
        if (homeIconAd != null) {
            if (!FeatureFlags.getInstance().isHomeIconEnabled()) {
                homeIconAd.cancelLoading();
                homeIconAd.setVisibility(View.GONE);
            }
            else {
                homeIconAd.load();
            }
        }
    }

    /**
     * Missing ids are skipped, so one set of listeners works across layout variants that lack some
     * icons.
     */
    private void setClickListenerById(int id, View container, View.OnClickListener listener) {
        final View view = container.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private void hideViewById(int id, View container) {
        final View view = container.findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * getMenuHelper creates the TitleBarHelper on first use, which is here, before inflateMainArea
     * reads it.
     */
    private void inflateToolbar(LayoutInflater inflater, ViewGroup container) {
        final int layout = getScreenConfig().getToolbarLayout();
        final View toolbar = getMenuHelper().inflateTitleBar(inflater, layout, container);
        if (getScreenConfig().isToolbarHidden()) {
            toolbar.setVisibility(View.GONE);
        }
    }

    private void inflateHeader(LayoutInflater inflater, ViewGroup container) {
        final int layoutId = getScreenConfig().getHeaderLayout();
        // A layout id of 0 means no header is inflated.
        if (layoutId != 0) {
            inflater.inflate(layoutId, container);
        }
    }

    private void inflateMainArea(LayoutInflater inflater, ViewGroup contentView) {
        // Captured in a local for the anonymous listeners below. setupClipboxMenu reads the field
        // instead, which this call has already set.
        final TitleBarHelper menuHelper = getMenuHelper();
        final TopScreenConfig screenConfig = getScreenConfig();
        inflater.inflate(screenConfig.getMainAreaLayout(getActivity()), contentView, true);

        // Clipbox apps fill the main area's listView with the chooser items built in
        // setupClipboxMenu.
        if (FeatureFlags.getInstance().getAppType() == ClipApplication.AppType.Clipbox) {
            setupClipboxMenu((ListView) contentView.findViewById(AppResources.ViewIds.listView));
        }

        // The embedded list needs both the movie-list mode from TopScreenConfig and the global
        // flag. It replaces whatever is in fragment_movie_list through the child fragment manager.
        if (isMovieListMode() && FeatureFlags.getInstance().isMovieListEnabled()) {
            final EmbeddedMovieListFragment movieList = EmbeddedMovieListFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(AppResources.ViewIds.fragment_movie_list, movieList)
                    .commit();
        }

        // Without the ad-free licence, the more-apps, about and help icons are hidden. With it,
        // only more-apps is hidden, and only when the viral more-apps flag is off.
        if (!FeatureFlags.getInstance().isAdFreeLicensed()) {
            hideViewById(AppResources.ViewIds.menu_icon_moreapps, contentView);
            hideViewById(AppResources.ViewIds.menu_icon_about, contentView);
            hideViewById(AppResources.ViewIds.menu_icon_help, contentView);

            if (!screenConfig.isSupported()) {
                hideViewById(AppResources.ViewIds.menu_icon_twitter, contentView);
                hideViewById(AppResources.ViewIds.menu_icon_facebook, contentView);
            }
        }
        else if (!FeatureFlags.getInstance().isViralMoreAppsEnabled()) {
            hideViewById(AppResources.ViewIds.menu_icon_moreapps, contentView);
        }

        // Listeners are attached even to icons hidden above. GONE views receive no clicks, so the
        // listeners only matter for visible icons.
        setClickListenerById(AppResources.ViewIds.menu_icon_moreapps, contentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreApps();
            }
        });
        setClickListenerById(AppResources.ViewIds.menu_icon_about, contentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAboutPage();
            }
        });
        setClickListenerById(AppResources.ViewIds.menu_icon_help, contentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpPage();
            }
        });
        setClickListenerById(AppResources.ViewIds.menu_icon_twitter, contentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTwitterBonus();
            }
        });
        setClickListenerById(AppResources.ViewIds.menu_icon_facebook, contentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookBonus();
            }
        });
        setClickListenerById(AppResources.ViewIds.videosOnDevice, contentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuHelper.openVideoImport();
            }
        });
        setClickListenerById(AppResources.ViewIds.playlist, contentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuHelper.openPlaylists();
            }
        });
        setClickListenerById(AppResources.ViewIds.slideShow, contentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuHelper.openSlideShow();
            }
        });
        setClickListenerById(AppResources.ViewIds.slideShowImport, contentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuHelper.openImagePicker();
            }
        });
    }

    /**
     * Item positions follow the order of the addItem calls, so position 0 opens video import and
     * position 4 starts a search. Reordering the calls changes what each row does.
     */
    private void setupClipboxMenu(ListView listView) {
        ItemPicker<Runnable> picker = new ItemPicker<Runnable>(getActivity());
        picker.addItem(
                AppResources.ChooserIds.clipbox__playlist_import,
                AppResources.StringIds.clipbox__my_files,
                new Runnable() {
                    @Override
                    public void run() {
                        menuHelper.openVideoImport();
                    }
                }
        );
        picker.addItem(
                AppResources.ChooserIds.clipbox__playlist,
                AppResources.StringIds.playlist__title_playlist,
                new Runnable() {
                    @Override
                    public void run() {
                        menuHelper.openPlaylists();
                    }
                }
        );
        picker.addItem(AppResources.ChooserIds.clipbox__slideshow_import,
                AppResources.StringIds.clipbox__camera_import,
                new Runnable() {
                    @Override
                    public void run() {
                        menuHelper.openImagePicker();
                    }
                }
        );
        picker.addItem(
                AppResources.ChooserIds.clipbox__slideshow,
                AppResources.StringIds.slideshow__fragment_title,
                new Runnable() {
                    @Override
                    public void run() {
                        menuHelper.openSlideShow();
                    }
                }
        );
        picker.addItem(
                AppResources.ChooserIds.clipbox__search,
                AppResources.StringIds.top_button_search,
                new Runnable() {
                    @Override
                    public void run() {
                        performSearch();
                    }
                }
        );

        listView.setAdapter(picker.createAdapter(getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Runs the Runnable stored for the tapped row.
                picker.getItem(position).run();
            }
        });
    }

    /**
     * With a custom search address, a fixed custom-search layout is used and searchBox stays null.
     * Otherwise the configured layout, if any, is inflated and searchBox is looked up, which can
     * still be null. Either way performSearch is bound to button_search when it is present.
     */
    private void inflateSearch(LayoutInflater inflater, ViewGroup container) {
        if (!hasNoSearchUrl()) {
            inflater.inflate(AppResources.LayoutIds.top_custom_search, container, true);
        }
        else {
            final int searchLayoutId = getScreenConfig().getSearchLayout(getActivity());
            if (searchLayoutId != 0) {
                inflater.inflate(searchLayoutId, container, true);
            }
            searchBox = (EditText) container.findViewById(AppResources.ViewIds.searchText);
        }

        setClickListenerById(AppResources.ViewIds.button_search, container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the action bar when isActionBarHeader is true, that is for non-Clipbox apps
        // without the movie list. This is re-applied on every resume.
        setActionBarHidden(getScreenConfig().isActionBarHeader());
    }

    /**
     * With a search box, the typed keyword becomes the query and a search page view is tracked.
     * Without one, the custom address is opened as is, or a query-less search Uri is built when
     * there is none. The host activity must implement TopNavigator.
     */
    private void performSearch() {
        final Uri baseUri = getSearchUrl();
        final Uri uri;
        if (searchBox != null) {
            final String keyword = searchBox.getText().toString();
            uri = buildSearchUri(searchType).setQuery(keyword).build();
            trackSearchPage(keyword);
        }
        else {
            uri = (baseUri == null ? buildSearchUri(searchType).setQuery(null).build() : baseUri);
        }

        ((TopNavigator) getActivity()).search(uri);
    }

    private ClipApplication getMainApp() {
        return (ClipApplication) getActivity().getApplication();
    }

    private SearchBuilder buildSearchUri(SearchType lastSearchType) {
        final SearchBuilder builder = getMainApp().newSearchQueryUriBuilder();
        if (lastSearchType != SearchType.Unknown) {
            builder.setType(lastSearchType);
        }
        return builder;
    }

    /**
     * The keyword is appended as an encoded path segment, so "cats" yields "/search/cats" and "a
     * b" yields "/search/a%20b". That path is sent to the host as a search page view.
     */
    private void trackSearchPage(String keyword) {
        final Uri uri = Uri.parse("/search/")
                .buildUpon()
                .appendPath(TextUtils.isEmpty(keyword) ? "" : keyword)
                .build();
        String path = uri.getEncodedPath();
        ((TopNavigator) getActivity()).trackPageView(path, true);
    }

    private WebLinks getLinkConfig() {
        return AppHelper.getInstance().getWebLinks();
    }

    private void openAboutPage() {
        openWebViewUri(getLinkConfig().getAboutUri());
    }

    private void openHelpPage() {
        openWebViewUri(getLinkConfig().getHelpUri());
    }

    /**
     * Opens the share page first, then awards service points under the given key right away,
     * without waiting for the page.
     */
    private void openTwitterBonus() {
        openWebViewUri(getMainApp().getUriCollection().facebookShare.baseUri);
        getMainApp().giveServicePoints("gen.bonus.twitter");
    }

    private void openFacebookBonus() {
        openWebViewUri(getMainApp().getUriCollection().facebookShare.shareUri);
        getMainApp().giveServicePoints("gen.bonus.facebook");
    }

    private void openWebViewUri(Uri uri) {
        getMainApp().openUriInSimpleWebViewActivity(this, uri);
    }

    protected void openMoreApps() {
        getMainApp().openUriInBrowserApp(this, getLinkConfig().getMoreLinkUri());
    }

    /**
     * Point system v2 opens the video-ad activity directly. Otherwise the preferences activity is
     * started with request code 1, and onActivityResult inspects its result.
     */
    protected void openWatchVideo() {
        final ClipApplication app = getMainApp();
        if (app.shouldSupportPointSystemV2()) {
            startActivity(WatchVideoAdActivity.newIntent(getActivity()));
        }
        else {
            startActivityForResult(
                    app.createIntentToLaunchPreferencesActivity(1),
                    1
            );
        }
    }

    protected void openAdlessApp() {
        getMainApp().openUriForAdlessApplication(getActivity());
    }

    /**
     * Lazy creation means the first caller, normally inflateToolbar, builds the helper bound to
     * this fragment.
     */
    private TitleBarHelper getMenuHelper() {
        if (menuHelper == null) {
            menuHelper = new TitleBarHelper(this);
        }
        return menuHelper;
    }

    /**
     * Read from FeatureFlags on each call rather than cached in the fragment.
     */
    private TopScreenConfig getScreenConfig() {
        return FeatureFlags.getInstance().getLocalSettings();
    }

    /**
     * MovieList is reported by TopScreenConfig when its movie-list resource is true. It hides the
     * extra actions and, together with the global flag, embeds the movie list fragment.
     */
    public enum ScreenMode {
        Default,
        MovieList
    }
}
