/*
 * Hosts the activity-owned WebView as the app's main browsing screen. Page-load callbacks drive a
 * progress bar and the share and play buttons, and title-bar and menu actions lead to downloads,
 * bookmarks, URL entry and stream playback. A download reads the current page's HTML through a
 * JavaScript bridge, sends it to a link-extraction activity, and enqueues the chosen items,
 * possibly after an ad shown by downloadManager. Results come back in onActivityResult: request
 * code 1 carries extracted items and code 2 carries a bookmark URL. The pageActive flag is set
 * once the WebView is attached and cleared when the view is destroyed, so WebView callbacks only
 * touch views that exist.
 */
package com.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.app.downloads.Download;
import com.app.downloads.DownloadManager;
import com.a.a.player.Playback;
import com.a.a.player.PlayerRegistry;
import com.a.a.player.VideoPlayer;
import com.app.ui.res.AppResources.ChooserIds;
import com.app.ui.res.AppResources.LayoutIds;
import com.app.ui.res.AppResources.StringIds;
import com.app.ui.res.AppResources.ViewIds;
import com.app.core.share.LabeledList;
import com.b.a.a.flow.EvaluationSettings;
import com.b.a.a.resources.AppEvaluation;
import com.b.a.a.resources.AppHelper;
import com.b.a.video.MediaRegistry.MediaResolver;
import com.b.a.video.RequestOptions;

import java.util.ArrayList;

public class MainFragment extends BaseFragment implements MainActivity.BackHandler
{

@Override
protected String getTrackerScreenName()
{
  return "Main";
}

private ClipApplication getApp()
{
  return (ClipApplication) getActivity().getApplication();
}

private WebView getWebView()
{
  return ((MainActivity) getActivity()).getWebView();
}

/**
 * Created on first use by getToolbarHelper; its share supplier calls buildShareContent each time,
 * so the shared text reflects the page shown at that moment.
 */
private TitleBarHelper toolbarHelper;

private TitleBarHelper getToolbarHelper()
{
  if (toolbarHelper == null) {
    toolbarHelper = new TitleBarHelper(this, TitleBarHelper.createDefaultFilter());
    toolbarHelper.setShareSupplier(new TitleBarHelper.ShareSupplier()
    {
      @Override
      public ShareAction getShareAction()
      {
        return buildShareContent();
      }
    });
  }
  return toolbarHelper;
}

/**
 * Cached on first use from FeatureFlags; the variant checks below decide whether the checker's
 * result blocks navigation, warns on page start, or blocks downloads.
 */
private FeatureVariant settings;

private FeatureVariant getSettings()
{
  if (settings == null) {
    settings = FeatureFlags.getInstance().getSharedSettings();
  }
  return settings;
}

private SupportedSiteChecker siteChecker;

private SupportedSiteChecker getSiteChecker()
{
  if (siteChecker == null) {
    siteChecker = new SupportedSiteChecker(getActivity());
  }
  return siteChecker;
}

private ProgressBar progressBar;
private Button playButton;
private Button shareButton;
private ViewGroup webViewContainer;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState)
{
  // The inflated layout holds a placeholder view with the id ViewIds.webview; setupWebView later
  // swaps it for the activity's WebView, so these views must exist before onActivityCreated runs.
  View rootView = inflater.inflate(LayoutIds.main, container, false);

  getToolbarHelper().inflateTitleBar(inflater, FeatureFlags.getInstance().getToolbarBottomRes(),
          (ViewGroup) rootView.findViewById(ViewIds.toolbar_container));

  playButton = (Button) rootView.findViewById(ViewIds.titlebarPlay);
  shareButton = (Button) rootView.findViewById(ViewIds.titlebarShare);
  progressBar = (ProgressBar) rootView.findViewById(ViewIds.webviewProgressBar);
  webViewContainer = (ViewGroup) rootView.findViewById(ViewIds.webview);

  Button button;

  button = (Button) rootView.findViewById(ViewIds.titlebarTop);
  button.setOnClickListener(new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      scrollToTop();
    }
  });

  button = (Button) rootView.findViewById(ViewIds.titlebarDownload);
  button.setOnClickListener(new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      onDownloadClicked();
    }
  });

  button = (Button) rootView.findViewById(ViewIds.titlebarBookmarks);
  button.setOnClickListener(new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      openBookmarks();
    }
  });

  playButton.setOnClickListener(new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      onPlayClicked();
    }
  });
  return rootView;
}

