/*
 * Turns a MediaSource request into a Download. buildDownload first asks createDownload for a
 * resolver-backed download and falls back to createDefaultDownload on the alternate URI. It then
 * sets the custom file name from the type and installs a resolver that may add an extension to the
 * temporary file. Subclasses override createDownload and applyOptions to change how resolver
 * options are made. The quality option follows the downloadHQVideos preference, which defaults to
 * true.
 */
package com.app.ui;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.app.downloads.Download;
import com.b.a.video.MediaRegistry;
import com.b.a.video.RequestOptions;

import java.io.File;

public class DownloadRequestBuilder {
    private Context context;
    private MediaSource request;

    /**
     * Types 1, 2 and 3 are named Movie, Document and Image. Any other value, including 0, is named
     * File.
     */
    public static String getTypeName(int type) {
        switch (type) {
        default:  return "File";
        case 1:   return "Movie";
        case 3:   return "Image";
        case 2:   return "Document";
        }
    }

    /**
     * Only types 1 and 3 get their own directory. For example, type 2 (Document) goes to Downloads
     * along with every other type. The result is used as the download's category.
     */
    public static String getDirectoryName(int type) {
        switch (type) {
        default:  return "Downloads";
        case 1:   return "Movies";
        case 3:   return "Pictures";
        }
    }

    private DownloadRequestBuilder() { }

    public DownloadRequestBuilder(Context context, MediaSource request) {
        this.context = context;
        this.request = request;
    }

    protected Context getContext() {
        return context;
    }

    public Download buildDownload() {
        final int type = request.getType();

        Download download = createDownload(request);
        // createDownload returns null when the URI is null or no resolver matches, and then the
        // plain download is built.
        if (download == null) {
            download = createDefaultDownload(request);
        }
        download.setCustomFileName(getTypeName(type));
        download.setFileResolver(new Download.DownloadFileResolver() {
            @Override
            public File resolve(Download download, File tmpFile, File realFile) {
                return adjustFileName(type, tmpFile, realFile);
            }
        });
        return download;
    }

    protected Download createDownload(MediaSource request) {
        Uri contentUri = request.getUri();
        String filename = request.getLocalFilename();
        String category = getDirectoryName(request.getType());
        Uri originalUrl = request.getAlternateUri();
        if (contentUri != null) {
            // Only a deprecated-resolver match gives a resolver-backed download. Options come
            // through createOptions, so a subclass's applyOptions takes effect.
            MediaRegistry.DeprecatedResolver music =
                    MediaRegistry.getInstance().findDeprecatedResolver(contentUri);
            if (music != null) {
                RequestOptions options = createOptions().build(music);
                return new Download(contentUri, filename, category, options, music,
                        originalUrl);
            }
        }
        return null;
    }

    protected Download createDefaultDownload(MediaSource request) {
        String filename = request.getLocalFilename();
        String category = getDirectoryName(request.getType());
        Uri originalUrl = request.getAlternateUri();
        // Built with no options and no resolver. The alternate URI is the source here, not the
        // content URI.
        return new Download(originalUrl, filename, category, (String)null,
                null);
    }

    protected File adjustFileName(int type, File tmp, File real) {
        File target = tmp;
        // Type 0 keeps the temp file as it is. Otherwise, a suffix is added only when the detected
        // type differs from the requested one. For example, type 2 with a temp file abc of another
        // type gives abc.pdf in the same folder. Type 1 is never renamed.
        if (type != 0) {
            int fileType = FileTypeUtils.getFileType(Uri.fromFile(target));
            if (type != fileType) {
                String suffix;
                switch (type) {
                case 2:
                    suffix = "pdf";
                    target = new File(target.getParentFile(), target.getName() + "." + suffix);
                    break;
                case 3:
                    suffix = FileTypeUtils.getImageType(real);
                    // For images, the suffix is taken from the real file. If none is found, the
                    // name stays as it is and a note is logged.
                    if (suffix != null) {
                        target = new File(target.getParentFile(), target.getName() + "." + suffix);
                    } else {
                        Log.i(ClipApplication.TAG, "no appropriate suffix found for " + target.getName());
                    }
                    break;
                }
            }
        }
        return target;
    }

    protected boolean isHighQualityEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("downloadHQVideos", true);
    }

    private DownloadOptions createOptions() {
        DownloadOptions options = new DownloadOptions();
        applyOptions(options);
        return options;
    }

    protected void applyOptions(DownloadOptions options) {
        if (isHighQualityEnabled()) {
            // With HQ on, the list starts with hd. With HQ off, it starts with sd and puts hd
            // last.
            options.putOption("vimeo.preferredQuality", "hd,sd,mobile");
        } else {
            options.putOption("vimeo.preferredQuality", "sd,mobile,hd");
        }
    }
}
