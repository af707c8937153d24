/*
 * Adapts an asynchronous media resolver to the Playback contract. Constructing it starts a resolve
 * request, and its callback reports the resolved URI to the listener as a string, always typed
 * "video/mp4". start and release then act on the control returned by that request.
 */
package com.a.a.player;

import android.net.Uri;

import com.b.a.video.MediaRegistry;
import com.b.a.video.PlaybackControl;
import com.b.a.video.RequestOptions;
import com.b.a.video.ResolveResult;
import com.b.a.video.ResultCallback;

public class VideoPlayer implements Playback {
    private PlaybackControl player;

    private VideoPlayer() {}

    public VideoPlayer(MediaRegistry.MediaResolver mediaResolver, Uri uri, RequestOptions options, final PlayerRegistry.UrlListener urlListener) {
        player = mediaResolver.resolveAsync(uri, options, new ResultCallback() {
            @Override
            public void onResult(ResolveResult result) {
                // A null result or a null URI is passed on as a null url, so the listener must
                // accept null.
                Uri uri = result == null ? null : result.getUri();
                urlListener.onUrlResolved(uri == null ? null : uri.toString(), "video/mp4");
            }
        });
    }

    @Override
    public void start() {
        // PlaybackControl.pause starts the resolve, isPlaying cancels it.
        player.pause();
    }

    @Override
    public boolean isReady() {
        // Always reports ready, even before the resolve callback has fired.
        return true;
    }

    @Override
    public void release() {
        player.isPlaying();
    }
}
