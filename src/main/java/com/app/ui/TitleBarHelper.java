/*
 * Binds the title bar's buttons to seven menu items. Each button is shown or hidden by an
 * ItemFilter, and clicks lead to sharing, playlists, preferences, recent downloads, the slideshow,
 * video import or new movies. Filters are chained delegates: DefaultFilter holds the feature-flag
 * rules, and ExcludeFilter, ModeFilter and the Clipbox filter each narrow what their target
 * accepts. The constructor picks the filter by fragment type, and buttons only act after
 * setupTitleBar or setupTitleBarButtons has bound them. Sharing uses the supplier's ShareAction
 * when one is set and otherwise a default app share.
 */
package com.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.SlideShowActivity;
import app.VideoImportActivity;
import app.playlist.activity.PlaylistActivity;

import com.app.ui.importer.VideoImportFragment;
import com.app.ui.res.AppResources.StringIds;
import com.app.ui.res.AppResources.ViewIds;

public class TitleBarHelper
{
  private static ItemFilter DEFAULT_FILTER = new DefaultFilter();

  /**
   * For the Clipbox app type only share and preferences can show, and only if the default filter
   * also accepts them. Every other item, known or not, is rejected.
   */
  private static ItemFilter CLIPBOX_FILTER = new FilterDelegate(DEFAULT_FILTER)
  {
    @Override
    public boolean accepts(int item)
    {
      switch (item)
      {
      case MENU_ITEM_SHARE:
      case MENU_ITEM_PREFS:
        return super.accepts(item);

      case MENU_ITEM_VIDEO_IMPORT:
      case MENU_ITEM_PLAYLIST:
      case MENU_ITEM_RECENT_DOWNLOADS:
      case MENU_ITEM_NEWS:
      case MENU_ITEM_SLIDESHOW:
        return false;
      }

      return false;
    }
  };

  public static ItemFilter createDefaultFilter()
  {
    // ModeFilter wraps the default rules so news and unknown ids stay hidden. For example,
    // MENU_ITEM_NEWS is rejected even when the movie list flag is on.
    return new ModeFilter(new DefaultFilter());
  }

  public static ItemFilter createFilterExcluding(int item)
  {
    // The exclusion sits inside ModeFilter, so the excluded item is hidden whatever the feature
    // flags say.
    return new ModeFilter(new ExcludeFilter(new DefaultFilter(), item));
  }


  /**
   * These ids are internal to this class and only link views to filters and click actions. They
   * are not view ids.
   */
  private static final int MENU_ITEM_SHARE = 1;
  private static final int MENU_ITEM_PLAYLIST = 2;
  private static final int MENU_ITEM_NEWS = 3;
  private static final int MENU_ITEM_RECENT_DOWNLOADS = 4;
  private static final int MENU_ITEM_PREFS = 5;
  private static final int MENU_ITEM_VIDEO_IMPORT = 6;
  private static final int MENU_ITEM_SLIDESHOW = 7;

  private Fragment fragment;
  private ShareSupplier shareSupplier;
  private ItemFilter filter;

  /**
   * filterFor returns one of the static filters without a ModeFilter wrapper, so here the news
   * item can show when its flag allows.
   */
  public TitleBarHelper(TopFragment fragment)
  {
    bind(fragment, filterFor(FeatureFlags.getInstance().getAppType()));
  }

  /**
   * The import screen hides its own video import entry.
   */
  public TitleBarHelper(VideoImportFragment fragment)
  {
    bind(fragment, createFilterExcluding(MENU_ITEM_VIDEO_IMPORT));
  }

  public TitleBarHelper(Fragment fragment)
  {
    bind(fragment, createDefaultFilter());
  }


  public TitleBarHelper(Fragment fragment, ItemFilter filter)
  {
    bind(fragment, filter);
  }

  private void bind(Fragment fragment, ItemFilter filter)
  {
    this.fragment = fragment;
    this.filter = filter;
  }

  public void setShareSupplier(ShareSupplier shareSupplier)
  {
    this.shareSupplier = shareSupplier;
  }

  public void showAllNewMoviesFrom(TopNavigator navigator)
  {
    navigator.showAllNewMovies();
  }

  public void openVideoImport()
  {
    Intent intent = VideoImportActivity.newIntent(getActivity());
    fragment.startActivity(intent);
  }

  private Activity getActivity()
  {
    return fragment.getActivity();
  }

  private ClipApplication getApp()
  {
    return (ClipApplication) getActivity().getApplication();
  }

  public void openPlaylists()
  {
    Intent intent = PlaylistActivity.newIntentToShowPlaylists(getActivity());

    // The alternate pull-notification count is reset before the playlist screen opens.
    getApp().getAltPullNotificationHelper().resetCount();

    fragment.startActivity(intent);
  }