/**
 * Kept so that repeated triggers, such as shouldOverrideUrlLoading and onPageStarted firing for
 * one navigation, show at most one of these dialogs at a time.
 */
private Dialog unsupportedDialog;

private void showUnsupportedSiteDialog()
{
  if (unsupportedDialog != null && unsupportedDialog.isShowing()) {
    return;
  }

  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
  builder.setCancelable(true).setMessage(StringIds.this_site_is_unsupported).setNegativeButton(StringIds.ok, null);
  unsupportedDialog = builder.create();
  unsupportedDialog.setCanceledOnTouchOutside(true);
  unsupportedDialog.show();
}

private void scrollToTop()
{
  ((Scrollable) getActivity()).goTop();
}

/**
 * Replaces the placeholder with the WebView at index 0 of the same parent, reusing the
 * placeholder's layout params. The clients and JavaScript interface are installed on every call,
 * so each new fragment view replaces those of any earlier one.
 */
private void setupWebView()
{
  WebView webView = getWebView();
  ViewGroup parent = (ViewGroup) webViewContainer.getParent();
  parent.removeView(webViewContainer);
  parent.addView(webView, 0, webViewContainer.getLayoutParams());

  webView.setWebViewClient(new WebViewClient() {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // Returning true stops the WebView from loading the URL. That happens when the page is
      // inactive and when the unsupported-site dialog is shown; otherwise the default client's
      // answer, false, lets the load go ahead.
      boolean overriden = true;
      if (isPageActive()) {
        if (getSettings().isVariantOne() && getSiteChecker().isSupportedSite(url)) {
          showUnsupportedSiteDialog();
        }
        else {
          overriden = super.shouldOverrideUrlLoading(view, url);
        }
      }
      return overriden;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      super.onPageStarted(view, url, favicon);
      if (isPageActive()) {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        shareButton.setEnabled(false);
        // Unlike variant one, variant four only warns here: the page still loads behind the
        // dialog.
        if (getSettings().isVariantFour() && getSiteChecker().isSupportedSite(url)) {
          showUnsupportedSiteDialog();
        }
      }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
      super.onPageFinished(view, url);
      if (isPageActive()) {
        // Forces the bar to its end state even if onProgressChanged never reported 100, and
        // re-enables sharing, which onPageStarted turned off.
        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
        shareButton.setEnabled(true);
        updatePlayButtonVisibility(url);
      }
    }
  });

  webView.setWebChromeClient(new WebChromeClient() {
    @Override
    public void onProgressChanged(WebView view, int progress)
    {
      if (isPageActive()) {
        progressBar.setProgress(progress);
        // Only a full 100 hides the bar; a page that stops at, say, 80 keeps it visible until
        // onPageFinished runs.
        if (progress == 100) {
          progressBar.setVisibility(View.GONE);
        }
      }
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
      super.onReceivedTitle(view, title);
      if (isPageActive()) {
        // Recomputes play-button visibility from the WebView's current URL, since a title can
        // arrive after onPageFinished or for an in-page change.
        updateBookmarkVisibility();
      }
    }
  });

  // A fresh bridge with a random tag is created per setup and registered under that tag, so page
  // scripts can only reach it through the name built in JsBridge.
  jsBridge = new JsBridge();
  String tag = jsBridge.callbackTag;
  webView.addJavascriptInterface(jsBridge, tag);

  // Clearing history keeps consumeBackPress from stepping back into pages seen before this
  // fragment attached the WebView.
  webView.clearHistory();
}

/**
 * The WebView belongs to the activity, so it is only removed from its parent and stopped, not
 * destroyed; a later setupWebView can attach it again. A null WebView or a missing parent is
 * skipped.
 */
private void detachWebView()
{
  WebView webView = getWebView();
  if (webView == null) {
    return;
  }
  ViewParent parent = webView.getParent();
  if (parent != null) {
    ((ViewGroup) parent).removeView(webView);
  }
  webView.stopLoading();
}

private boolean pageActive;

private boolean isPageActive()
{
  return pageActive;
}

