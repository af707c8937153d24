package com.app.downloads;

import android.util.Log;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP transfer of a download: runs the request, copies the body into the temp file's stream
 * and reports progress as (downloaded, total), total -1 when unknown. The result is the code
 * Download.finishDownload takes: 0 done, 1 network or server error, 2 write error, 3 cancelled,
 * 6 payment required.
 */
class DownloadStreamTask extends Download.DownloadTask {
    private final Download download;
    private final OutputStream out;

    DownloadStreamTask(Download download, OutputStream out) {
        // DownloadTask is an inner class of Download, so this download becomes its enclosing
        // instance.
        download.super();
        this.download = download;
        this.out = out;
    }

    @Override
    protected Integer doInBackground(HttpGet... params) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            HttpGet get = params[0];
            conn = (HttpURLConnection) new URL(get.getURI().toString()).openConnection();
            for (Header h : get.getAllHeaders()) {
                // Headers without a value are left out rather than sent.
                if (h.getValue() != null) {
                    conn.setRequestProperty(h.getName(), h.getValue());
                }
            }
            int code = conn.getResponseCode();
            // 402 gets its own result, checked before the general non-2xx test.
            if (code == 402) {
                return 6;
            }
            if (code < 200 || code >= 300) {
                Log.w(Download.LOG_TAG, "HTTP " + code + " for " + get.getURI());
                return 1;
            }
            // getContentLength gives -1 when the length is unknown or beyond int range. That -1 is
            // passed on as total.
            long total = conn.getContentLength();
            long downloaded = 0;
            publishProgress(0L, total);
            in = conn.getInputStream();
            byte[] buf = new byte[16 * 1024];
            long lastReport = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked once per chunk, after the read. The cancelled path also ends in code 3
                // through onCancelled.
                if (isCancelled()) {
                    return 3;
                }
                try {
                    out.write(buf, 0, n);
                } catch (IOException e) {
                    Log.w(Download.LOG_TAG, e);
                    return 2;
                }
                downloaded += n;
                long now = System.currentTimeMillis();
                // Progress goes out at most every 200 ms. lastReport starts at 0, so the first
                // chunk always reports.
                if (now - lastReport >= 200) {
                    lastReport = now;
                    publishProgress(downloaded, total);
                }
            }
            // A last report, so the final bytes show even when they fall inside the throttle
            // window.
            publishProgress(downloaded, total);
            try {
                // Closed here so that a failed final write returns 2. The finally block closes it
                // again for the early returns.
                out.close();
            } catch (IOException e) {
                return 2;
            }
            return 0;
        } catch (IOException e) {
            Log.w(Download.LOG_TAG, e);
            return 1;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        download.updateProgress(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        download.finishDownload(result);
    }

    @Override
    protected void onCancelled() {
        download.finishDownload(3);
    }
}
