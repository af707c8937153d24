/*
 * Position-indexed media list that PlaylistController holds and passes to its position listeners.
 */
package com.media.playback;

public interface MediaPlaylist {

    PlayerControl.MediaSource getMediaInfo(int position);
    Object getItemId(int position);
    int getCount();

}
