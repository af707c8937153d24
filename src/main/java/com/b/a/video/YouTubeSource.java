/*
 * Resolves YouTube links to a direct stream. canHandle requires http or https, a host ending in
 * "youtube.com" and an extractable video id; createOptions reads one fallback itag and an ordered
 * list of preferred itags from a Bundle. resolveAsync hands a YouTubeRequest to AsyncTaskRunner,
 * whose load runs YouTubeExtractor on the normalised URL, indexes the returned streams by itag and
 * returns the first preferred one found; resolve runs the same work through BlockingResolver.
 */
package com.b.a.video;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.b.a.video.extract.ExtractException;
import com.b.a.video.extract.YouTubeExtractor;
import com.b.a.e.pending.BlockingResolver;
import com.mirezo.core.video.task.AsyncTaskRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouTubeSource implements MediaRegistry.MediaResolver, MediaRegistry.DeprecatedResolver, IdExtractor {
    private static final String TAG = YouTubeSource.class.getSimpleName();

    @Override
    public String extractId(Uri uri) {
        return extractVideoId(uri);
    }

    @Override
    public ResolveResult resolve(Uri uri, RequestOptions options) {
        return BlockingResolver.resolve(this, uri, options);
    }

    @Override
    public String getName() {
        return "youtube";
    }

    @Override
    public boolean canHandle(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();

        // Only web schemes pass; a null scheme also fails here.
        if (!"http".equals(scheme) && !"https".equals(scheme))
            return false; // Unsupported scheme

        // Tested before endsWith so a host-less URI returns false instead of throwing.
        if(host == null)
            return false;

        if(!uri.getHost().endsWith("youtube.com"))
            return false; // Unsupported host

        return extractVideoId(uri) != null;
    }

    /**
     * Returns the second path segment for "/v/<id>" or "/embed/<id>" links, e.g. "/embed/abc123"
     * gives "abc123"; otherwise the "v" query parameter, or null when there is none.
     */
    public String extractVideoId(Uri uri) {
        List<String> segments = uri.getPathSegments();

        if (segments.size() >= 2) {
            String root = segments.get(0);
            if ("v".equals(root) || "embed".equals(root)) {
                return segments.get(1);
            }
        }

        String fragment = uri.getFragment();
        if (fragment != null) {
            // Fragments starting with "/profile" are reparsed too, so their own query supplies
            // "v".
            if (fragment.startsWith("/watch?") || fragment.startsWith("/profile")) {
                // fix fragment in case it contains a valid query, e.g: #/watch?v=bNyUyrR0PHo
                uri = Uri.parse(fragment);
            }
        }

        return uri.getQueryParameter("v");
    }

    @Override
    public RequestOptions createOptions(Bundle parameters) {
        YouTubeOptions options = new YouTubeOptions();
        String[] pref;

        // "youtube_fmt" is the single itag tried when no preferred itag matches; null makes
        // pickFormat use "18".
        options.fmt = parameters.getString("youtube_fmt");

        // Accepted as a string array or one comma-separated string: "22,18" becomes ["22","18"],
        // and an empty result leaves preferredFmts null.
        pref = parameters.getStringArray("youtube_pref_fmts");
        if(pref == null) {
            String singlePref = parameters.getString("youtube_pref_fmts");
            if (singlePref != null) { //we have a preferred format
                pref = TextUtils.split(singlePref, ",");
            }
        }

        if(pref != null && pref.length > 0) {
            options.preferredFmts = pref;
        }

        return options;
    }

    @Override
    public PlaybackControl resolveAsync(Uri uri, RequestOptions options, ResultCallback callback) {
        // options must be null or a YouTubeOptions from createOptions, otherwise the cast throws.
        return AsyncTaskRunner.newTask(new YouTubeRequest(this, uri, (YouTubeOptions)options), callback);
    }

    private static class YouTubeOptions implements RequestOptions {
        public String fmt;
        public String[] preferredFmts;
    }

    /**
     * Task body run by AsyncTaskRunner; every field is set once through init in the constructor,
     * and load only reads them.
     */
    static class YouTubeRequest implements AsyncTaskRunner.TaskBody {
        private YouTubeSource owner;
        private Uri uri;
        private String fmt;
        private String[] preferredFmts;

        YouTubeRequest(YouTubeSource owner, Uri uri, YouTubeOptions options) {
            this.init(owner, uri, options);
        }

        private void init(YouTubeSource owner, Uri uri, YouTubeOptions options) {
            this.owner = owner;
            this.uri = fixFragmentUri(uri);
            this.applyOptions(options == null ? new YouTubeOptions() : options);
        }

        private Uri fixFragmentUri(Uri uri) {
            Uri fixed = uri;
            String fragment = uri.getFragment();
            if (!TextUtils.isEmpty(fragment)) {
                if (fragment.startsWith("/watch?")) {
                    fragment = fragment.substring("/watch?".length());
                    // encodedQuery keeps the fragment's existing percent-encoding instead of
                    // encoding it again.
                    fixed = uri.buildUpon()
                            .appendPath("watch")
                            .fragment(null)
                            .encodedQuery(fragment)
                            .build();
                }
            }
            return fixed;
        }

        private void applyOptions(YouTubeOptions options) {
            preferredFmts = options.preferredFmts;
            fmt = options.fmt;
        }

        @Override
        public ResolveResult load(AsyncTaskRunner.CancelSignal cs) {
            YouTubeExtractor parser = new YouTubeExtractor();
            List<YouTubeExtractor.StreamInfo> list;
            try {
                // Both an ExtractException and a null list end as code 1 errors.
                list = parser.extract(uri.toString());
            } catch (ExtractException e) {
                // The exception message is appended directly, with no separator.
                return buildError(1, "Could not find video location" + e.getMessage());
            }

            if (list == null) {
                return buildError(1, "Could not find video location");
            }

            YouTubeExtractor.StreamInfo si = pickFormat(list);
            ResolveResult result;
            if (si == null) {
                result = buildError(1, "Could not find suitable format video");
            } else {
                result = createResult(si);
            }
            return result;
        }

        /**
         * Tries each preferred itag in order and returns the first present, then falls back to
         * preferredItag: preferredFmts ["22","18"] against streams with itags 18 and 43 picks 18.
         * Returns null when nothing matches.
         */
        private YouTubeExtractor.StreamInfo pickFormat(List<YouTubeExtractor.StreamInfo> list) {
            Map<String, YouTubeExtractor.StreamInfo> si = indexByItag(list);

            if (this.preferredFmts != null) {
                for (String fmt : preferredFmts) {
                    final YouTubeExtractor.StreamInfo streamInfo = si.get(fmt);
                    if (streamInfo != null) return streamInfo;
                }
            }

            return si.get(preferredItag());
        }

        private Map<String, YouTubeExtractor.StreamInfo> indexByItag(List<YouTubeExtractor.StreamInfo> list) {
            Map<String, YouTubeExtractor.StreamInfo> si = new HashMap<>();
            for (YouTubeExtractor.StreamInfo e : list) {
                // Keys are itag strings so they compare with the option strings; when two streams
                // share an itag the later one wins.
                si.put(String.valueOf(e.itag), e);
            }
            return si;
        }

        private ResolveResult createResult(YouTubeExtractor.StreamInfo si) {
            final Uri streamUri = Uri.parse(si.url);
            // The container becomes the extension, e.g. "mp4" gives "<title>.mp4" and
            // "<videoId>.mp4".
            final String extension = "." + si.format.container;
            final Bundle metadata = new Bundle();
            // The chosen itag is reported under "youtube.format".
            metadata.putString("youtube.format", String.valueOf(si.itag));
            return ResolveResult.create(owner,
                    streamUri,
                    si.title + extension,
                    si.videoId + extension,
                    metadata);
        }

        private ResolveResult buildError(int code, String message) {
            return ResolveResult.error(owner, code, message);
        }

        private String preferredItag() {
            return this.fmt == null ? "18" : this.fmt;
        }
    }
}
