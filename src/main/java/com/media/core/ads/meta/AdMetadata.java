/*
 * Reads the close-image drawable id from the app's manifest meta-data, returning 0 whenever it
 * cannot be found.
 */
package com.media.core.ads.meta;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AdMetadata {

    public static int getCloseImageResId(Context context) {
        Bundle meta = loadMetaData(context);
        // Bundle.getInt also yields 0 when the key holds a value that is not an int.
        return meta.containsKey("ad_close_img") ? meta.getInt("ad_close_img") : 0;
    }

    private static ApplicationInfo loadApplicationInfo(Context ctx) {
        ApplicationInfo app = null;
        try {
            app = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return app;
    }

    private static Bundle loadMetaData(Context ctx) {
        ApplicationInfo app = loadApplicationInfo(ctx);
        // Never returns null: a missing package entry or absent meta-data yields an empty Bundle,
        // so callers can query it directly.
        return app != null && app.metaData != null ? app.metaData : new Bundle();
    }


}
