/*
 * Contract for moving through a MediaPlaylist: jump to a position, step to the next or previous
 * item, and set shuffle and repeat modes. It also registers listeners for position changes, for
 * preparation of a source and for cover art. The skip methods return a boolean.
 */
package com.media.playback;

public interface PlaylistController {

    interface PlaylistPreparedListener {
        void onPrepared(PlayerControl.MediaSource source);
    }
    interface PositionListener {
        void onPlaylistPositionChanged(MediaPlaylist playlist, int position, PlayerControl.MediaSource mediaInfo);
    }
    interface Action {
        void perform();
    }
    enum RepeatMode {
        Off, All, One
    }

    void addCoverArtListener(CoverArtCallback coverArtListener);

    void removePositionListener(PositionListener listener);

    void removePreparedListener(PlaylistPreparedListener listener);

    void addPositionListener(PositionListener listener);

    void addPreparedListener(PlaylistPreparedListener listener);

    boolean skipToPosition(int position);

    MediaPlaylist getPlaylist();

    void setPlaylist(MediaPlaylist playlist, int index);

    int getPosition();

    boolean hasNext();

    boolean skipToPrevious();

    boolean hasPrevious();

    void setShuffle(boolean shuffle);

    boolean skipToNext();

    RepeatMode getRepeatMode();

    void setRepeatMode(RepeatMode mode);

    boolean isShuffleEnabled();


}
