/*
 * Runs a download's resolver on a background thread, then passes the result to processFindResult,
 * or records cancellation as error code 3.
 */
package com.app.downloads;

import com.b.a.video.ResolveResult;

class DownloadFindTask extends Download.FindTask {
    private final Download download;

    DownloadFindTask(Download download) {
        // Binds this inner-class instance to its enclosing Download.
        download.super();
        this.download = download;
    }

    @Override
    protected ResolveResult doInBackground(Void... params) {
        return download.resolver.resolve(download.resourceUri, download.request);
    }

    @Override
    protected void onPostExecute(ResolveResult result) {
        if (!isCancelled()) {
            download.processFindResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (isCancelled()) {
            download.setErrorStatus(3);
        }
    }
}
