/*
 * Imports an image from a content URI into the slideshow directory. A background task copies the
 * stream to a temp file while hashing it with SHA-256, reads the image bounds, and encodes a JPEG
 * thumbnail, scaling images larger than 144 pixels. It then renames the temp file to its hex hash
 * and registers it through SlideShowContentProviderUtil. The rename and the registration run under
 * the GarbageCollector lock, so no collection runs between them. Cancelling the task stops the
 * copy loop through CancelSignal and aborts a running decode through the job's CancelCallback.
 * When the task is not cancelled, the listener receives addImage's result, or -1 when a step
 * fails.
 */
package com.a.a.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.drasator.core.TaskExecutor;
import com.mirezo.core.bitmap.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;

/**
 * イメージをインポートするクラス。
 * イメージのコピーやスケーリングをおこない、作成したファイルをコンテントプロバイダに登録する。
 */
public class ImageImporter {

    public interface ImportSource {}

    public interface ImportListener {
        void onImported(long id);
    }

    private Context appContext;
    /**
     * Holds the temp files, the final hash-named files and the .nomedia marker.
     */
    private File cacheDir;

    private ImageImporter() {};

    public ImageImporter(Context ctx) {
        this(ctx, getImageDir(ctx));
    }

    /**
     * GarbageCollector.collectDefault uses this same path, so imported files and collected files
     * share one directory.
     */
    public static File getImageDir(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "slideshow");
    }

    public ImageImporter(Context ctx, File cacheDir) {
        this.appContext = ctx.getApplicationContext();
        this.cacheDir = cacheDir;
    }

    static class UriImportSource implements ImportSource {
        Uri uri;
    }

    /**
     * Holds per-import state that is filled step by step. copyAndHash sets file, hash, fileName
     * and size; readImageBounds sets width and height; scaleAndEncode sets jpegBytes.
     */
    private static class ImportJob {
        Uri uri;
        File file;
        String hash;
        String fileName;
        int size;
        int width;
        int height;
        byte[] jpegBytes;
        private CancelSignal cancelSignal;
        private CancelCallback cancelCallback;

        /**
         * cancelSignal must be set before the copy starts. ImportTask sets it to itself.
         */
        boolean canContinue() {
            return this.cancelSignal.isCancelled() == false;
        }

        void setCancelCallback(CancelCallback callback) {
            synchronized (this) {
                this.cancelCallback = callback;
            }
        }

        /**
         * Runs on the cancelling thread while the worker may be swapping callbacks, hence the
         * lock. The callback fires at most once and is then cleared. If no decode is registered,
         * nothing happens here, and the copy loop notices cancellation through canContinue.
         */
        void cancel() {
            synchronized (this) {
                if (this.cancelCallback != null) {
                    this.cancelCallback.onCancel();
                    this.cancelCallback = null;
                }
            }
        }
    }

    private interface CancelSignal {
        boolean isCancelled();
    }

    private interface CancelCallback {
        void onCancel();
    }

    private boolean readImageBounds(final ImportJob job, File imageFile) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are allocated. An outWidth of zero or less means
        // the file could not be decoded as an image.
        options.inJustDecodeBounds = true;
        job.setCancelCallback(new CancelCallback() {
            @Override
            public void onCancel() {
                options.requestCancelDecode();
            }
        });
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // The callback is cleared after decoding, so a later cancel does not act on finished
        // options.
        job.setCancelCallback(null);
        if (options.outWidth <= 0) {
            return false;
        }
        job.width = options.outWidth;
        job.height = options.outHeight;
        return true;
    }

    private boolean scaleAndEncode(final ImportJob job, File imageFile) {
        // Requires that readImageBounds succeeded first.
        if (job.width <= 0 || job.height <= 0) {
            throw new IllegalStateException("width/heght must be >0");
        }
        final int TARGET_SIZE = 144;
        // For example, 100x80 is only re-encoded, while 3000x2000 is subsampled and then scaled.
        boolean needToScale = job.width > TARGET_SIZE || job.height > TARGET_SIZE;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (needToScale) {
            options.inSampleSize =
                    computeSampleSize(job.width, job.height, TARGET_SIZE, TARGET_SIZE);
        }
        job.setCancelCallback(new CancelCallback() {
            @Override
            public void onCancel() {
                options.requestCancelDecode();
            }
        });
        Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        job.setCancelCallback(null);
        if (bmp == null) {
            return false;
        }
        if (needToScale) {
            bmp = BitmapUtils.scale(bmp, TARGET_SIZE, TARGET_SIZE, BitmapUtils.ScaleType.AspectFill);
            if (bmp == null) {
                return false;
            }
        }
        final byte[] bytes = BitmapUtils.compressToBytes(bmp, Bitmap.CompressFormat.JPEG, 90);
        if (bytes == null) {
            return false;
        }
        job.jpegBytes = bytes;
        return true;
    }

    /**
     * Halves width and height each step and stops once either drops below its target, so the
     * decoded size stays at or above the target. Trace for 3000x2000 with target 144: after
     * halving to 1500x1000, 750x500 and 375x250, the next halving makes the height 125, so the
     * loop breaks at scale 8. The decode is then about 375x250. A 200x200 image gives 1.
     */
    private int computeSampleSize(int width, int height, int targetWidth, int targetHeight) {
        int scale = 1;
        for (scale = 1; scale < 0x10000; scale *= 2) {
            if ((width /= 2) < targetWidth) {
                break;
            }
            if ((height /= 2) < targetHeight) {
                break;
            }
        }

        return scale;
    }

    /**
     * The copy and the hash happen in one pass, because every written byte goes through the digest
     * stream. It returns false when copyStream stops early, and errors opening the source
     * propagate to the caller. The caller deletes the temp file in both cases.
     */
    private boolean copyAndHash(final ImportJob job, File outputFile) throws IOException, NoSuchAlgorithmException {
        InputStream in = null;
        OutputStream out = null;
        DigestOutputStream dos = null;
        boolean result = false;
        try {
            in = appContext.getContentResolver().openInputStream(job.uri);
            out = new FileOutputStream(outputFile);
            dos = new DigestOutputStream(out, MessageDigest.getInstance("SHA-256"));
            if (!copyStream(job, in, dos)) {
                return false;
            }
            in.close();
            in = null;
            out.close();
            out = null;
            // The digest is read once the whole stream has been written.
            final byte[] hashBytes = dos.getMessageDigest().digest();
            dos.close();
            dos = null;
            final String hash = HexEncoder.toHex(hashBytes);
            // Files are named by content hash, so identical content maps to the same file name in
            // cacheDir.
            job.file = new File(cacheDir, hash);
            job.hash = hash;
            job.fileName = hash;
            result = true;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Copies in 1 KB chunks while the task is not cancelled. It returns true only on end of
     * stream, and either cancellation or an IOException yields false. size counts the bytes
     * written.
     */
    private boolean copyStream(final ImportJob job, InputStream in, OutputStream out) {
        boolean success = false;
        final byte[] buf = new byte[1024];
        while (job.canContinue()) {
            try {
                final int bytesRead = in.read(buf);
                if (bytesRead == -1) {
                    success = true;
                    break;
                }
                out.write(buf, 0, bytesRead);
                job.size += bytesRead;
            } catch (IOException ignored) {
                break;
            }
        }
        return success;
    }

    /**
     * The directory and its .nomedia marker are ensured on the calling thread before the task is
     * queued. The source must come from createSource, because it is cast to UriImportSource.
     */
    public void importAsync(Executor executor, ImportSource source, ImportListener listener) {
        ensureNoMediaDir();
        TaskExecutor.execute(executor, new ImportTask((UriImportSource) source, listener), new Void[0]);
    }

    /**
     * createNewFile returns false when the file already exists, which is fine. Only a missing file
     * afterwards is treated as failure.
     */
    private void ensureNoMediaDir() {
        cacheDir.mkdirs();
        File file = new File(cacheDir, ".nomedia");
        try {
            file.createNewFile();
        } catch (IOException ignored) {
        }
        if (!file.exists()) {
            throw new IllegalStateException("unable to create .nomedia");
        }
    }

    /**
     * AsyncTask's own isCancelled() satisfies CancelSignal, so the job polls this task's
     * cancellation state.
     */
    private class ImportTask extends AsyncTask<Void, Void, Long> implements CancelSignal {

        private UriImportSource source;
        private ImportListener listener;
        private ImportJob job;
        private Exception error;

        ImportTask(UriImportSource source, ImportListener listener) {
            this.source = source;
            this.listener = listener;
        }

        /**
         * Runs on the main thread only for tasks that were not cancelled. A failed import delivers
         * -1.
         */
        protected void onPostExecute(Long result) {
            notifyResult(result);
        }

        protected void notifyResult(Long result) {
            listener.onImported(result);
        }

        @Override
        protected void onCancelled() {
            job.cancel();
        }

        @Override
        protected Long doInBackground(Void... v) {
            // The job is stored in a field so that onCancelled can reach its cancel callback.
            final ImportJob job = new ImportJob();
            job.uri = source.uri;
            job.cancelSignal = this;
            this.job = job;
            File tmp = null;
            try {
                // The temp file is created in cacheDir itself, so renameTo only moves within one
                // directory.
                tmp = File.createTempFile("tmp", "", cacheDir);
                if (!copyAndHash(job, tmp)) {
                    tmp.delete();
                    return -1L;
                }
            } catch (NoSuchAlgorithmException | IOException e) {
                error = e;
                if (tmp != null) {
                    tmp.delete();
                }
                return -1L;
            }

            // Because of short-circuit evaluation, scaleAndEncode runs only after the bounds were
            // read successfully.
            if (!readImageBounds(job, tmp) || !scaleAndEncode(job, tmp)) {
                tmp.delete();
                return -1L;
            }

            // The lock is held across the rename and addImage, so no collection runs between the
            // hash-named file appearing and its record being added.
            final GarbageCollector gc = GarbageCollector.getInstance();
            gc.lock();
            try {
                if (!tmp.renameTo(job.file)) {
                    tmp.delete();
                    return -1L;
                }
                return SlideShowContentProviderUtil.addImage(appContext,
                        job.hash, job.fileName, job.size, job.width, job.height, job.jpegBytes);
            } finally {
                gc.unlock();
            }
        }
    }

    /**
     * Produces the only ImportSource type that importAsync accepts.
     */
    public ImportSource createSource(Uri uri) {
        UriImportSource source = new UriImportSource();
        source.uri = uri;
        return source;
    }
}