  public void openPreferences()
  {
    fragment.startActivity(getApp().createIntentToLaunchPreferencesActivity());
  }

  public void openRecentView()
  {
    Intent intent = DownloadActivity.newIntentToView(getActivity());
    fragment.startActivity(intent);
  }

  public void share()
  {
    // Without a supplier, the app itself is shared. A supplier that returns null shows nothing,
    // because showShareDialog ignores a null action.
    if (shareSupplier == null)
    {
      shareApp();
    }
    else
    {
      showShareDialog(shareSupplier.getShareAction());
    }
  }

  public void shareApp()
  {
    StringBuilder b = new StringBuilder();
    // The text reads "[app name] description". The viral URL and hashtags come from string
    // resources, and ShareAction decides whether the URL is appended or sent as an extra.
    b.append('[').append(fragment.getString(StringIds.app_name)).append("] ");
    b.append(fragment.getString(StringIds.top_app_description));

    String url = fragment.getString(StringIds.viral_twitter_url);
    String tags = fragment.getString(StringIds.viral_twitter_hashtags);

    ShareAction action = new ShareAction(fragment, b.toString(), url, tags);

    showShareDialog(action);
  }

  private void showShareDialog(ShareAction action)
  {
    if (action != null)
    {
      // createShareDialog may return null, and then no dialog is shown.
      AlertDialog shareDialog = action.createShareDialog(getActivity());

      if (shareDialog != null)
      {
        shareDialog.show();
      }
    }
  }

  public void openSlideShow()
  {
    Intent intent = SlideShowActivity.newIntent(getActivity());
    fragment.startActivity(intent);
  }

  public void openImagePicker()
  {
    Intent intent = SlideShowActivity.newIntent(getActivity(),
        SlideShowActivity.InitialFragment.IMAGE_PICKER);
    fragment.startActivity(intent);
  }

  public TitleBarHelper setupTitleBar(View titleBar)
  {
    // This always sets click listeners. setupTitleBarButtons with false updates visibility only.
    return setupTitleBarButtons(titleBar, true);
  }

  public TitleBarHelper setupTitleBarButtons(View titleBar, boolean setClickListener)
  {
    // A button missing from the layout is skipped, so one helper serves title bars that have any
    // subset of these views.
    bindItem(titleBar, ViewIds.titlebarShare, MENU_ITEM_SHARE, setClickListener);
    bindItem(titleBar, ViewIds.playlist, MENU_ITEM_PLAYLIST, setClickListener);
    bindItem(titleBar, ViewIds.titlebarNews, MENU_ITEM_NEWS, setClickListener);
    bindItem(titleBar, ViewIds.titlebarHistory, MENU_ITEM_RECENT_DOWNLOADS, setClickListener);
    bindItem(titleBar, ViewIds.titlebarSettings, MENU_ITEM_PREFS, setClickListener);
    bindItem(titleBar, ViewIds.videosOnDevice, MENU_ITEM_VIDEO_IMPORT, setClickListener);
    bindItem(titleBar, ViewIds.slideShow, MENU_ITEM_SLIDESHOW, setClickListener);

    return this;
  }

  private boolean isItemVisible(int item)
  {
    return filter.accepts(item);
  }

  private static class ModeFilter extends FilterDelegate
  {
    public ModeFilter(ItemFilter target)
    {
      super(target);
    }

    @Override
    public boolean accepts(int item)
    {
      // Only six items reach the target; news and any unknown id are rejected.
      switch (item)
      {
      case MENU_ITEM_SHARE:
      case MENU_ITEM_PLAYLIST:
      case MENU_ITEM_RECENT_DOWNLOADS:
      case MENU_ITEM_PREFS:
      case MENU_ITEM_VIDEO_IMPORT:
      case MENU_ITEM_SLIDESHOW:
        return super.accepts(item);

      }

      return false;
    }
  }

  public static class DefaultFilter implements ItemFilter
  {
    @Override
    public boolean accepts(int item)
    {
      // Playlist, preferences and news follow their feature flags. Every other id, including
      // unknown ones, is accepted.
      switch (item)
      {
      case MENU_ITEM_PLAYLIST:
        return FeatureFlags.getInstance().isAlwaysAllowed();
      case MENU_ITEM_PREFS:
        return FeatureFlags.getInstance().isExportLicensed();
      case MENU_ITEM_NEWS:
        return FeatureFlags.getInstance().isMovieListVisible();
      }

      return true;
    }
  }

  private static class ExcludeFilter extends FilterDelegate
  {
    private int excludeItem;