@Override
public void onActivityCreated(Bundle savedInstanceState)
{
  super.onActivityCreated(savedInstanceState);

  setupWebView();
  pageActive = true;

  // Start URL precedence is saved state, then fragment arguments, then the app's default; each
  // source is read under the key "url".
  String titlebarUrl = urlFromBundle(savedInstanceState);
  if (titlebarUrl == null) {
    titlebarUrl = urlFromBundle(getArguments());
  }
  if (titlebarUrl == null) {
    titlebarUrl = getApp().getDefaultWebViewStartupUrl();
  }
  getWebView().loadUrl(titlebarUrl);

  com.sollano.share.ShareAction plusOneHelper = ((MainActivity) getActivity()).getGooglePlusOneHelper();
  // downloadManager is created in onCreate, which the fragment lifecycle runs before
  // onActivityCreated, so it is non-null here.
  downloadManager.setListener(plusOneHelper);
}

private String urlFromBundle(Bundle savedInstanceState)
{
  return (savedInstanceState == null) ? null : savedInstanceState.getString("url");
}

@Override
public void onDestroyView()
{
  super.onDestroyView();
  // Cleared before detaching so that any WebView callback arriving afterwards sees the page as
  // inactive and leaves the released views alone.
  pageActive = false;
  detachWebView();
}

/**
 * True on API levels below 11; updatePlayButtonVisibility uses it to show the play button for
 * "youtube" pages only on those older platforms.
 */
private boolean isPreHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

private AdController downloadManager;

@Override
public void onCreate(Bundle savedInstanceState)
{
  super.onCreate(savedInstanceState);
  // Holds the ad gate used by enqueueDownloads; interstitials are enabled only when the app
  // reports Middleflip as having higher priority.
  downloadManager = new AdController(null, new AppEvalCallback(), "dl");
  downloadManager.setInterstitialEnabled(getApp().hasBeadHigherPriority(FlipMode.Middleflip));

  // Does this app use our app evaluation server?
  if (TextUtils.isEmpty(getString(StringIds.appeval_uri))) {
    // An empty appeval_uri string means no evaluation server is configured, so the manager falls
    // back to default evaluation settings.
    downloadManager.getManager().setSettings(EvaluationSettings.getDefault());
  }
}

@Override
public void onDestroy()
{
  super.onDestroy();
  if (downloadManager != null) {
    downloadManager.resume();
  }
}

@Override
public void onResume()
{
  super.onResume();
  resumeWebView();
  CookieSyncManager.getInstance().startSync();
  setActionBarHidden(true);
  com.sollano.share.ShareAction googlePlusOneHelper = ((MainActivity) getActivity()).getGooglePlusOneHelper();
  if (googlePlusOneHelper != null) {
    googlePlusOneHelper.onResume();
  }
}

@Override
public void onPause()
{
  super.onPause();
  pauseWebView();
  CookieSyncManager.getInstance().stopSync();
}

private void resumeWebView()
{
  // The method is looked up by reflection; if it can't be found or invoked, the exception is
  // swallowed and the WebView is simply not resumed.
  try {
    WebView.class.getMethod("onResume").invoke(getWebView());
  }
  catch (Exception ignored) {
  }
}

private void pauseWebView()
{
  // Same reflective lookup as resumeWebView; any failure leaves the WebView running instead of
  // crashing the pause.
  try {
    WebView.class.getMethod("onPause").invoke(getWebView());
  }
  catch (Exception ignored) {
  }
}

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
{
  super.onCreateOptionsMenu(menu, inflater);

  // The order argument, not the call order, sets menu position: download (0) comes first and help
  // (200) last, with the two gaps leaving room for the other items.
  menu.add(0, 6, 0, StringIds.menu_item_download).setIcon(ChooserIds.mkey_dl);
  menu.add(0, 1, 10, StringIds.menu_item_history).setIcon(ChooserIds.mkey_history);
  menu.add(0, 9, 20, StringIds.menu_item_goto).setIcon(ChooserIds.mkey_url);
  menu.add(0, 7, 30, StringIds.menu_item_bookmarks).setIcon(ChooserIds.mkey_bookmark);
  menu.add(0, 5, 100, StringIds.menu_item_preferences).setIcon(android.R.drawable.ic_menu_preferences);
  menu.add(0, 3, 200, StringIds.menu_item_help).setIcon(android.R.drawable.ic_menu_help);
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
  // Ids not handled in this switch return false so the activity or other fragments can still
  // handle them.
  boolean consumed = true;
  switch (item.getItemId()) {
    case 1:
      openDownloadsHistory();
      break;
    case 3:
      getApp().openUriInSimpleWebViewActivity(this, AppHelper.getInstance().getWebLinks().getHelpUri());
      break;
    case 5:
      openPreferences();
      break;
    case 6:
      downloadCurrentPage();
      break;
    case 7:
      openBookmarks();
      break;
    case 8:
      scrollToTop();
      break;
    case 9:
      openUrlDialog();
      break;
    default:
      consumed = false;
      break;
  }
  return consumed;
}

