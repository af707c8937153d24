/*
 * Shows a web-based advertisement inside a FrameLayout by loading a page from an ad server into a
 * WebView that is created on first use. Settings come from constructor arguments or from XML
 * attributes under the namespace a subclass returns from getNameSpace. The host falls back to one
 * derived from the package name. load() builds the server URIs, creates the hidden WebView and
 * requests the ad URL with the application id. The WebViewClient then reveals the WebView and
 * reports to the AdListener2 when the page finishes without error, and opens links outside the
 * server root in an external activity.
 */
package com.mirezo.core.ad;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.regex.Pattern;

public abstract class AdView extends FrameLayout {

    /**
     * String to quote '.'.
     */
    private static String RX_QUOTED_PERIOD = Pattern.quote(".");

    private String applicationId;
    private String requestHost;

    protected abstract String getNameSpace();

    private AdListener2 listener;
    private WebView webView;

    private Uri serverBaseUri = null;
    private String stayUriPrefix = null;

    private boolean loadOnCreate = false;
    private boolean becomeVisibleOnLoad = false;

    /**
     * The programmatic constructors leave loadOnCreate and becomeVisibleOnLoad false, so load()
     * must be called explicitly and the AdView's own visibility is never changed by a load.
     */
    public AdView(Context context, String applicationId, String requestHost) {
        super(context);
        this.applicationId = applicationId;
        this.requestHost = requestHost;
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    public AdView(Context context, String applicationId) {
        this(context, applicationId, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractConfigurationsFromAttributeSet(attrs);
        // isInEditMode() keeps layout preview tools from starting a network load.
        if (loadOnCreate && !isInEditMode()) {
            load();
        }
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractConfigurationsFromAttributeSet(attrs);
        if (loadOnCreate && !isInEditMode()) {
            load();
        }
    }

    private void extractConfigurationsFromAttributeSet(AttributeSet attrs) {
        applicationId = extractStringFromAttributeSet(attrs, "appId");
        requestHost = extractStringFromAttributeSet(attrs, "host");
        becomeVisibleOnLoad = attrs.getAttributeBooleanValue(getNameSpace(),
                "becomeVisibleOnLoad", true);
        loadOnCreate = attrs.getAttributeBooleanValue(getNameSpace(), "loadOnCreate", false);
    }

    private String extractStringFromAttributeSet(AttributeSet attrs, String key) {
        // A resource reference wins over a literal attribute value; with neither present the
        // result is null.
        int resId = attrs.getAttributeResourceValue(getNameSpace(), key, 0);
        return resId != 0 ? getContext().getString(resId) : attrs.getAttributeValue(getNameSpace(),
                key);
    }

    /**
     * Set listener that listens to ads' loading result and click event.
     */
    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    private String getRequestHost() {
        // A null or empty explicit host falls back to the host derived from the package name.
        return !TextUtils.isEmpty(requestHost) ? requestHost : getDefaultRequestHost();
    }

    /**
     * Get default request host.
     */
    protected String getDefaultRequestHost() {
        return requestHostForCurrentApplication(getContext());
    }

    /**
     * Strips a leading "test." and swaps the first two dot-separated segments, so
     * "org.sample.reader" and "test.org.sample.reader" both give "sample.org", while "org.sample"
     * yields null. The quoted pattern makes split treat the period literally, and the limit of 3
     * keeps everything after the second period in the last element.
     */
    private static String requestHostFromPackageId(String packageId) {
        if (packageId.startsWith("test.")) {
            packageId = packageId.substring(5);
        }
        String[] parts = packageId.split(RX_QUOTED_PERIOD, 3);
        return parts.length > 2 ? parts[1] + "." + parts[0] : null;
    }

    private static String requestHostForCurrentApplication(Context context) {
        return requestHostFromPackageId(context.getPackageName());
    }

    private void prepareServerUri() {
        Uri baseUri = Uri.parse("http://" + getRequestHost() + "/");
        stayUriPrefix = baseUri.toString();
        serverBaseUri = baseUri.buildUpon().appendPath("ad").build();
    }

    private void prepareWebView() {
        // The WebView is created once and added hidden; it becomes visible only when a page
        // finishes without error.
        if (webView == null) {
            webView = createWebView();
            webView.setVisibility(View.INVISIBLE);
            addView(webView);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        // dp
        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getContext()
                .getResources().getDisplayMetrics());
        LinearLayout.LayoutParams wvlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
        WebView webView = new WebView(getContext());
        webView.setLayoutParams(wvlp);
        webView.setWebViewClient(createWebViewClient());
        // height * 100 / 100 equals height, so at density 2.0 the 200-pixel height gives an
        // initial scale of 200 percent.
        webView.setInitialScale(height * 100 / 100);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setPluginState(WebSettings.PluginState.OFF);

        return webView;
    }

    private WebViewClient createWebViewClient() {

        final AdView adView = this;

        return new WebViewClient() {

            // Holds the first error code seen during the current page load, with 0 meaning none;
            // onPageFinished resets it for the next load.
            private int errorCode = 0;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs under the server root stay in the WebView. Any other URL goes to an
                // ACTION_VIEW activity, and the WebView is told not to load it whether or not an
                // activity was found; onAdClicked fires only after startActivity succeeds.
                if (!url.startsWith(stayUriPrefix)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);

                    try {
                        getContext().startActivity(intent);
                        if (listener != null) {
                            listener.onAdClicked(adView);
                        }
                    } catch (ActivityNotFoundException e) {
                    }

                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                if (this.errorCode == 0) {
                    this.errorCode = errorCode;
                }
                // onAdError is reported for every error callback, not only the first.
                if (listener != null) {
                    listener.onAdError(adView, description);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A page that reported any error stays hidden and onAdLoaded is not called.
                if (errorCode == 0) {
                    webView.setVisibility(View.VISIBLE);

                    if (becomeVisibleOnLoad) {
                        setVisibility(View.VISIBLE);
                    }

                    if (listener != null) {
                        listener.onAdLoaded(adView);
                    }
                }
                errorCode = 0;
            }
        };
    }

    /**
     * Downloads the advertisement content and load it upon completion.
     */
    public void load() {
        prepareServerUri();
        prepareWebView();
        Uri uri = serverBaseUri.buildUpon().appendQueryParameter("id", applicationId).build();
        webView.loadUrl(uri.toString());
    }

    /**
     * Returns the webView being responsible for rendering the ad content.
     */
    public WebView getWebView() {
        // Creates the WebView on demand so callers can configure it before load(); it stays
        // invisible until a successful load.
        prepareWebView();
        return webView;
    }

    /**
     * Cancel the ad loading as soon as possible.
     */
    public void cancelLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

}