    public ExcludeFilter(ItemFilter target, int excludeItem)
    {
      super(target);
      this.excludeItem = excludeItem;
    }

    @Override
    public boolean accepts(int item)
    {
      // The excluded item is rejected before the target is asked.
      return item == excludeItem ? false : super.accepts(item);
    }
  }

  public static class FilterDelegate implements ItemFilter
  {
    private ItemFilter target;

    public FilterDelegate(ItemFilter target)
    {
      this.target = target;
    }

    @Override
    public boolean accepts(int item)
    {
      return target.accepts(item);
    }
  }

  private void bindItem(View titleBar, final int viewId, final int item, boolean setClickListener)
  {
    View view = titleBar.findViewById(viewId);

    if (view != null)
    {
      // Visibility is set again on every call, so calling setup after flags change refreshes the
      // bar.
      view.setVisibility(isItemVisible(item) ? View.VISIBLE : View.GONE);

      if (setClickListener && isItemClickable(item))
      {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v)
          {
            onItemClicked(viewId, item);
          }
        });
      }
    }
  }

  private boolean isItemClickable(int item)
  {
    // The starting value matters only for news and video import: they are clickable only when the
    // hosting activity is a TopNavigator. The five other items are always clickable, and unknown
    // ids never are.
    boolean result = getActivity() instanceof TopNavigator;

    switch (item)
    {
    case MENU_ITEM_SHARE:
    case MENU_ITEM_PLAYLIST:
    case MENU_ITEM_RECENT_DOWNLOADS:
    case MENU_ITEM_PREFS:
    case MENU_ITEM_SLIDESHOW:
      result = true;
      break;
    case MENU_ITEM_NEWS:
    case MENU_ITEM_VIDEO_IMPORT:
      break;
    default:
      result = false;
    }

    return result;
  }

  private void onItemClicked(int id, int item)
  {
    switch (item)
    {
    case MENU_ITEM_SHARE:
      share();
      break;
    case MENU_ITEM_PLAYLIST:
      openPlaylists();
      break;
    case MENU_ITEM_RECENT_DOWNLOADS:
      openRecentView();
      break;
    case MENU_ITEM_PREFS:
      openPreferences();
      break;
    case MENU_ITEM_SLIDESHOW:
      openSlideShow();
      break;
    case MENU_ITEM_NEWS:
      // The cast holds because isItemClickable attaches this listener for news only when the
      // activity is a TopNavigator.
      showAllNewMoviesFrom((TopNavigator) getActivity());
      break;
    case MENU_ITEM_VIDEO_IMPORT:
      openVideoImport();
      break;
    }
  }

  public ViewActionBinder wrapView(View v)
  {
    return new ViewActionBinder(v);
  }

  public ViewActionBinder setClickAction(View v, View.OnClickListener clickListener)
  {
    return wrapView(v).setOnClickListener(clickListener);
  }

  public ViewActionBinder setVisibilityFor(View v, int visibility)
  {
    return wrapView(v).setVisibility(visibility);
  }

  /**
   * Wraps a view that may be null so calls can be chained without checks. Each setter does nothing
   * when the view is null and returns this binder.
   */
  public static class ViewActionBinder
  {
    private View v;

    public ViewActionBinder(View v)
    {
      this.v = v;
    }

    public ViewActionBinder setVisibility(int visibility)
    {
      if (v != null)
      {
        v.setVisibility(visibility);
      }

      return this;
    }

    public ViewActionBinder setEnabled(boolean enabled)
    {
      if (v != null)
      {
        v.setEnabled(enabled);
      }

      return this;
    }

    public ViewActionBinder setOnClickListener(View.OnClickListener clickListener)
    {
      if (v != null)
      {
        v.setOnClickListener(clickListener);
      }

      return this;
    }
  }


  public View inflateTitleBar(LayoutInflater inflater, int resId, ViewGroup parent)
  {
    // With attachToRoot true the returned view is the parent, not the inflated bar, so
    // setupTitleBar searches the whole parent for the buttons.
    View view = inflater.inflate(resId, parent, true);
    setupTitleBar(view);

    return view;
  }

  private ItemFilter filterFor(ClipApplication.AppType appType)
  {
    ItemFilter filter;

    // Clipbox gets its restricted filter, and every other app type shares DEFAULT_FILTER.
    switch (appType)
    {
    case Clipbox:
      filter = CLIPBOX_FILTER;
      break;
    default:
      filter = DEFAULT_FILTER;
    }

    return filter;
  }

  public interface ShareSupplier
  {
    ShareAction getShareAction();
  }

  public interface ItemFilter
  {
    boolean accepts(int item);
  }
}