@Override
public boolean consumeBackPress()
{
  // Only consumes the press when the WebView has history; otherwise the activity gets the back
  // press.
  boolean consumed = false;
  if (getWebView().canGoBack()) {
    getWebView().goBack();
    consumed = true;
  }
  return consumed;
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data)
{
  switch (requestCode) {
    // Request code 1 comes from startDocumentExtraction; an empty or missing selection enqueues
    // nothing.
    case 1:
      if (resultCode == Activity.RESULT_OK) {
        ArrayList<MediaSource> interestingItems = LinksActivity.extractInterestingItemsFromResultData(data);
        if (interestingItems != null && interestingItems.size() > 0) {
          enqueueDownloads(interestingItems);
        }
      }
      break;
    // Request code 2 comes from openBookmarks; the chosen bookmark's URI is loaded into the same
    // WebView.
    case 2:
      if (resultCode == Activity.RESULT_OK) {
        Uri url = data.getData();
        if (url != null) {
          getWebView().loadUrl(url.toString());
        }
      }
      break;
  }
}

/**
 * Each item must be a MediaSource; items whose createDownload returns null are logged and dropped.
 * The remaining downloads are wrapped in a runnable that either starts them in DownloadManager or
 * opens DownloadActivity, depending on the app type. If all items are dropped, the runnable still
 * runs with an empty list.
 */
private void enqueueDownloads(ArrayList<?> interestingItems)
{
  Log.d(ClipApplication.TAG, "items: " + interestingItems);
  final ArrayList<Download> downloads = new ArrayList<Download>(interestingItems.size());
  for (final Object interestingItem : interestingItems) {
    final Download download = ((MediaSource) interestingItem).createDownload(getActivity());
    if (download == null) {
      Log.i(ClipApplication.TAG, "Download.fromInterestingItem() returns null for " + interestingItem);
    }
    else {
      downloads.add(download);
    }
  }

  final Runnable runnable;
  if (FeatureFlags.getInstance().getAppType() == ClipApplication.AppType.Clipbox) {
    final DownloadManager manager = DownloadManager.getInstance();
    runnable = new Runnable()
    {
      @Override
      public void run()
      {
        for (Download d : downloads) {
          manager.startDownload(d);
        }
      }
    };
  }
  else {
    final Intent intent = DownloadActivity.newIntentToEnqueue(getActivity(), downloads);
    runnable = new Runnable()
    {
      @Override
      public void run()
      {
        startActivity(intent);
      }
    };
  }

  // With ads disabled the downloads start at once and the ad gate is never consulted.
  if (!getApp().isAdvertisementEnabled()) {
    runnable.run();
    return;
  }

  // Custom ads are forced on when Middleflip has higher priority. Otherwise, for a locale with the
  // feature enabled, they are drawn at the configured rate: with rate 0.25, a draw of 0.1 enables
  // them and a draw of 0.6 does not.
  boolean showClipbox = false;
  if (getApp().hasBeadHigherPriority(FlipMode.Middleflip)) {
    showClipbox = true;
  }
  else {
    if (getApp().isBeadEnabledForCurrentLocale()) {
      double rand = Math.random();  // [0,1)
      double custom = getApp().getBeadPresentationRate();
      if (rand < custom) {
        showClipbox = true;
      }
    }
  }
  downloadManager.setCustomAdsEnabled(showClipbox);

  // The downloads start only when the gate runs this runnable, after any ad it chooses to show.
  downloadManager.showAdThen(getActivity(), new Runnable()
  {
    @Override
    public void run()
    {
      runnable.run();
    }
  });
}

