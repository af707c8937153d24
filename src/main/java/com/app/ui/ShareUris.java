/*
 * Builds the share and point-page Uris once per instance. The point pages come from the app's
 * WebLinks, and the share Uri combines a fixed sharer address with a string resource. Field
 * initializers run before the constructor body, so pointUris exists before facebookShare is built
 * from the Context.
 */
package com.app.ui;

import android.content.Context;
import android.net.Uri;

import com.b.a.a.resources.AppHelper;
import com.b.a.a.resources.WebLinks;
import com.app.ui.res.AppResources.StringIds;

public class ShareUris {
    public final PointUris pointUris = new PointUris(AppHelper.getInstance().getWebLinks());
    public final FacebookShare facebookShare;

    public ShareUris(Context context) {
        facebookShare = new FacebookShare(context);
    }

    public static class FacebookShare {
        public final Uri baseUri = AppHelper.getInstance().getTwitterShareUri();
        public final Uri shareUri;

        private FacebookShare(Context context) {
            Uri shareUri = Uri.parse("http://www.facebook.com/sharer/sharer.php");
            // The u query parameter is filled from the facebook_u string resource.
            // appendQueryParameter encodes the value, so a resource of "a b" ends up as u=a%20b.
            shareUri = shareUri.buildUpon().appendQueryParameter("u", context.getString(StringIds.facebook_u)).build();
            this.shareUri = shareUri;
        }
    }

    public static class PointUris {
        public final Uri pointUri;
        public final Uri pointVideoAdUri;
        public final Uri pointLaunchUri;

        private PointUris() {
            this(null);
        }

        private PointUris(WebLinks webLinks) {
            pointUri = buildPointUri(webLinks, "point");
            pointVideoAdUri = buildPointUri(webLinks, "point_video_ad");
            pointLaunchUri = buildPointUri(webLinks, "point_launch");
        }

        private Uri buildPointUri(WebLinks webLinks, String pointPath) {
            final String uriPath = new StringBuilder()
                    .append("/page/")
                    .append(pointPath)
                    .append("/@appcode@")
                    .toString();
            return webLinks.getUriForPath(uriPath);
        }
    }
}
