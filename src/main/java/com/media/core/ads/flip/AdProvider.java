/*
 * Adapts a com.ads.banner AdLoader to the AdResponse interface. Each getLoader call returns a
 * fresh AdLoadTask, and setListener starts one load on the wrapped loader. Its failure callback
 * becomes an AdError with GENERIC_ERROR, and its success callback becomes an AdResult holding the
 * ad image and click Uri. The two static Uris are the endpoints DefaultLoader picks per FlipType
 * when no url is configured.
 */
package com.media.core.ads.flip;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.b.a.j.AdAssets;
import com.b.a.j.AdLoader;
import com.b.a.j.AdResponse;
import com.ads.banner.AdClient;
import com.ads.banner.Advertisement;
import com.ads.banner.HttpAdLoader;

public class AdProvider implements AdResponse {

    public static final Uri backflipUri = HttpAdLoader.ENDPOINT;
    public static final Uri middleflipUri = Uri.parse("http://adserver.example/mfad/v1/get");
    private static AdClient.AdParams requestHelper = new AdClient.AdParams();

    private com.ads.banner.AdLoader loader;

    @SuppressWarnings("unused")
    private AdProvider()
    {
    }

    public AdProvider(com.ads.banner.AdLoader loader)
    {
        this.loader = loader;
    }

    @Override
    public AdLoader getLoader() {
        return new AdLoadTask();
    }

    /**
     * Single-use task: the request handle returned by load is kept so cancel can pass it back to
     * the same loader, and a non-null handle marks the task as started.
     */
    class AdLoadTask implements AdLoader {

        private com.ads.banner.AdLoader.AdRequest request;
        private AdLoaderListener listener;

        @Override
        public void cancel() {
            AdProvider.this.loader.cancel(request);
        }

        // Starts loading; a task can only be started once
        @Override
        public void setListener(AdLoaderListener listener) {
            if( this.request != null )
                throw new IllegalStateException("already started");
            // The listener is stored before load is called, so a callback delivered while load is
            // still running already finds it.
            this.listener = listener;
            final AdLoadTask task = this;
            this.request = AdProvider.this.loader.load(new com.ads.banner.AdLoader.LoadListener() {
                @Override
                public void onAdFailed(com.ads.banner.AdLoader.AdRequest request, com.ads.banner.AdLoader.AdError error) {
                    // Only the message of the loader's error is kept; every failure is reported
                    // with the same GENERIC_ERROR code.
                    AdError err = new AdError(AdResponse.ErrorCode.GENERIC_ERROR, error.getMessage());
                    AdLoadTask.this.listener.onError(task, err);
                }

                @Override
                public void onAdLoaded(com.ads.banner.AdLoader.AdRequest request, Advertisement response) {
                    AdLoadTask.this.listener.onAdLoaded(task, AdResult.fromResponse(response));
                }
            });
        }
    }

    public enum FlipType {
        Backflip, Middleflip
    }

    static class AdResult implements AdAssets {
        private Drawable image;
        private Uri uri;

        public static AdResult fromResponse(Advertisement response) {
            AdResult result = new AdResult();
            result.image = response.getImage();
            result.uri = Uri.parse(response.getLink());
            return result;
        }

        @Override
        public Drawable getImage() {
            return image;
        }

        @Override
        public Uri getClickUri() {
            return uri;
        }
    }

}
