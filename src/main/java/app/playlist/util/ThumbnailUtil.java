package app.playlist.util;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class ThumbnailUtil {
    /**
     * Private so the class is used only through its static method.
     */
    private ThumbnailUtil() {
    }

    /** A null url clears the view. */
    public static void setThumbnailUrl(ImageLoader imageLoader, NetworkImageView imageView, String url) {
        imageView.setImageUrl(url, imageLoader);
    }
}
