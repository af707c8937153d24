/*
 * Extends DownloadRequestBuilder with format preferences for the "youtube" source. createDownload
 * uses getYoutubeFormats to decide whether to build the download with the resolver of that name,
 * or with a new YouTubeSource when none is registered. In every other case, the base lookup runs.
 * applyOptions adds a format-order option before the base options.
 */
package com.app.ui;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.app.downloads.Download;
import com.b.a.video.MediaRegistry;
import com.b.a.video.RequestOptions;
import com.b.a.video.YouTubeSource;

public class YoutubeDownloadBuilder extends DownloadRequestBuilder {

    public YoutubeDownloadBuilder(Context context, MediaSource request) {
        super(context, request);
    }

    /**
     * Takes the YouTube path only for requests whose source name is "youtube" with type 1 and HQ
     * turned on; anything else goes to the base resolver lookup.
     */
    @Override
    protected Download createDownload(MediaSource request) {
        Uri contentUri = request.getUri();
        String filename = request.getLocalFilename();
        String category = getDirectoryName(request.getType());
        Uri originalUrl = request.getAlternateUri();
        if (contentUri != null) {
            String youtubeFormats = getYoutubeFormats(getContext(), request);
            if (!TextUtils.isEmpty(youtubeFormats)) {
                MediaRegistry.DeprecatedResolver music =
                        MediaRegistry.getInstance().findDeprecatedByName("youtube");
                // When the registry has no resolver by that name, a fresh YouTubeSource is used,
                // so this branch does not fall through for lack of a resolver.
                if (music == null) {
                    music = new YouTubeSource();
                }
                // Only the format option is set here, so applyOptions and its quality option are
                // not used on this path.
                RequestOptions options = new DownloadOptions()
                        .putOption("youtube_pref_fmts", youtubeFormats)
                        .build(music);
                return new Download(contentUri, filename, category, options, music,
                        originalUrl);
            }
        }
        return super.createDownload(request);
    }

    private String getYoutubeFormats(Context context, MediaSource request) {
        String formats = null;
        if ("youtube".equals(request.getSourceName()) && 1 == request.getType()) {
            // With HQ off, this returns null, and createDownload falls back to the base lookup.
            // The preference defaults to true.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("downloadHQVideos", true)) {
                formats = "37,22,18,36,17";
            }
        }
        return formats;
    }

    @Override
    protected void applyOptions(DownloadOptions options) {
        if (isHighQualityEnabled()) {
            options.putOption("youtube_pref_fmts", "37,22,18,36,17");
        } else {
            // The non-HQ option uses the same codes in a different order.
            options.putOption("youtube_pref_fmts", "18,36,17,22,37");
        }
        super.applyOptions(options);
    }
}