private boolean isHttpUrl(String url)
{
  return url != null && (url.startsWith("http:") || url.startsWith("https:"));
}

/**
 * Does nothing for a missing page source or URL, or for a scheme other than http or https.
 * Otherwise it pauses downloadManager and opens LinksActivity with request code 1, whose result
 * reaches onActivityResult.
 */
private void startDocumentExtraction(String pageSource, String pageUrl)
{
  if (pageSource == null || pageUrl == null) {
    return;
  }
  if (!isHttpUrl(pageUrl)) {
    return;
  }
  downloadManager.pause();
  Intent intent = LinksActivity.newIntentToExtractDocument(getActivity(), pageSource, Uri.parse(pageUrl));
  startActivityForResult(intent, 1);
}

private JsBridge jsBridge;

/**
 * Returns null for an empty or non-http(s) URL, so the title bar gets no share content for pages
 * such as local or data URLs.
 */
private ShareAction buildShareContent()
{
  String url = getWebView().getUrl();
  String title = getWebView().getTitle();
  if (!TextUtils.isEmpty(url) && isHttpUrl(url)) {
    ShareContentBuilder contentBuilder = new ShareContentBuilder(url, title);
    return contentBuilder.build();
  }
  else {
    return null;
  }
}

private class ShareContentBuilder
{
  private String url;
  private String title;

  public ShareContentBuilder(String url, String title)
  {
    this.title = title;
    this.url = url;
  }

  /**
   * Builds title, URL and the share text on separate lines, skipping empty parts: title "T" and
   * URL "U" give "T\nU\n" followed by the viral text. The tweet URL and hashtags travel as
   * separate arguments.
   */
  public ShareAction build()
  {
    StringBuilder builder = new StringBuilder();

    if (!TextUtils.isEmpty(title)) {
      builder.append(title).append('\n');
    }

    if (!TextUtils.isEmpty(url)) {
      builder.append(url).append('\n');
    }

    builder.append(getString(StringIds.viral_twitter_text));
    String twitterUrl = getString(StringIds.viral_twitter_url);
    String twitterViaAccount = getString(StringIds.viral_twitter_hashtags);

    return new ShareAction(MainFragment.this, builder.toString(), twitterUrl, twitterViaAccount);
  }
}

/**
 * Non-Clipbox apps download immediately. Clipbox apps show a three-entry menu: bookmarks, a second
 * entry that opens a confirmation list, and cancel; only the confirmation's first entry downloads.
 */
private void onDownloadClicked()
{
  if (FeatureFlags.getInstance().getAppType() != ClipApplication.AppType.Clipbox) {
    downloadCurrentPage();
  }
  else {
    final LabeledList contextMenuItems = new LabeledList();
    contextMenuItems.add(0, getString(StringIds.clipbox__add_to_bookmark));
    contextMenuItems.add(1, getString(StringIds.clipbox__are_you_ok));
    contextMenuItems.add(2, getString(StringIds.cancel));

    final LabeledList onBookmarkMenu = new LabeledList();
    onBookmarkMenu.add(0, getString(StringIds.clipbox__really));
    onBookmarkMenu.add(1, getString(StringIds.cancel));

    // The confirmation dialog is built before the menu so the menu's listener can show it; its
    // second entry just closes it.
    final AlertDialog onBookmarkDialog = new AlertDialog.Builder(getActivity()).setItems(onBookmarkMenu.toLabelArray(),
            new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                switch (which) {
                  case 0:
                    downloadCurrentPage();
                    break;
                  case 1:
                    break;
                }
              }
            }).setCancelable(true).create();
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setItems(contextMenuItems.toLabelArray(), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        switch (which) {
          case 0:
            openBookmarks();
            break;
          case 1:
            onBookmarkDialog.show();
            break;
          case 2:
            break;
        }
      }
    });
    builder.setCancelable(true);
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);
    onBookmarkDialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }
}

/**
 * When variant one or four is active and the checker reports the URL, a dialog replaces the
 * download. Otherwise the page HTML is read through the bridge.
 */
