/*
 * Models one file download from resolving its source to saving it, plus its stored record. start
 * either names the file and begins streaming at once, or first runs a background resolve task
 * whose result goes to processFindResult, which picks the URL and file name before streaming.
 * Bytes go to a temporary ".download" file next to the target; the stream task reports through
 * updateProgress and ends with finishDownload, which reserves a free final name and renames the
 * temporary file into place. Every status change passes through setStatus, which notifies the
 * listener, and failures record an error code while moving to status 5. Finished downloads convert
 * to and from stored rows.
 */
package com.app.downloads;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.drasator.core.FileUtils;
import com.mirezo.core.http.CookieUtils;
import com.b.a.video.MediaRegistry;
import com.b.a.video.RequestOptions;
import com.b.a.video.ResolveResult;
import com.dalbetix.resolver.MediaItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;

import org.apache.http.client.methods.HttpGet;

public class Download implements DownloadItem, MediaItem {
    /**
     * Merges the progress and status callbacks into the single listener given to setListener.
     */
    public static interface DownloadListener extends DownloadObserver, DownloadStatusObserver {
    }

    /**
     * Consulted in finishDownload before the final name is reserved, so the caller can send the
     * save to a different file.
     */
    public static interface DownloadFileResolver {
        /**
         * Resolve final file before saving.
         * @param download download object
         * @param destFile destFile
         * @param tempFile tempFile
         * @return the file to save to. Null means no change (equivalent to returning destFile)
         */
        File resolve(Download download, File destFile, File tempFile);
    }

    /**
     * Folder names that resolveFolderName returns unchanged; any other name falls back to the
     * caller's default. "Downloads" is listed literally and getDownloadFolder maps it to
     * "Download".
     */
    private static final HashSet<String> DEFAULT_FOLDERS;
    static {
        DEFAULT_FOLDERS = new HashSet<String>();
        for (String name : new String[] {
                Environment.DIRECTORY_MUSIC,
                Environment.DIRECTORY_PODCASTS,
                Environment.DIRECTORY_RINGTONES,
                Environment.DIRECTORY_ALARMS,
                Environment.DIRECTORY_NOTIFICATIONS,
                Environment.DIRECTORY_PICTURES,
                Environment.DIRECTORY_MOVIES,
                "Downloads",
        }) {
            DEFAULT_FOLDERS.add(name);
        }
    }

    /**
     * Package-visible so the find task can hand it to the resolver; processFindResult may download
     * from a resolved URI but never replaces this field.
     */
    Uri resourceUri;
    private String displayName;
    private String customFileName;
    private String suggestedName;
    /**
     * Set only by the user-agent constructor or fromCursor; the resolver constructors leave it
     * null.
     */
    String contentType;
    // 1: ready, 2: running, 3: no bytes received yet, 4: saved, 5: failed
    private int status = 1;
    /**
     * totalBytes starts at -1 only in the user-agent constructor; each updateProgress call
     * overwrites both values.
     */
    private long totalBytes, downloadedBytes;
    /**
     * Written only through setErrorStatus: 2 for temp-file or finish failures, 3 for cancellation,
     * 4 when no URI was resolved, 5 when no target file could be chosen; any other nonzero stream
     * result is passed through as is.
     */
    private int errorCode;
    /**
     * Non-null only after a successful rename in finishDownload or when a stored row has a path.
     */
    private File savedFile;
    /**
     * Holds whichever background task is current, first the find task and then the stream task;
     * cancel depends on it.
     */
    private AsyncTask<?, ?, ?> task;
    private DownloadListener listener;
    private DownloadFileResolver fileResolver;

    // for final save
    private double createdAt;
    private Long id;
    private String mediaType;
    private Uri relitemPageUri;

    // for delay resolver execution
    RequestOptions request;
    /**
     * When non-null, start resolves the media URI in the background before any bytes are fetched.
     */
    MediaRegistry.DeprecatedResolver resolver;
    private String userAgent;
    private Uri fallbackUri;

    /**
     * Kept only when resolution yields no URI, together with error code 4.
     */
    private ResolveResult findResult;
    /**
     * tempFile receives the bytes; targetFile is the intended final file, which applyFileResolver
     * and reserveTargetFile may still change.
     */
    private File tempFile;
    private File targetFile;
    
    /**
     * Used only by fromCursor, which fills the fields from a stored row.
     */
    private Download() {
    }

