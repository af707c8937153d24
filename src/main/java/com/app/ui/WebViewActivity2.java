/*
 * Hosts one full-screen WebView with JavaScript, DOM storage and zoom enabled, and sends its
 * client callbacks to overridable hook methods on the activity. Every intercepted navigation stays
 * in the same WebView except market links, which go to an external app. Cookies sync only while
 * the activity is resumed. Back presses walk the page history before finishing the activity,
 * unless goesBackOnBackPressed is turned off. Subclasses customise behaviour by overriding the
 * window-feature, client-factory and hook methods.
 */
package com.app.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity2 extends android.support.v7.app.AppCompatActivity {
    private WebView webview;
    /**
     * When false, back finishes the activity immediately instead of stepping back through the page
     * history.
     */
    private boolean goesBackOnBackPressed = true;

    public boolean goesBackOnBackPressed() {
        return goesBackOnBackPressed;
    }

    public void setGoesBackOnBackPressed(boolean goesBackOnBackPressed) {
        this.goesBackOnBackPressed = goesBackOnBackPressed;
    }

    public WebView getWebView() {
        return webview;
    }

    public WebView webView() {
        return webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, so this runs ahead
        // of super.onCreate and setContentView.
        supportRequestWindowFeatures();
        super.onCreate(savedInstanceState);

        // createInstance must come before the getInstance calls in onResume and onPause.
        CookieSyncManager.createInstance(this);
        webview = createWebView();
        setContentView(webview);
    }

    protected void supportRequestWindowFeatures() {
        // FEATURE_PROGRESS enables the window progress bar that ChromeClient drives through
        // setProgress.
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected WebView createWebView() {
        final WebView webview = new WebView(this);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // Both clients come from overridable factory methods, so a subclass can swap either one.
        // The defaults route callbacks to this activity's hooks.
        webview.setWebChromeClient(webChromeClient());
        webview.setWebViewClient(webViewClient());
        return webview;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    protected WebChromeClient webChromeClient() {
        return defaultWebChromeClient();
    }

    protected WebChromeClient defaultWebChromeClient() {
        return new ChromeClient(this);
    }

    protected WebViewClient webViewClient() {
        return defaultWebViewClient();
    }

    protected WebViewClient defaultWebViewClient() {
        return new ViewClient(this);
    }

    /**
     * Every intercepted URL is handled here and true is returned, so the WebView does not load it
     * by itself. Market links go to an external app, with the boolean result not used, and
     * everything else is loaded into this WebView.
     */
    @SuppressWarnings("unused")
    protected boolean webviewShouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if ("market".equals(uri.getScheme())) {
            openUriInBrowserApp(uri);
        }
        else {
            getWebView().loadUrl(url);
        }
        return true;
    }

    protected boolean openUriInBrowserApp(String uri) {
        return openUriInBrowserApp(Uri.parse(uri));
    }

    /**
     * Returns true only when startActivity succeeded. When no activity can handle the browsable
     * view intent, the exception is caught and false is returned.
     */
    protected boolean openUriInBrowserApp(Uri uri) {
        boolean didOpen = false;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            startActivity(intent);
            didOpen = true;
        }
        catch (ActivityNotFoundException ignored) {
        }
        return didOpen;
    }

    /**
     * Empty hook called from ViewClient.onReceivedError, for subclasses that react to load
     * failures.
     */
    @SuppressWarnings("unused")
    protected void webviewDidFailLoading(int errorCode, String description, String failingUrl) {

    }

    /**
     * Empty hook called from ViewClient.onPageFinished.
     */
    @SuppressWarnings("unused")
    protected void webviewDidFinishLoading(String url) {

    }

    public void loadUrl(String url) {
        webView().loadUrl(url);
    }

    public String getCurrentUrl() {
        return webView().getUrl();
    }

    @Override
    public void onBackPressed() {
        if (goesBackOnBackPressed()) {
            goBack();
        }
        else {
            goBackOutOfActivity();
        }
    }

    /**
     * Steps back through the WebView history while there is any, and leaves the activity at the
     * first page.
     */
    protected void goBack() {
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        }
        else {
            goBackOutOfActivity();
        }
    }

    protected void goBackOutOfActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only before API level 5 (ECLAIR), where the platform does not call onBackPressed, is
        // back handled here. The repeat-count check reacts to the first press only, not to
        // auto-repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && event.getRepeatCount() == 0) {
            if (goesBackOnBackPressed()) {
                goBack();
            }
            else {
                goBackOutOfActivity();
            }
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Forwards load errors and page completion to the activity's hooks after the base handling.
     * URL interception is left entirely to webviewShouldOverrideUrlLoading.
     */
    public static class ViewClient extends WebViewClient {
        private WebViewActivity2 webActivity;

        public ViewClient(WebViewActivity2 activity) {
            this.webActivity = activity;
        }

        protected WebViewActivity2 getWebActivity() {
            return webActivity;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            getWebActivity().webviewDidFailLoading(errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            getWebActivity().webviewDidFinishLoading(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return getWebActivity().webviewShouldOverrideUrlLoading(view, url);
        }
    }

    public static class ChromeClient extends WebChromeClient {
        private WebViewActivity2 webActivity;

        public ChromeClient(WebViewActivity2 activity) {
            this.webActivity = activity;
        }

        protected WebViewActivity2 getWebActivity() {
            return webActivity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, while the window progress bar runs from 0 to
            // 10000, so 50 percent becomes 5000.
            getWebActivity().setProgress(newProgress * 100);
        }
    }
}
