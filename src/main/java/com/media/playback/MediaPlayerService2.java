/*
 * Bound service that owns one MediaPlayer and exposes it to clients as a PlayerControl through
 * LocalBinder. onCreate wires a PlayerControlImpl as the player's listener and attaches the
 * subclass's PlaybackNotifier. A start intent with ACTION_PAUSE leaves foreground state and
 * pauses. onDestroy detaches the notifier and releases the player.
 */
package com.media.playback;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.util.SparseArrayCompat;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public abstract class MediaPlayerService2 extends Service {

    public static final String ACTION_PAUSE = "pause";
    /**
     * Static tables from MediaPlayer info and error codes to their constant names, shared by all
     * instances. Each construction refills them, and putting an existing key replaces its value,
     * so each code keeps one entry.
     */
    static SparseArrayCompat<String> sMediaInfoMap = new SparseArrayCompat<String>();
    static SparseArrayCompat<String> sMediaErrorMap = new SparseArrayCompat<String>();
    /**
     * Created along with the service object, before onCreate; its listeners and wake mode are
     * attached in initializeMediaPlayer.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private PlayerControlImpl mMediaPlayerInterface;

    public MediaPlayerService2() {
        sMediaInfoMap.put(MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING, "MEDIA_INFO_BAD_INTERLEAVING");
        sMediaInfoMap.put(MediaPlayer.MEDIA_INFO_BUFFERING_END, "MEDIA_INFO_BUFFERING_END");
        sMediaInfoMap.put(MediaPlayer.MEDIA_INFO_BUFFERING_START, "MEDIA_INFO_BUFFERING_START");
        sMediaInfoMap.put(MediaPlayer.MEDIA_INFO_METADATA_UPDATE, "MEDIA_INFO_METADATA_UPDATE");
        sMediaInfoMap.put(MediaPlayer.MEDIA_INFO_NOT_SEEKABLE, "MEDIA_INFO_NOT_SEEKABLE");
        sMediaInfoMap.put(MediaPlayer.MEDIA_INFO_UNKNOWN, "MEDIA_INFO_UNKNOWN");
        // Codes the platform added at API 17 are registered only on devices running that level or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sMediaInfoMap.put(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, "MEDIA_INFO_VIDEO_RENDERING_START");
        }
        sMediaInfoMap.put(MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING, "MEDIA_INFO_VIDEO_TRACK_LAGGING");

        sMediaErrorMap.put(MediaPlayer.MEDIA_ERROR_UNKNOWN, "MEDIA_ERROR_UNKNOWN");
        sMediaErrorMap.put(MediaPlayer.MEDIA_ERROR_SERVER_DIED, "MEDIA_ERROR_SERVER_DIED");
        sMediaErrorMap.put(MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sMediaErrorMap.put(MediaPlayer.MEDIA_ERROR_IO, "");
            sMediaErrorMap.put(MediaPlayer.MEDIA_ERROR_MALFORMED, "MEDIA_ERROR_MALFORMED");
            sMediaErrorMap.put(MediaPlayer.MEDIA_ERROR_TIMED_OUT, "MEDIA_ERROR_TIMED_OUT");
            sMediaErrorMap.put(MediaPlayer.MEDIA_ERROR_UNSUPPORTED, "MEDIA_ERROR_UNSUPPORTED");
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder, but all of them return the service's current
        // PlayerControlImpl, which is null after onDestroy.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeMediaPlayer();
        // getPlaybackNotifier is called here, in initializeMediaPlayer and in onDestroy; attach,
        // showMedia and detach each reach whatever object that call returns.
        getPlaybackNotifier().attach(this);
    }

    private void initializeMediaPlayer() {
        final MediaPlayer mp = mMediaPlayer;
        mMediaPlayerInterface = new PlayerControlImpl(this);
        mMediaPlayerInterface.setPlaybackNotifier(getPlaybackNotifier());
        mp.setOnPreparedListener(mMediaPlayerInterface);
        mp.setOnCompletionListener(mMediaPlayerInterface);
        mp.setOnBufferingUpdateListener(mMediaPlayerInterface);
        mp.setOnVideoSizeChangedListener(mMediaPlayerInterface);
        mp.setOnInfoListener(mMediaPlayerInterface);
        mp.setOnErrorListener(mMediaPlayerInterface);
        // Holds a partial wake lock during playback, so the CPU keeps running with the screen off;
        // this needs the WAKE_LOCK permission.
        mp.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_PAUSE.equals(intent.getAction())) {
            handlePauseIntent(intent, startId);
        }
        // If the process is killed, the system does not recreate the service unless start intents
        // are still pending.
        return START_NOT_STICKY;
    }

    MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The notifier is detached before the player is released. Afterwards getMediaPlayer and
        // LocalBinder.getPlayerControl return null.
        getPlaybackNotifier().detach(this);
        mMediaPlayer.release();
        mMediaPlayer = null;
        mMediaPlayerInterface.release();
        mMediaPlayerInterface = null;
    }

    /**
     * The intent pauses playback and removes the foreground notification.
     */
    public static Intent createPauseIntent(Context context, Class<? extends MediaPlayerService2> serviceClass) {
        Intent i = new Intent(context, serviceClass);
        i.setAction(MediaPlayerService2.ACTION_PAUSE);
        return i;
    }

    protected abstract PlayerControl.PlaybackNotifier getPlaybackNotifier();

    private void handlePauseIntent(Intent intent, int startId) {
        // Passing true also ends foreground state. pause runs only while a PlayerControlImpl
        // exists, and it does nothing when nothing is playing.
        stopForeground(true); //remove notification
        if (mMediaPlayerInterface != null) {
            mMediaPlayerInterface.pause();
        }
    }

    public class LocalBinder extends Binder {
        public PlayerControl getPlayerControl() {
            return mMediaPlayerInterface;
        }
    }

}
