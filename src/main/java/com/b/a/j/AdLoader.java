/*
 * Contract for an ad fetcher that reports either an error source or the loaded assets to its one
 * listener, and can be cancelled.
 */
package com.b.a.j;

public interface AdLoader {
    interface AdLoaderListener {
        void onError(AdLoader loader, AdResponse.ErrorSource source);
        void onAdLoaded(AdLoader loader, AdAssets assets);
    }

    void setListener(AdLoaderListener listener);
    /**
     * Cancels the fetch that setListener started.
     */
    void cancel();
}
