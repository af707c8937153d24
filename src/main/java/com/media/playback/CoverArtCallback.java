/*
 * Receives requests to show cover art for a media source or to hide it, registered through
 * PlaylistController.addCoverArtListener.
 */
package com.media.playback;

public interface CoverArtCallback {
    public void showCoverArt(PlayerControl.MediaSource contentUri);
    public void hideCoverArt();
}
