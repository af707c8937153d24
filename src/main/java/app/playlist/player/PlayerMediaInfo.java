package app.playlist.player;

import android.net.Uri;

import com.media.playback.PlayerControl;

/**
 * One video of a playlist as the player sees it.
 */
public class PlayerMediaInfo implements PlayerControl.MediaSource {
    private final long videoId;
    private final String title;
    private final Uri uri;
    /**
     * Points back to the list holding this item, so a media item leads to its playlist.
     */
    private final PlaylistAccessorImpl playlist;

    PlayerMediaInfo(long videoId, String title, Uri uri, PlaylistAccessorImpl playlist) {
        this.videoId = videoId;
        this.title = title;
        this.uri = uri;
        this.playlist = playlist;
    }

    /**
     * Package-private; PlaylistAccessorImpl returns it as the item id.
     */
    long getVideoId() {
        return videoId;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public PlaylistAccessorImpl getPlaylist() {
        return playlist;
    }
}