    /**
     * Leaves contentType and userAgent null and totalBytes at 0.
     */
    public Download(Uri resourceUri, String suggestedName, String mediaType, RequestOptions request, MediaRegistry.DeprecatedResolver resolver, Uri fallbackResourceUri) {
        this.resourceUri = resourceUri;
        this.suggestedName = suggestedName;
        this.mediaType = mediaType;
        this.request = request;
        this.resolver = resolver;
        this.fallbackUri = fallbackResourceUri;
    }

    /**
     * relitemPageUri is only stored and persisted; it plays no part in the request.
     */
    public Download(Uri resourceUri, String suggestedName, String mediaType, String userAgent, String contentType, Uri relitemPageUri) {
        this.resourceUri = resourceUri;
        this.suggestedName = suggestedName;
        this.mediaType = mediaType;
        this.userAgent = userAgent;
        this.contentType = contentType;
        this.relitemPageUri = relitemPageUri;
        this.status = 1;
        this.totalBytes = -1L;
        this.downloadedBytes = 0;
    }

    public Download(Uri resourceUri, String suggestedName, String mediaType, RequestOptions request, MediaRegistry.DeprecatedResolver resolver) {
        this(resourceUri, suggestedName, mediaType, request, resolver, null);
    }

    public Download(Uri resourceUri, String suggestedName, String mediaType, String userAgent, String contentType) {
        this(resourceUri, suggestedName, mediaType, userAgent, contentType, null);
    }

    @Override
    public String getDisplayName() {
        // Falls back to the resource URI string until startDownload sets the target file name.
        return (displayName != null ? displayName : resourceUri.toString())  ;
    }

    @Override
    public String getMimeType() {
        return contentType;
    }
    
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getCategory() {
        return mediaType;
    }

