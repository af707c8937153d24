/*
 * Decides which layouts and header style the top screen uses. The inputs are resource values read
 * once in the constructor, the global FeatureFlags, and an ad-free check supplied through
 * ConfigSource. Choices follow a fixed precedence: the Clipbox app type first, then movie list,
 * then ad-free mode, then the numbered variation.
 */
package com.app.ui;

import android.content.Context;
import android.content.res.Resources;

import com.app.ui.res.AppResources;

public class TopScreenConfig {
    private ConfigSource source;
    private int variationId;
    private boolean toolbarHidden;
    private boolean movieListEnabled;

    public TopScreenConfig(Resources resources, ConfigSource source) {
        this.source = source;
        variationId = resources.getInteger(AppResources.IntegerIds.topscreen_variation_id);
        toolbarHidden = resources.getBoolean(AppResources.BoolIds.topscreen_variation_toolbar_hidden);
        movieListEnabled = resources.getBoolean(AppResources.BoolIds.movielist_enabled);
        // The variation must lie between 1 and 10 inclusive. Any other resource value fails
        // construction with IllegalArgumentException.
        if (variationId < 1 || variationId > 10) {
            throw new IllegalArgumentException("invalid variationId: " + variationId);
        }
    }

    private boolean isAdFreeMode() {
        return source.isAdFree();
    }

    public boolean isToolbarHidden() {
        // Ad-free mode always shows the toolbar, whatever the resource says.
        return isAdFreeMode() ? false : toolbarHidden;
    }

    /**
     * Variation 1 uses the standard main area, and any other variation is looked up by name. For
     * example, variation 3 loads the layout named top_variant_main_3, and getIdentifier returns 0
     * when no such layout exists in the app package.
     */
    public int getMainAreaLayout(Context context) {
        final int layout;
        if (isClipboxVariant()) {
            layout = AppResources.LayoutIds.top_main_area_clipbox;
        }
        else if (FeatureFlags.getInstance().isMovieListEnabled()) {
            layout = AppResources.LayoutIds.top_main_area_with_movie_list;
        }
        else if (isAdFreeMode()) {
            layout = AppResources.LayoutIds.top_main_area;
        }
        else {
            switch (variationId) {
                case 1: {
                    layout = AppResources.LayoutIds.top_main_area;
                    break;
                }
                default: {
                    final String layoutIdName = "top_variant_main_" + variationId;
                    final Resources resources = context.getResources();
                    layout = resources.getIdentifier(layoutIdName, "layout", context.getPackageName());
                    break;
                }
            }
        }
        return layout;
    }

    public int getHeaderLayout() {
        final int headerLayout;
        // Action-bar-header screens, meaning neither Clipbox nor movie list, get the logo header.
        // The others get the action-bar header layout.
        if (isActionBarHeader()) {
            headerLayout = AppResources.LayoutIds.top_header_logo;
        }
        else {
            headerLayout = AppResources.LayoutIds.top_header_actionbar;
        }
        return headerLayout;
    }

    /**
     * Returns 0, meaning no search layout, for Clipbox apps and for any variation other than 1
     * outside ad-free mode.
     */
    public int getSearchLayout(Context context) {
        int searchLayoutId = 0;
        if (isClipboxVariant()) {
            searchLayoutId = 0;
        }
        else if (isAdFreeMode()) {
            searchLayoutId = AppResources.LayoutIds.top_std_search;
        }
        else {
            switch (variationId) {
                case 1: {
                    searchLayoutId = AppResources.LayoutIds.top_std_search;
                    break;
                }
            }
        }

        return searchLayoutId;
    }

    public boolean isSupported() {
        return true;
    }

    public TopFragment.ScreenMode getScreenMode() {
        return movieListEnabled ? TopFragment.ScreenMode.MovieList : TopFragment.ScreenMode.Default;
    }

    /**
     * Clipbox takes priority over movie list, and the movie-list toolbar is the one with
     * slideshow.
     */
    public int getToolbarLayout() {
        return isClipboxVariant()
                ? AppResources.LayoutIds.toolbar_bottom_clipbox
                : movieListEnabled ? AppResources.LayoutIds.toolbar_bottom_with_slideshow : AppResources.LayoutIds.toolbar_bottom;
    }

    private boolean isClipboxVariant() {
        return FeatureFlags.getInstance().getAppType() == ClipApplication.AppType.Clipbox;
    }

    public boolean isActionBarHeader() {
        return !isClipboxVariant() && !movieListEnabled;
    }

    public interface ConfigSource {
        boolean isAdFree();
    }
}
