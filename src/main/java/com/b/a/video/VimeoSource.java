/*
 * Resolves Vimeo page links to a direct H.264 stream. canHandle accepts http/https URIs on
 * vimeo.com or a subdomain whose path is a numeric id, and createOptions turns a Bundle into an
 * ordered list of quality names. resolveAsync starts a VimeoRequest that extracts the id,
 * downloads the player config JSON for it and picks the first quality that has a usable url;
 * resolve runs the same work through BlockingResolver. Results carry a display file name, an
 * id-based file name and the chosen quality under "vimeo.videoQuality"; failures use code 2 for a
 * bad id and 1 for everything else.
 */
package com.b.a.video;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.media.core.json.DefaultJsonWrapperFactory;
import com.media.core.json.JsonObjectWrapper;
import com.b.a.e.pending.BlockingResolver;
import com.b.a.e.pending.Pending;
import com.b.a.e.pending.Pollable;
import com.b.a.e.pending.Scheduler;
import com.b.a.e.pending.TaskFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VimeoSource implements MediaRegistry.MediaResolver, MediaRegistry.DeprecatedResolver, IdExtractor {
    /**
     * Must match the whole path, either "/<digits>" or "/m/<digits>", and captures the digits:
     * "/m/76979871" yields "76979871", while "/channels/staff/76979871" or "/76979871/extra" fail
     * because of the \A and \z anchors.
     */
    private static final Pattern VIDEO_ID_PATTERN = Pattern.compile("\\A/(?:m/)?(\\d+)\\z");

    @Override
    public String getName() {
        return "vimeo";
    }

    @Override
    public boolean canHandle(Uri uri) {
        final String scheme = uri.getScheme();
        final boolean isHttp = scheme != null && (scheme.equals("http") || scheme.equals("https"));
        // The scheme is tested first, so non-web URIs never reach the host and path tests.
        return isHttp && _matchesImpl(uri);
    }

    private boolean _matchesImpl(Uri uri) {
        final String host = uri.getHost();
        // Accepts the bare domain or any subdomain such as "player.vimeo.com"; a host like
        // "notvimeo.com" fails both tests.
        if (host == null || !(host.equals("vimeo.com") || host.endsWith(".vimeo.com"))) {
            return false;
        }
        // A matching host is not enough: the path must also yield an id, because the request is
        // later built from that id alone.
        return extractId(uri) != null;
    }

    @Override
    public String extractId(Uri originalUri) {
        String retval = null;
        final String path = originalUri.getPath();
        if (path == null) {
            return retval;
        }

        final Matcher matcher = VIDEO_ID_PATTERN.matcher(path);
        if (matcher.find()) {
            retval = matcher.group(1);
        }
        return retval;
    }

    @Override
    public RequestOptions createOptions(Bundle params) {
        final VimeoOptions retval = new VimeoOptions();

        // The preference may arrive either as a string array or as one comma-separated string,
        // e.g. "hd,sd" becomes ["hd","sd"].
        String[] preferredQualities = params.getStringArray("vimeo.preferredQuality");
        if (preferredQualities == null) {
            final String single = params.getString("vimeo.preferredQuality");
            if (single != null) {
                preferredQualities = TextUtils.split(single, ",");
            }
        }

        // An empty array is ignored, leaving preferredQualities null so extractStream falls back
        // to its built-in order.
        if (preferredQualities != null && preferredQualities.length > 0) {
            retval.preferredQualities = preferredQualities;
        }
        return retval;
    }

    @Override
    public ResolveResult resolve(Uri originalUri, RequestOptions options) {
        return BlockingResolver.resolve(this, originalUri, options);
    }

    @Override
    public PlaybackControl resolveAsync(Uri originalUri, RequestOptions options, ResultCallback callback) {
        // options must be null or a VimeoOptions from createOptions; any other RequestOptions type
        // throws ClassCastException here.
        final VimeoRequest context = new VimeoRequest(originalUri, (VimeoOptions)options);
        return context.start(callback);
    }

    /**
     * Per-request state; videoId is filled by resolveVideoId inside onResolved and read later by
     * buildConfigUrl and extractStream, so those must run after it.
     */
    private class VimeoRequest {
        private VimeoOptions options;
        private Uri uri;
        private String videoId;

        VimeoRequest(Uri originalUri, VimeoOptions options) {
            uri = originalUri;
            this.options = options == null ? new VimeoOptions() : options;
        }

        private VimeoSource getVimeo() {
            return VimeoSource.this;
        }

        private ResolveResult resolveVideoId(Uri originalUri) {
            videoId = extractId(originalUri);
            return TextUtils.isEmpty(videoId) ? buildIdError("missing videoId") : null;
        }

        PlaybackControl start(ResultCallback callback) {
            // The scheduler calls onResolved directly inside schedule, on whichever thread
            // TaskFactory invokes it from.
            return TaskFactory.create(callback, new Scheduler() {
                @Override
                public void schedule(final Pending pending) {
                    onResolved(pending);
                }
            });
        }

        void onResolved(final Pending pending) {
            // The id is checked before any network work, and a bad id is reported at once through
            // the listener.
            final ResolveResult error = resolveVideoId(uri);
            if (error != null) {
                pending.asListener().onResult(error);
                return;
            } else if (pending.isFinished()) {
                return;
            }

            final Fetcher.Request loader = new Fetcher.Builder(buildConfigUrl()).build(new ValueCallback<byte[]>() {
                @Override
                public void onReceiveValue(byte[] value) {
                    receive(value);
                }

                public void receive(byte[] bytes) {
                    // The condition is reset to null before the result is delivered, since the
                    // loader has already answered.
                    pending.setCondition(null);
                    // A null body becomes "", which parseConfig rejects as unparsable JSON.
                    final String builder = bytes == null ? "" : new String(bytes);

                    final ResolveResult parsed = parseConfig(builder);
                    pending.asListener().onResult(parsed);
                }
            });
            // Polling this condition cancels the in-flight fetch and reports ready; it is
            // installed before loader.start so it exists before the request begins.
            pending.setCondition(new  Pollable() {
                @Override
                public boolean isReady() {
                    loader.cancel();
                    return true;
                }
            });
            loader.start();
        }

        private Uri buildConfigUrl() {
            return Uri.parse(String.format("http://player.vimeo.com/v2/video/%s/config", videoId));
        }

        private ResolveResult parseConfig(String result) {
            final JSONObject json;
            try {
                // Empty input is passed as "", so JSONObject throws and the request ends with a
                // code 1 parse error.
                json = new JSONObject(TextUtils.isEmpty(result) ? "" : result);
            } catch (JSONException e) {
                return buildError("unable to parse the content as a json");
            }

            final JsonObjectWrapper wrappedJson = new DefaultJsonWrapperFactory().wrapObject(json);
            return extractStream(wrappedJson);
        }

        private ResolveResult extractStream(JsonObjectWrapper parsed) {
            // The config must hold an object at request.files.h264 whose keys are quality names,
            // each mapping to an object with a "url".
            final JsonObjectWrapper h264 = parsed.getChildObject("request").getChildObject("files").getChildObject("h264");
            if (h264.isEmpty()) {
                return buildError("no h264 data found (path: \"request.files.h264\")");
            }

            final String[] preferredQualities = options.preferredQualities == null
                    ? new String[] { "hd", "sd", "mobile" } : options.preferredQualities;

            String quality = null;
            String url = null;
            // Stops at the first quality with a non-empty url: with the default order, if "hd" has
            // no url but "sd" has one, quality ends as "sd". If none has a url, quality keeps the
            // last name tried but url stays empty, so the error below is returned.
            for (String q : preferredQualities) {
                quality = q;
                final JsonObjectWrapper config = h264.getChildObject(q);
                url = config.getString("url");
                if(!TextUtils.isEmpty(url)) {
                    break;
                }
            }

            if (TextUtils.isEmpty(url)) {
                return buildError("unable to extract url");
            }

            final String videoName = parsed.getChildObject("video").getString("title");

            final Bundle details = new Bundle();
            details.putString("vimeo.videoQuality", quality);

            // The display name falls back to the id when the config has no title, e.g.
            // "76979871.mp4"; the second name is always id-based.
            String fileName = TextUtils.isEmpty(videoName) ? videoId : videoName;
            return ResolveResult.create(
                    getVimeo(),
                    Uri.parse(url),
                    fileName + ".mp4",
                    videoId + ".mp4",
                    details);
        }

        private ResolveResult buildError(String message) {
            return ResolveResult.error(getVimeo(), 1, message);
        }

        private ResolveResult buildIdError(String message) {
            return ResolveResult.error(getVimeo(), 2, message);
        }
    }

    private static class VimeoOptions implements RequestOptions {
        public String[] preferredQualities;
    }
}