private void downloadCurrentPage()
{
  // Captured before the asynchronous evaluation, so the extraction is tied to the URL shown when
  // download was requested even if the page changes before the result arrives.
  final String pageUrl = getWebView().getUrl();
  if (getSettings().isVariantOneOrFour() && getSiteChecker().isSupportedSite(pageUrl)) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setCancelable(true).setMessage(StringIds.this_file_type_is_unsupported).setNegativeButton(StringIds.ok, null);
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }
  else {
    // The result comes back on the main thread through JsBridge.setResult; a null result makes
    // startDocumentExtraction return without doing anything.
    jsBridge.evaluate(getWebView(), "document.documentElement.innerHTML", new JsBridge.ResultCallback()
    {
      @Override
      public void onResult(Object result)
      {
        startDocumentExtraction((String) result, pageUrl);
      }
    });
  }
}

private void openDownloadsHistory()
{
  startActivity(DownloadActivity.newIntentToView(getActivity()));
}

private void openPreferences()
{
  startActivity(getApp().createIntentToLaunchPreferencesActivity());
}

private void openBookmarks()
{
  String currentPageTitle = getWebView().getTitle();
  String currentPageUrl = getWebView().getUrl();
  // A page without a title falls back to its URL; both may still be null before any page has
  // loaded.
  if (currentPageTitle == null) {
    currentPageTitle = currentPageUrl;
  }

  Intent intent = new Intent();
  getApp().setIntentClass(intent, BookmarkActivity.class);
  intent.putExtra("CURRENT_PAGE_TITLE", currentPageTitle);
  intent.putExtra("CURRENT_PAGE_URL", currentPageUrl);
  // Request code 2 routes the chosen bookmark back through onActivityResult.
  startActivityForResult(intent, 2);
}

private void openUrlDialog()
{
  UrlDialog dialog = new UrlDialog(getActivity().getLayoutInflater());
  dialog
          .setDefaultUrl(getWebView().getUrl())
          .setPrompt(StringIds.open_url_label_location)
          .setCallback(new UrlDialog.UrlCallback()
          {
            @Override
            public void onUrlSubmitted(String chosenUrl)
            {
              // Input that doesn't start with http: or https: is dropped with no message to the
              // user.
              if (isHttpUrl(chosenUrl)) {
                getWebView().loadUrl(chosenUrl);
              }
            }
          }).createDialog().show();
}

/**
 * Refreshes the play button, not a bookmark control, using the WebView's current URL.
 */
private void updateBookmarkVisibility()
{
  updatePlayButtonVisibility(getWebView().getUrl());
}

/**
 * The button is shown only when the URL resolves to a known media source: "vimeo" always,
 * "youtube" only before Honeycomb. Any other source, an unresolved URL or an empty URL hides it.
 */
private void updatePlayButtonVisibility(String url)
{
  boolean show = false;
  if (TextUtils.isEmpty(url)) {
    show = false;
  }
  else {
    Uri webPageUri = Uri.parse(url);
    MediaResolver resolver;
    resolver = SourceRegistry.getInstance().resolve(webPageUri);
    if (resolver != null) {
      String name = resolver.getName();
      if ("youtube".equals(name)) {
        show = isPreHoneycomb;
      }
      else if ("vimeo".equals(name)) {
        show = true;
      }
    }
  }
  int visibility = show ? View.VISIBLE : View.GONE;
  playButton.setVisibility(visibility);
}

/**
 * A registered player is tried first; if there is none, a VideoPlayer is built from the media
 * resolver with Vimeo quality preference "sd,hd,mobile". A progress dialog stays up until the URL
 * listener reports a stream, which is then opened externally or reported as missing.
 */
