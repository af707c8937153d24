/*
 * Player interface that extends MediaController.MediaPlayerControl, so a standard MediaController
 * can drive it. It adds media selection, display-surface control, video detection and listener
 * hooks; MediaPlayerService2 hands out PlayerControlImpl as the implementation.
 */
package com.media.playback;

import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.MediaController;

public interface PlayerControl extends MediaController.MediaPlayerControl {


    interface PreparedListener {
        void onPrepared(PlayerControl mp);
    }

    interface CompletionListener {
        void onCompletion(PlayerControl mp);
    }

    interface BufferingListener {
        void onBufferingUpdate(PlayerControl mp, int percent);
    }

    interface ErrorListener {
        void onError(PlayerControl mp, int what, int extra);
    }

    interface MediaSource {
        public Uri getUri();
    }

    /**
     * Attached in the service's onCreate and detached in onDestroy; showMedia is called each time
     * preparation finishes.
     */
    interface PlaybackNotifier {
        void attach(MediaPlayerService2 service);
        void showMedia(MediaSource source);
        void detach(MediaPlayerService2 service);
    }

    void setDisplay(SurfaceHolder h);
    /**
     * With resume true, a surface set during playback restarts preparation at the current
     * position.
     */
    void setDisplayWithResume(SurfaceHolder h, boolean resume);
    void setCompletionListener(CompletionListener listener);
    void setPreparedListener(PreparedListener listener);

    MediaSource getMediaSource();
    boolean hasVideo();

    void setMediaSource(MediaSource mediaSource);

}
