package app;

import com.app.ui.notification.PlaybackNotification;
import com.media.playback.MediaPlayerService2;
import com.media.playback.PlayerControl;

/**
 * The app's playback service; its foreground notification is PlaybackNotification.
 */
public class MediaPlayerService extends MediaPlayerService2 {
    /**
     * Supplies the notifier the base service uses for its foreground playback notification.
     */
    @Override
    protected PlayerControl.PlaybackNotifier getPlaybackNotifier() {
        return PlaybackNotification.getInstance();
    }
}
