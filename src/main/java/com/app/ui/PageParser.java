package com.app.ui;

import android.net.Uri;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import java.net.URI;

/**
 * A page's HTML parsed into a document, queried with selectors, with links resolved against the
 * page uri (or its base element).
 */
public class PageParser {
    private final Document root;
    private final Uri pageUri;
    /**
     * Worked out on first use, then reused for every link of the page.
     */
    private URI base;

    public PageParser(String html, Uri pageUri) {
        this.pageUri = pageUri;
        this.root = Jsoup.parse(html);
    }

    public Uri getPageUri() {
        return pageUri;
    }

    public Elements select(String query) {
        return root.select(query);
    }

    public String getTitle() {
        Elements titles = select("title");
        return titles.isEmpty() ? null : titles.get(0).text().trim();
    }

    /**
     * The absolute uri of a link on the page; null for empty, fragment-only, script and
     * malformed links.
     */
    public Uri resolve(String ref) {
        if (ref == null) {
            return null;
        }
        ref = ref.trim();
        if (ref.length() == 0 || ref.startsWith("#") || ref.toLowerCase().startsWith("javascript:")) {
            return null;
        }
        try {
            if (base == null) {
                base = new URI(pageUri.toString());
                Elements bases = select("base[href]");
                if (!bases.isEmpty()) {
                    // A relative base href is resolved against the page uri; only the first base
                    // element counts.
                    base = base.resolve(bases.get(0).attr("href").trim());
                }
            }
            // Spaces are escaped since java.net.URI rejects them; e.g. "my clip.mp4" becomes
            // "my%20clip.mp4".
            return Uri.parse(base.resolve(ref.replace(" ", "%20")).toString());
        } catch (Exception e) {
            return null;
        }
    }
}
