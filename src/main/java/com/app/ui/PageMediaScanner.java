package com.app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.app.downloads.Download;
import com.app.downloads.TaskExecutor;

import org.jsoup.nodes.Element;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the media links of a page in the background: the registered site scanners first, then
 * the page's plain links, images, videos and embeds. Each item is reported once (by uri) on the
 * main thread, then the end of the scan.
 */
public class PageMediaScanner {
    static final String TAG = "PageMediaScanner";

    public interface ScanListener {
        void onScanFinished();

        void onMediaFound(MediaSource item);
    }

    public interface UriFilter {
        boolean accept(Uri uri);
    }

    public interface DownloadBuilderFactory {
        DownloadRequestBuilder create(Context context, MediaSource item);
    }

    /**
     * A site-specific scanner, run over the page before the plain link scan.
     */
    public interface SourceFactory {
        List<MediaSource> findMedia(PageParser page);
    }

    /**
     * Mutable record filled by the scanners; size starts at -1, meaning unknown, and the download
     * comes from the given factory.
     */
    public static class MediaItem implements MediaSource {
        private final DownloadBuilderFactory factory;
        private int type;
        private long size = -1;
        private Uri uri;
        private Uri alternateUri;
        private String title;
        private String localFilename;
        private String sourceName;

        public MediaItem(DownloadBuilderFactory factory) {
            this.factory = factory;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public void setAlternateUri(Uri alternateUri) {
            this.alternateUri = alternateUri;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setLocalFilename(String localFilename) {
            this.localFilename = localFilename;
        }

        public void setSourceName(String sourceName) {
            this.sourceName = sourceName;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public Uri getAlternateUri() {
            return alternateUri;
        }

        @Override
        public String getLocalFilename() {
            return localFilename;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSourceName() {
            return sourceName;
        }

        @Override
        public Download createDownload(Context context) {
            return factory.create(context, this).buildDownload();
        }
    }

    private static final DownloadBuilderFactory DEFAULT_FACTORY = new DownloadBuilderFactory() {
        @Override
        public DownloadRequestBuilder create(Context context, MediaSource item) {
            return new DownloadRequestBuilder(context, item);
        }
    };

    private final PageParser page;
    private final ScanListener listener;
    private final List<SourceFactory> factories;
    private Set<Integer> allowedTypes;
    private UriFilter filter;
    private ScanTask task;
    /**
     * volatile: written on the scan thread, read by describe on another thread.
     */
    private volatile int skipped;

    PageMediaScanner(PageParser page, ScanListener listener, List<SourceFactory> factories) {
        this.page = page;
        this.listener = listener;
        this.factories = factories;
    }

    /**
     * Only items of these types are reported; null or empty reports all.
     */
    public void setAllowedTypes(Set<Integer> allowedTypes) {
        this.allowedTypes = allowedTypes;
    }

    /**
     * Links of no known file type that the filter accepts count as videos (pages a resolver
     * handles).
     */
    public void setFilter(UriFilter filter) {
        this.filter = filter;
    }

    public void start() {
        task = new ScanTask();
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * Stops the scan; the listener still gets onScanFinished.
     */
    public void stop() {
        // Before start there is no task, and stop does nothing.
        if (task != null) {
            // cancel(true) also interrupts the scan thread; doInBackground checks isCancelled
            // between items.
            task.cancel(true);
        }
    }

    /**
     * Tells how many media links of the page were left out because their type is not allowed;
     * null when none were.
     */
    public String describe(Context context) {
        return skipped == 0 ? null
                : context.getString(com.app.ui.res.AppResources.StringIds.links_not_listed, skipped);
    }

    private boolean isAllowed(int type) {
        // Type 0, no known file type, is never allowed, whatever the set holds.
        return type != 0 && (allowedTypes == null || allowedTypes.isEmpty() || allowedTypes.contains(type));
    }

    List<MediaSource> scan() {
        List<MediaSource> found = new ArrayList<MediaSource>();
        // Site scanners go first, so their items win the de-duplication by uri over the plain
        // links found below.
        for (SourceFactory factory : factories) {
            found.addAll(factory.findMedia(page));
        }
        for (Element node : page.select("a[href], img[src], video[src], audio[src], source[src], embed[src], iframe[src]")) {
            String name = node.tagName();
            Uri uri = page.resolve(node.attr("a".equals(name) ? "href" : "src"));
            // Only http and https links are kept; mailto, data and other schemes are dropped.
            if (uri == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                continue;
            }
            int type = FileTypeUtils.getFileType(uri);
            // Every img counts as an image, whatever its file extension says.
            if ("img".equals(name)) {
                type = 3;
            } else if (type == 0 && filter != null && filter.accept(uri)) {
                type = 1;
            }
            MediaItem item = new MediaItem(DEFAULT_FACTORY);
            item.setType(type);
            item.setUri(uri);
            // The link itself is the alternate uri, fetched directly when no resolver takes it.
            item.setAlternateUri(uri);
            item.setLocalFilename(uri.getLastPathSegment());
            String title = node.attr("title");
            // Falls back to alt for images, else the element's text; e.g. an anchor reading "Clip"
            // gets the title Clip.
            if (title == null || title.trim().length() == 0) {
                title = "img".equals(name) ? node.attr("alt") : node.text();
            }
            item.setTitle(title == null ? null : title.trim());
            found.add(item);
        }
        return found;
    }

    /**
     * The size a HEAD request reports, or -1.
     */
    static long fetchSize(Uri uri) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setRequestMethod("HEAD");
            // Five seconds each, so one image can hold the scan up to about ten seconds.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Non-2xx answers give -1; getContentLength is -1 itself when the length is unknown or
            // above Integer.MAX_VALUE.
            return conn.getResponseCode() / 100 == 2 ? conn.getContentLength() : -1;
        } catch (IOException e) {
            Log.d(TAG, "no size for " + uri + ": " + e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private class ScanTask extends AsyncTask<Void, MediaSource, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Set<Uri> seen = new HashSet<Uri>();
            for (MediaSource item : scan()) {
                if (isCancelled()) {
                    break;
                }
                // De-duplicated before the type check, so a repeated link is never counted as
                // skipped twice.
                if (!seen.add(item.getUri())) {
                    continue;
                }
                if (!isAllowed(item.getType())) {
                    // Unknown-type links are not counted; describe reports only known types left
                    // out.
                    if (item.getType() != 0) {
                        skipped++;
                    }
                    continue;
                }
                // Only images of unknown size get a HEAD request, and only a MediaItem can take
                // the size.
                if (item.getType() == 3 && item.getSize() < 0 && item instanceof MediaItem) {
                    ((MediaItem) item).setSize(fetchSize(item.getUri()));
                }
                publishProgress(item);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(MediaSource... values) {
            // Runs on the main thread, one item per publishProgress call.
            listener.onMediaFound(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            listener.onScanFinished();
        }

        /**
         * After a cancel onPostExecute is not called, so the end of the scan is reported here.
         */
        @Override
        protected void onCancelled() {
            listener.onScanFinished();
        }
    }
}
