package app.playlist.volley;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.LruCache;

import app.slideshow.SlideShowContentProvider;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Volley queues and image loaders. Besides http(s), they serve thumbnails of local media:
 * x-thumbnail://localhost.video/&lt;absolute path&gt; (a frame of the video file),
 * x-thumbnail://mediastore.image.micro/&lt;image id&gt; (the MediaStore micro thumbnail) and
 * x-thumbnail://slideshow.image/&lt;image id&gt; (the slide show's stored thumbnail).
 */
public class VolleyUtil {
    /**
     * Urls with this scheme never reach the HTTP stack.
     */
    static final String THUMBNAIL_SCHEME = "x-thumbnail";

    private VolleyUtil() {
    }

    /** diskCacheSize: bytes of responses kept on disk. */
    public static RequestQueue createRequestQueue(Context context, int diskCacheSize) {
        return createQueue(context, "volley", diskCacheSize);
    }

    /** memoryCacheSize: bytes of decoded bitmaps kept in memory. */
    public static ImageLoader createImageLoader(Context context, int memoryCacheSize) {
        RequestQueue queue = createQueue(context, "volley-images", memoryCacheSize);
        return new ImageLoader(queue, new BitmapCache(memoryCacheSize));
    }

    private static RequestQueue createQueue(Context context, String dirName, int cacheSize) {
        // The application context, so a queue that outlives an activity does not hold on to it.
        Context app = context.getApplicationContext();
        // Each queue gets its own directory so the two disk caches do not share files.
        File dir = new File(app.getCacheDir(), dirName);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(dir, cacheSize),
                new ThumbnailNetwork(app, new BasicNetwork(new HurlStack())));
        // Started here; callers get a running queue.
        queue.start();
        return queue;
    }

    static class ThumbnailNetwork implements Network {
        private final Context context;
        private final Network network;

        ThumbnailNetwork(Context context, Network network) {
            this.context = context;
            this.network = network;
        }

        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            Uri uri = Uri.parse(request.getUrl());
            if (!THUMBNAIL_SCHEME.equals(uri.getScheme())) {
                return network.performRequest(request);
            }
            if ("slideshow.image".equals(uri.getHost())) {
                // The stored blob is already a JPEG and is passed on without decoding.
                byte[] blob = loadSlideShowThumbnail(uri.getLastPathSegment());
                if (blob == null) {
                    // Throwing makes the image loader report an error instead of an empty image.
                    throw new VolleyError("no thumbnail for " + uri);
                }
                return new NetworkResponse(blob);
            }
            Bitmap bitmap = loadThumbnail(uri);
            if (bitmap == null) {
                throw new VolleyError("no thumbnail for " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Other hosts yield a Bitmap; a response carries bytes, so it is encoded as JPEG at
            // quality 85 for the loader to decode.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return new NetworkResponse(out.toByteArray());
        }

        @SuppressWarnings("deprecation")
        private Bitmap loadThumbnail(Uri uri) {
            if ("localhost.video".equals(uri.getHost())) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The url path is the absolute path of the video file.
                    retriever.setDataSource(uri.getPath());
                    // The time is in microseconds; 0 asks for a frame at the start.
                    return retriever.getFrameAtTime(0L);
                } catch (RuntimeException e) {
                    return null;
                } finally {
                    try {
                        // Released on every path, whether or not a frame was read.
                        retriever.release();
                    } catch (IOException ignored) {
                    }
                }
            }
            if ("mediastore.image.micro".equals(uri.getHost())) {
                try {
                    // The last path segment is the image id; a non-numeric one gives null.
                    return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                            Long.parseLong(uri.getLastPathSegment()),
                            MediaStore.Images.Thumbnails.MICRO_KIND, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            // An unknown host gives null, which becomes a VolleyError.
            return null;
        }

        /** The stored JPEG of a slide show image. */
        private byte[] loadSlideShowThumbnail(String imageId) {
            Cursor c = context.getContentResolver().query(
                    SlideShowContentProvider.getContentUri(context, SlideShowContentProvider.Thumbnail.class),
                    new String[] { "image_blob" }, "image_id = ?", new String[] { imageId }, null);
            // A resolver query can return null, e.g. when no provider answers.
            if (c == null) {
                return null;
            }
            try {
                // No stored thumbnail for this id gives null.
                return c.moveToFirst() ? c.getBlob(0) : null;
            } finally {
                c.close();
            }
        }
    }

    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        BitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes are counted in bytes, so maxBytes caps bitmap memory rather than the number of
            // entries.
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
