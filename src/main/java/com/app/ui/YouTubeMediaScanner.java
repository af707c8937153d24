package com.app.ui;

import android.content.Context;
import android.net.Uri;

import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the YouTube videos of a page: the page itself when it is a watch page, and its links,
 * embeds and frames. Each video becomes a watch uri handled by YoutubeDownloadBuilder.
 */
public class YouTubeMediaScanner {
    private static final Pattern VIDEO_ID = Pattern.compile(
            "^https?://(?:[a-z0-9-]+\\.)?(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]{11})");

    static String extractId(String url) {
        Matcher m = VIDEO_ID.matcher(url);
        return m.find() ? m.group(1) : null;
    }

    public static class YouTubeSourceFactory implements PageMediaScanner.SourceFactory {
        private static final PageMediaScanner.DownloadBuilderFactory BUILDER_FACTORY = new PageMediaScanner.DownloadBuilderFactory() {
            @Override
            public DownloadRequestBuilder create(Context context, MediaSource item) {
                return new YoutubeDownloadBuilder(context, item);
            }
        };

        private final boolean readMedia;

        /**
         * @param readMedia false finds nothing: reading YouTube media is not allowed.
         */
        public YouTubeSourceFactory(boolean readMedia) {
            this.readMedia = readMedia;
        }

        @Override
        public List<MediaSource> findMedia(PageParser page) {
            List<MediaSource> items = new ArrayList<MediaSource>();
            if (!readMedia) {
                return items;
            }
            // Insertion-ordered and keyed by id: the page's own video first, then links in page
            // order, each id once with its first title.
            Map<String, String> titles = new LinkedHashMap<String, String>();
            String pageId = extractId(page.getPageUri().toString());
            if (pageId != null) {
                titles.put(pageId, page.getTitle());
            }
            for (Element node : page.select("a[href], iframe[src], embed[src]")) {
                Uri uri = page.resolve(node.attr(node.hasAttr("href") ? "href" : "src"));
                String id = uri == null ? null : extractId(uri.toString());
                if (id != null && !titles.containsKey(id)) {
                    // An empty title attribute still wins over the link text.
                    titles.put(id, node.hasAttr("title") ? node.attr("title").trim() : node.text().trim());
                }
            }
            for (Map.Entry<String, String> e : titles.entrySet()) {
                PageMediaScanner.MediaItem item = new PageMediaScanner.MediaItem(BUILDER_FACTORY);
                item.setType(1);
                item.setSourceName("youtube");
                // Every form becomes a watch uri, so a video found as both embed and link is one
                // item.
                item.setUri(Uri.parse("https://www.youtube.com/watch?v=" + e.getKey()));
                item.setTitle(e.getValue());
                items.add(item);
            }
            return items;
        }
    }
}
