/*
 * Decides whether a URL points at one of a fixed set of video sites. Only http or https URLs with
 * a host can match. The always-block flag makes one domain count on its own. Otherwise, the full
 * list applies only while the settings flag is unset.
 */
package com.app.ui;

import android.content.Context;
import android.net.Uri;

import com.a.a.ads.LoggerFactory;
import com.drasator.core.app.PrefsFlag;

public class SupportedSiteChecker {
    private PrefsFlag settings;

    public SupportedSiteChecker(Context context) {
        this.settings = LoggerFactory.createLogger(context.getApplicationContext());
    }

    private boolean matchesDomain(String host, String domain) {
        // Matches the domain itself or any of its subdomains. For example, "m.youtube.com" matches
        // "youtube.com", but "notyoutube.com" does not, because the leading dot is required.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public boolean isSupportedSite(String urlString) {
        boolean result = false;
        Uri uri = Uri.parse(urlString);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (("http".equals(scheme) || "https".equals(scheme)) && (host != null)) {
            if (FeatureFlags.getInstance().isAlwaysBlockYoutube() && matchesDomain(host, "youtube.com")) {
                result = true;
            } else if (!settings.isFlagSet() && (
                    matchesDomain(host, "youtube.com") || matchesDomain(host, "dailymotion.com") ||
                    matchesDomain(host, "veoh.com") || matchesDomain(host, "vimeo.com") ||
                    matchesDomain(host, "fc2.com") || matchesDomain(host, "nicovideo.jp") ||
                    matchesDomain(host, "youku.com")
            )) {
                result = true;
            }
        }
        return result;
    }
}