private void onPlayClicked()
{
  final String url = getWebView().getUrl();
  if (url == null) {
    return;
  }
  final Uri pageUri = Uri.parse(url);

  final ProgressDialog progress = new ProgressDialog(getActivity());

  PlayerRegistry.UrlListener titlebarOnClick = new PlayerRegistry.UrlListener()
  {
    @Override
    public void onUrlResolved(String streamUrl, String mimeType)
    {
      // The listener may run after the user cancelled the dialog, so it dismisses only a dialog
      // that is still showing.
      if (progress.isShowing()) {
        progress.dismiss();
      }
      if (TextUtils.isEmpty(streamUrl)) {
        showErrorMessage(StringIds.streaming_url_not_found);
      }
      else {
        openStreamInPlayer(Uri.parse(streamUrl), mimeType);
      }
    }
  };

  Playback player = PlayerRegistry.getInstance().findPlayer(pageUri, titlebarOnClick);
  if (player == null) {
    MediaResolver resolver = SourceRegistry.getInstance().resolve(pageUri);
    if (resolver == null) {
      // Pages that no source recognises have no player to start, so the click is ignored without a
      // message.
      return;
    }
    RequestOptions options = new DownloadOptions().putOption("vimeo.preferredQuality", "sd,hd,mobile")
            .build(resolver);

    player = new VideoPlayer(resolver, pageUri, options, titlebarOnClick);
  }

  // The dialog can be cancelled with back only when the player reports it is ready, and cancelling
  // releases that player. Outside touches never cancel it.
  progress.setCancelable(player.isReady());
  final Playback playback = player;
  progress.setOnCancelListener(new DialogInterface.OnCancelListener()
  {
    @Override
    public void onCancel(DialogInterface dialog)
    {
      playback.release();
    }
  });
  progress.setCanceledOnTouchOutside(false);
  progress.setIndeterminate(true);
  progress.setMessage(getString(StringIds.please_wait));
  progress.show();

  player.start();
}

/**
 * Passes the MIME type only when one is known, letting the system match players by type. If no app
 * can handle the intent, an error dialog appears instead of a crash.
 */
private void openStreamInPlayer(Uri streamUri, String mimeType)
{
  Intent intent = new Intent(Intent.ACTION_VIEW);
  if (TextUtils.isEmpty(mimeType)) {
    intent.setData(streamUri);
  }
  else {
    intent.setDataAndType(streamUri, mimeType);
  }

  try {
    startActivity(intent);
  }
  catch (ActivityNotFoundException ignored) {
    showErrorMessage(StringIds.streaming_player_unavailable);
  }
}

private void showErrorMessage(int messageId)
{
  new AlertDialog.Builder(getActivity())
          .setMessage(messageId)
          .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
          })
          .show();
}

/**
 * Implements pathetic javascript bridge.
 */
static class JsBridge
{
  /**
   * Receives the value passed to setResult, always delivered on the main thread.
   */
  interface ResultCallback
  {
    void onResult(Object result);
  }

  /**
   * Built from the current time and a random long, for example "__r_" + millis + '_' + random, so
   * page scripts can't easily guess the interface name.
   */
  private String callbackTag;
  private ResultCallback callback;

  JsBridge()
  {
    callbackTag = "__r_" +
                  System.currentTimeMillis() + '_' +
                  (long) (Math.random() * Long.MAX_VALUE);
  }

  /**
   * Wraps the expression in a javascript: URL that passes its value to setResult on this bridge.
   * Only one callback is held: a second call before the first result arrives replaces the first
   * callback.
   */
  void evaluate(WebView webView, String jsExpression, ResultCallback callback)
  {
    String jsEvaluation = "javascript:" + callbackTag + ".setResult(" + jsExpression + ");";
    Log.d(ClipApplication.TAG, jsEvaluation);

    this.callback = callback;
    webView.loadUrl(jsEvaluation);
  }

  /**
   * Called from the WebView's JavaScript side, not on the UI thread, so the callback is posted to
   * the main looper before it touches any views. The callback is not cleared afterwards.
   */
  @JavascriptInterface
  public void setResult(final String result)
  {
    if (callback != null) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          callback.onResult(result);
        }
      });
    }
  }
}

private class AppEvalCallback implements AppEvaluation.AppHost
{
  @Override
  public void onPrompt()
  {
    ClipApplication app = getApp();
    // Opens the evaluation URI in an external browser and awards service points under the key
    // "gen.bonus.appeval".
    app.openUriInBrowserApp(MainFragment.this, Uri.parse(getString(StringIds.appeval_uri)));

    app.giveServicePoints("gen.bonus.appeval");
  }

  @Override
  public void onDismiss()
  {
  }

  @Override
  public Activity getHostActivity()
  {
    return MainFragment.this.getActivity();
  }
}

}
