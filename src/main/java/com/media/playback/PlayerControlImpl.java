/*
 * Drives the service's MediaPlayer and receives all of its callbacks. setMediaSource resets the
 * player and prepares it asynchronously. onPrepared derives the pause and seek capabilities,
 * restores a pending seek, notifies the PlaybackNotifier and starts playback. The player is
 * fetched from the service on every call rather than held, and the prepared flag gates position
 * and duration.
 */
package com.media.playback;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.File;

class PlayerControlImpl implements PlayerControl, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * The three capability flags stay false until the first onPrepared and are not reset by a
     * later prepare.
     */
    private boolean pausable;
    private boolean seekBackwardable;
    private boolean seekForwardable;
    private int bufferPercentage;
    private int videoWidth;
    private int videoHeight;
    /**
     * Milliseconds to seek to once prepared; prepareAt overwrites it each time, and 0 means start
     * from the beginning.
     */
    private int seekPosition;
    /** From onPrepared until the next prepare or error: position and duration are valid, paused too. */
    private boolean prepared;
    private PreparedListener preparedListener;
    private CompletionListener completionListener;
    private BufferingListener bufferingListener;
    private ErrorListener errorListener;
    private MediaSource mediaSource;
    private Uri mediaUri;
    private SurfaceHolder surfaceHolder;
    private final MediaPlayerService2 service;
    private PlaybackNotifier playbackNotifier;

    public PlayerControlImpl(MediaPlayerService2 service) {
        this.service = service;
    }

    private MediaPlayer getPlayer() {
        return service.getMediaPlayer();
    }

    void setPlaybackNotifier(PlaybackNotifier playbackNotifier) {
        this.playbackNotifier = playbackNotifier;
    }

    public boolean canPause() {
        return pausable;
    }

    public boolean canSeekBackward() {
        return seekBackwardable;
    }

    public boolean canSeekForward() {
        return seekForwardable;
    }

    public int getAudioSessionId() {
        MediaPlayer player = getPlayer();
        return player == null ? 0 : player.getAudioSessionId();
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public int getCurrentPosition() {
        // Reports 0 until the media is prepared.
        return prepared ? getPlayer().getCurrentPosition() : 0;
    }

    public int getDuration() {
        // Reports -1 until the media is prepared.
        return prepared ? getPlayer().getDuration() : -1;
    }

    public boolean isPlaying() {
        return getPlayer().isPlaying();
    }

    @Override
    public void pause() {
        // The isPlaying guard makes pause a no-op while idle or already paused, for example when a
        // pause intent arrives with nothing playing.
        if (getPlayer().isPlaying()) {
            getPlayer().pause();
        }
    }

    public void seekTo(int pos) {
        getPlayer().seekTo(pos);
    }

    @Override
    public void start() {
        getPlayer().start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        MetadataWrapper m = MetadataWrapper.fromPlayer(mp, false, false);
        if (m != null) {
            // metadata keys: 29 = pause available, 30 = seek backward available, 31 = seek forward available
            pausable = !m.hasKey(29)
                    || m.getFlag(29);
            // Each flag is true when its key is absent and otherwise takes the metadata value; key
            // 30 present with false makes seekBackwardable false.
            seekBackwardable = !m.hasKey(30)
                    || m.getFlag(30);
            seekForwardable = !m.hasKey(31)
                    || m.getFlag(31);
        } else {
            // Without readable metadata, all three capabilities are assumed.
            seekForwardable = true;
            seekBackwardable = true;
            pausable = true;
        }
        setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());

        // A position above 0 comes only from a resume through setDisplayWithResume, and the seek
        // happens before start.
        if (seekPosition > 0) {
            mp.seekTo(seekPosition);
        }

        // playbackNotifier must be set before any preparation completes; the service sets it in
        // initializeMediaPlayer.
        playbackNotifier.showMedia(getMediaSource());
        prepared = true;
        mp.start();
        // The listener runs last, when playback has started and position and duration already
        // report real values.
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Passing false leaves foreground state but keeps the notification.
        service.stopForeground(false);
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        bufferPercentage = percent;
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        setVideoSize(width, height);
    }

    /**
     * A zero width or height, which MediaPlayer reports for media without video, leaves the
     * surface size unchanged.
     */
    private void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (videoWidth != 0 && videoHeight != 0) {
            if (surfaceHolder != null) {
                surfaceHolder.setFixedSize(videoWidth, videoHeight);
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Position and duration report 0 and -1 again until the next successful prepare.
        prepared = false;
        if (errorListener != null) {
            errorListener.onError(this, what, extra);
        }
        // Returning false makes MediaPlayer also call onCompletion, so stopForeground and the
        // completion listener run after an error too.
        return false;
    }

    @Override
    public void setDisplay(SurfaceHolder h) {
        setDisplayWithResume(h, false);
    }

    @Override
    public void setDisplayWithResume(SurfaceHolder h, boolean resumePlayback) {
        surfaceHolder = h;
        MediaPlayer player = getPlayer();
        player.setDisplay(h);
        setVideoSize(videoWidth, videoHeight);
        // Example: while playing at 42000 ms with resume true, the player is reset and prepared
        // again with seekPosition 42000, and onPrepared seeks there and starts. A null holder
        // never re-prepares.
        if (surfaceHolder != null && player.isPlaying() && resumePlayback) {
            prepareAt(mediaSource, mediaUri, player.getCurrentPosition());
        }
    }


    public void setMediaSource(MediaSource mediaSource) {
        Uri uri = mediaSource.getUri();
        // Only a uri whose path names an existing local file is prepared; otherwise the previous
        // media source stays current.
        File file = new File(uri.getPath());
        if (file.exists()) {
            prepare(mediaSource, uri);
        }
    }

    private void prepare(MediaSource mediaSource, Uri uri) {
        prepareAt(mediaSource, uri, 0);
    }

    private void prepareAt(MediaSource mediaSource, Uri uri, int position) {
        try {
            this.mediaSource = mediaSource;
            this.mediaUri = uri;
            this.seekPosition = position;
            // prepared is cleared before reset, so position and duration queries during
            // asynchronous preparation return defaults instead of reaching the player.
            this.prepared = false;
            MediaPlayer player = getPlayer();
            player.reset();
            player.setDataSource(service.getApplicationContext(), uri);
            player.prepareAsync();
        } catch (Exception ignored) {

        }
    }

    @Override
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void release() {

    }

    @Override
    public boolean hasVideo() {
        return checkVideoTrack(getPlayer());
    }

    private boolean checkVideoTrack(MediaPlayer player) {
        boolean newHasVideo = false;
        if (player != null) {
            try {
                // From API 16 the track list decides; older versions treat any non-zero video
                // height as video. An IllegalStateException from a player in an invalid state
                // yields false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    MediaPlayer.TrackInfo[] trackInfo = player.getTrackInfo();
                    for (MediaPlayer.TrackInfo info : trackInfo) {
                        if (info.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                            return true;
                        }
                    }
                } else {
                    newHasVideo = player.getVideoHeight() != 0;
                }
            } catch (IllegalStateException e) {
            }
        }
        return newHasVideo;
    }
}