    public File getSavedFile() {
        return savedFile;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public boolean isFinished() {
        // Saved (4) and failed (5) are the terminal states.
        return status == 4 || status == 5;
    }

    public boolean isActive() {
        return status == 2 || status == 3;
    }

    @Override
    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public Uri getRelitemPageUri() { return relitemPageUri; }

    public Uri getResourceUri() {
        return resourceUri;
    }

    @Override
    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public Uri getUri() { return Uri.fromFile(getSavedFile()); }

    private String getFileNameOrDefault() {
        return (customFileName != null ? customFileName : "File");
    }

    public void setCustomFileName(String customFileName) {
        this.customFileName = customFileName;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setFileResolver(DownloadFileResolver resolver) {
        this.fileResolver = resolver;
    }

    /**
     * Without a resolver the name comes from suggestedName, then the URI's last path segment, then
     * the custom or default name, and streaming starts at once; with a resolver the find task runs
     * first and the status goes to running (2) straight away.
     */
    public void start() {
        if (resolver == null) {
            String fileName = suggestedName;
            if (fileName == null) {
                fileName = resourceUri.getLastPathSegment();
            }
            if (fileName == null) {
                fileName = getFileNameOrDefault();
            }
            startDownload(resourceUri, resolveFile(fileName));
        } else {
            task = new DownloadFindTask(this);
            TaskExecutor.getExecutor().execute((DownloadFindTask) task);
            setStatus(2);
        }
    }

    /**
     * A download with no task yet is marked cancelled directly; a started one succeeds only if
     * its task agrees to cancel, and the task's own cancel handling sets the status.
     */
    public boolean cancel() {
        if (isFinished()) {
            return false;
        }

        if (getStatus() == 1 && task == null) {
            setErrorStatus(3);
            return true;
        } else {
            if (task != null) {
                // cancel(true) may interrupt the worker; for the find task, onCancelled then
                // records error code 3.
                return task.cancel(true);
            } else {
                // not start FindTask
                return false;
            }
        }
    }

    /**
     * Called from the find task's onPostExecute on the main thread. The result's URI wins, then
     * fallbackUri; with neither, the result is kept and the download fails with error code 4.
     */
    void processFindResult(ResolveResult result) {
        Uri resourceUri = result.getUri();
        Log.d(LOG_TAG, "processFindResult: " + resourceUri);
        if (resourceUri == null && fallbackUri != null) {
            resourceUri = fallbackUri;
            Log.d(LOG_TAG, "use fallbackResourceUri: " + resourceUri);
        }
        if (resourceUri == null) {
            this.findResult = result;
            setErrorStatus(4);
            return;
        }
        // Name order: resolver file name, suggestedName, resolver display name, the original URI's
        // last path segment, then the custom or default name.
        String fileName = result.getFileName();
        if (fileName == null) {
            fileName = suggestedName;
        }
        if (fileName == null) {
            fileName = result.getDisplayName();
        }
        if (fileName == null) {
            // Reads the field, not the resolved local URI, for the path segment.
            fileName = this.resourceUri.getLastPathSegment();
        }
        if (fileName == null) {
            fileName = getFileNameOrDefault();
        }
        startDownload(resourceUri, resolveFile(fileName));
    }

    /**
     * A null target means storage was not mounted (error 5); a temp stream that fails to open
     * gives error 2. The request uses the resolved URI, while the log prints the original field.
     */
    private void startDownload(Uri resourceUri, File targetFile) {
        if (targetFile == null) {
            setErrorStatus(5);
            return;
        }
        Log.d(LOG_TAG, "startDownload: " + targetFile.getName() + " " + this.resourceUri);
        this.targetFile = targetFile;
        // From here on the display name is the chosen file name, although nothing is saved yet.
        this.displayName = targetFile.getName();
        OutputStream stream = openTempStream();
        if (stream == null) {
            setErrorStatus(2);
            return;
        }
        Log.d(LOG_TAG, "use temporary file " + tempFile);
        HttpGet get = new HttpGet(resourceUri.toString());
        // Stored cookies are copied onto the request before it goes to the stream task along with
        // the open temp stream.
        CookieUtils.syncCookies(get);
        if (userAgent != null) {
            get.setHeader("User-Agent", userAgent);
        }
        task = createDownloadTask(stream);
        TaskExecutor.getExecutor().execute((DownloadTask) task, get);
    }

    private OutputStream openTempStream() {
        OutputStream stream = null;
        // Creates only the immediate parent directory; keeping the temp file in the target's
        // folder lets the final renameTo stay within one directory.
        targetFile.getParentFile().mkdir();
        try {
            // Example: target clip.mp4 gives a temp file named like clip.mp4.<digits>.download.
            tempFile = File.createTempFile(targetFile.getName() + ".", ".download", targetFile.getParentFile());
            stream = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null on any I/O failure, which startDownload turns into error code 2.
        return stream;
    }

    /**
     * Returns null when external storage is not mounted; otherwise puts the sanitized name in the
     * folder for this media type.
     */
    private File resolveFile(String fileName) {
        String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            return null;
        }

        File parent = getDownloadFolder(this.mediaType);

        fileName = FileUtils.sanitizeFileName(fileName, parent.getPath());
        return new File(parent, fileName);
    }

    private DownloadTask createDownloadTask(OutputStream stream) {
        return new DownloadStreamTask(this, stream);
    }

    /**
     * values[0] is bytes received and values[1] the total, as reported by the stream task. Status
     * 3 is set only by a report of zero bytes; nothing here changes the status once bytes arrive.
     */
    void updateProgress(Long... values) {
        downloadedBytes = values[0];
        totalBytes = values[1];
        if (downloadedBytes == 0) {
            setStatus(3);
        }
        if (listener != null) {
            listener.onDownloadUpdated(this);
        }
    }

    /**
     * Lets the resolver choose another final file; null or the same file keeps targetFile. Only
     * the path changes here, nothing on disk moves yet.
     */
    private void applyFileResolver() {
        if (fileResolver == null) {
            return;
        }
        File resolved = fileResolver.resolve(this, targetFile, tempFile);
        if (resolved == null || resolved.equals(targetFile)) {
            return;
        }
        File base = targetFile;
        targetFile = resolved;
        Log.d(LOG_TAG, "rename " + base.getName() + " to " + targetFile.getName());
    }

    /**
     * Claims a final name by creating an empty placeholder with createNewFile, which fails if the
     * file exists, so two downloads finishing together cannot take the same name; the temp file is
     * then renamed over it. Returns false on an I/O error or when every candidate is taken.
     */
    private boolean reserveTargetFile() {
        try {
            if (targetFile.createNewFile()) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // resolveName
        final String name = targetFile.getName();
        File dir = targetFile.getParentFile();
        final String ext;
        final String body;
        int dotIndex = name.lastIndexOf('.');
        // No dot, or a dot only at index 0, means no extension: ".nomedia" keeps the whole name as
        // body.
        if (dotIndex <= 0) {
            body = name;
            ext = "";
        } else {
            body = name.substring(0, dotIndex);
            ext = name.substring(dotIndex);
        }
        final int count = 100000;
        // Example: if clip.mp4 exists, tries clip-1.mp4, clip-2.mp4 and so on, up to
        // clip-100000.mp4.
        for (int i = 1; i <= count; i++) {
            File candidate = new File(dir, body + "-" + i + ext);
            try {
                if (candidate.createNewFile()) {
                    targetFile = candidate;
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * status is the stream task's result: 0 means success and any other value becomes the error
     * code. On success the file resolver and reservation run, the temp file is renamed into place
     * and the status becomes saved (4).
     */
    void finishDownload(int status) {
        if (status == 0) {
            applyFileResolver();
            if (reserveTargetFile()) {
                Log.d(LOG_TAG, "renaming " + tempFile.getName() + " to " + targetFile.getName());
                if (tempFile.renameTo(targetFile)) {
                    savedFile = targetFile;
                    displayName = savedFile.getName();
                    setStatus(4);
                    return;
                } else {
                    // Removes the empty placeholder left by reserveTargetFile when the rename
                    // fails.
                    targetFile.delete();
                }
            }
            // A failed reservation or rename is reported as error code 2.
            status = 2;
        }

        // delete temp file
        tempFile.delete();
        setErrorStatus(status);
    }

    /**
     * The listener hears only real changes, so setting the same value again is silent.
     */
    private void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
            if (listener != null) {
                listener.downloadDidChangeStatus(this);
            }
        }
    }

    /**
     * The code is written before the status change so the listener can read it when notified.
     */
    void setErrorStatus(int errorCode) {
        this.errorCode = errorCode;
        setStatus(5);
    }

    // get folder

    public static File getDownloadFolder(String mediaType) {
        // Example: "Movies" gives <external root>/Movies; only "Downloads" is renamed, to
        // "Download".
        if ("Downloads".equals(mediaType)) {
            mediaType = "Download";
        }

        File root = Environment.getExternalStorageDirectory();
        return new File(root, mediaType);
    }

    /**
     * Example: "Movies" comes back unchanged, while an unlisted name yields defaultFolderName.
     */
    public static String resolveFolderName(String folderName, String defaultFolderName) {
        return (DEFAULT_FOLDERS.contains(folderName) ? folderName : defaultFolderName);
    }

    public static String LOG_TAG = "Download";

    // save load

    Long getId() { return id; }

    double getCreatedAt() { return createdAt; }

    void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }

    final boolean matchesMimeType(String type, String filter) {
        if (type == null) {
            return false;
        }
        String[] typeComponents = type.split("/", 2);
        String[] filterComponents = filter.split("/", 2);
        if (!"*".equals(filterComponents[0]) && !filterComponents[0].equals(typeComponents[0])) {
            return false;
        }
        if (!"*".equals(filterComponents[1])
                && (filterComponents[1] == null || !filterComponents[1].equals(typeComponents[1]))) {
            return false;
        }
        return true;
    }

    /**
     * Only finished downloads produce values; otherwise returns null. id is left out until one is
     * assigned, and length stores downloadedBytes.
     */
    ContentValues toContentValues() {
        if (!this.isFinished()) {
            return null;
        }
        ContentValues values = new ContentValues();
        if (id != null) { values.put("id", id); }
        values.put("created_at", createdAt);
        values.put("resource_uri", resourceUri.toString());
        values.put("display_name", displayName);
        values.put("status", status);
        values.put("length", downloadedBytes);
        values.put("error_code", errorCode);
        values.put("saved_path", savedFile == null ? null : savedFile.getPath());
        values.put("media_type", mediaType);
        values.put("content_type", contentType);
        values.put("relitem_page_uri", this.relitemPageUri != null ? relitemPageUri.toString() : null);
        return values;
    }

    /**
     * Restores only the persisted columns; the request, resolver, user agent, names and temp files
     * stay unset, and totalBytes stays 0.
     */
    static Download fromCursor(DownloadStore.Row row) {
        Download v = new Download();
        v.id = row.getLong("id");
        v.createdAt = row.getDouble("created_at");
        v.resourceUri = Uri.parse(row.getString("resource_uri"));
        v.displayName = row.getString("display_name");
        v.status = row.getInt("status");
        v.downloadedBytes = row.getLong("length");
        v.errorCode = row.getInt("error_code");
        String path = row.getString("saved_path");
        v.savedFile = (path == null ? null : new File(path));
        v.mediaType = row.getString("media_type");
        v.contentType = row.getString("content_type");
        String page = row.getString("relitem_page_uri");
        v.relitemPageUri = (page != null ? Uri.parse(page) : null);
        return v;
    }

    /**
     * Non-static inner classes, so every subclass instance must be bound to an enclosing Download,
     * as DownloadFindTask does with download.super().
     */
    abstract class FindTask extends AsyncTask<Void, Void, ResolveResult> {
    }

    abstract class DownloadTask extends AsyncTask<HttpGet, Long, Integer> {
    }

    /**
     * toContentValues includes the id from then on.
     */
    void setId(long id) {
        Log.d(LOG_TAG, "id " + id + " is assigned to " + resourceUri);
        this.id = id;
    }
}
