/*
 * Puts WebViewActivity2's web view in place of a placeholder view inside a layout chosen by intent
 * extra, loads the intent's data URI, and shows loading progress. Each lifecycle step reports a
 * fixed code to ActivityHooks, and resume and pause are also forwarded to AdColonyHelper. Layout
 * buttons finish the activity with RESULT_CANCELED, or with RESULT_ACTION carrying the pressed
 * view's id.
 */
package com.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.app.ui.res.AppResources;
import com.a.a.a.AdColonyHelper;

/**
 * Shows the page given as the intent's data in a web view and reports the pressed action button as its result.
 */
public class WebViewActivity extends WebViewActivity2
{
  private ProgressBar webviewProgressBar;

  public static final String EXTRA_LAYOUT_RESOURCE_ID = "layoutResId";
  public static final String EXTRA_RESULT_ACTION_ID = "actionId";

  /**
   * RESULT_FIRST_USER is the first result code reserved for app use, so it cannot clash with
   * RESULT_OK or RESULT_CANCELED.
   */
  public static final int RESULT_ACTION = RESULT_FIRST_USER;


  protected int getLayoutResId()
  {
    Intent intent = getIntent();
    int result = 0;

    if (intent != null)
    {
      result = intent.getIntExtra(EXTRA_LAYOUT_RESOURCE_ID, 0);
    }

    // A missing or zero extra falls back to the default web view layout.
    if (result == 0)
    {
      result = AppResources.LayoutIds.webview;
    }

    return result;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Window features must be requested before content is set, so the no-title request comes
    // before super.onCreate.
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();

    // Without a data URI there is nothing to load, so the activity closes before any layout is
    // set.
    if (intent == null || intent.getData() == null)
    {
      finish();
      return;
    }

    setContentView(getLayoutResId());

    webviewProgressBar = (ProgressBar) findViewById(AppResources.ViewIds.webviewProgressBar);

    getWebView().setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        // hide the progress bar once the page is fully loaded
        WebViewActivity.this.webviewProgressBar.setProgress(progress);

        if (progress == 100) {
          WebViewActivity.this.webviewProgressBar.setVisibility(View.GONE);
        }
      }
    });

    // The web view takes the placeholder's layout params and the first child position in its
    // parent. The layout therefore needs a view with the webview id inside a ViewGroup.
    View placeholder = findViewById(AppResources.ViewIds.webview);
    ViewGroup parent = (ViewGroup) placeholder.getParent();
    parent.removeView(placeholder);
    parent.addView(getWebView(), 0, placeholder.getLayoutParams());
    getWebView().loadUrl(intent.getData().toString());

    ActivityHooks.getListener().onActivityAction(this, 1);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    ActivityHooks.getListener().onActivityAction(this, 2);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityHooks.getListener().onActivityAction(this, 3);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    ActivityHooks.getListener().onActivityAction(this, 4);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    ActivityHooks.getListener().onActivityAction(this, 5);
    // The progress bar is reset and shown again on every resume, and the chrome client hides it
    // once progress reaches 100.
    webviewProgressBar.setProgress(0);
    webviewProgressBar.setVisibility(View.VISIBLE);
    AdColonyHelper.onResume(this);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    ActivityHooks.getListener().onActivityAction(this, 6);
    AdColonyHelper.onPause(this);
  }


  public void onCancelButtonPressed(View v)
  {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void onActionButtonPressed(View v)
  {
    // The clicked view's id becomes the action id in the result, so callers tell actions apart by
    // view id.
    onActionButtonPressed(v.getId());
  }

  protected void onActionButtonPressed(int actionId)
  {
    Intent data = new Intent();
    data.putExtra(EXTRA_RESULT_ACTION_ID, actionId);

    setResult(RESULT_ACTION, data);

    finish();
  }

  public static Intent newIntent(Context context, Uri cancelPageUri)
  {
    return newIntent(context, cancelPageUri, AppResources.LayoutIds.webview);
  }

  public static Intent newIntent(Context context, Uri url, int layoutResourceId)
  {
    Class<?> cls = ClassLocator.locate(WebViewActivity.class);
    Intent intent = new Intent(context, cls);
    intent.setData(url);
    intent.putExtra(EXTRA_LAYOUT_RESOURCE_ID, layoutResourceId);

    return intent;
  }
}
