/*
 * Assets of a loaded ad: the URI to open on click and the image to show.
 */
package com.b.a.j;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface AdAssets {
    Uri getClickUri();
    Drawable getImage();
}
