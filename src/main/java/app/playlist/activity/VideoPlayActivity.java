package app.playlist.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import app.MediaPlayerService;
import app.playlist.player.PlayerMediaInfo;
import app.playlist.player.PlaylistAccessorImpl;

import com.app.ui.res.AppResources;
import com.media.playback.MediaPlayerService2;
import com.media.playback.PlayerControl;

/**
 * Shows the current video of the playback service. Started with a playlist and a position, it
 * first hands that video to the service.
 */
public class VideoPlayActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final String EXTRA_PLAYLIST_ID = "playlistId";
    private static final String EXTRA_POSITION = "position";

    private PlayerControl player;
    private SurfaceHolder surface;
    private MediaController mediaController;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            player = ((MediaPlayerService2.LocalBinder) service).getPlayerControl();
            Intent intent = getIntent();
            if (intent.hasExtra(EXTRA_PLAYLIST_ID)) {
                PlaylistAccessorImpl playlist = PlaylistAccessorImpl.load(VideoPlayActivity.this,
                        intent.getLongExtra(EXTRA_PLAYLIST_ID, 0L));
                int position = intent.getIntExtra(EXTRA_POSITION, 0);
                // Played once: a recreated screen shows what the service plays by then.
                intent.removeExtra(EXTRA_PLAYLIST_ID);
                if (position < playlist.getCount()) {
                    player.setMediaSource(playlist.getMediaInfo(position));
                }
            }
            if (surface != null) {
                player.setDisplay2(surface);
            }
            mediaController.setMediaPlayer(player);
            showTitle();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            player = null;
        }
    };

    /** Shows what the playback service plays now. */
    public static Intent createViewIntent(Context context) {
        return new Intent(context, VideoPlayActivity.class);
    }

    public static Intent createPlayIntent(Context context, long playlistId, int position) {
        return createViewIntent(context).putExtra(EXTRA_PLAYLIST_ID, playlistId)
                .putExtra(EXTRA_POSITION, position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.playlist__activity_video_play);
        SurfaceView surfaceView = (SurfaceView) findViewById(AppResources.ViewIds.surface);
        surfaceView.getHolder().addCallback(this);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(surfaceView);
        Intent service = new Intent(this, MediaPlayerService.class);
        // Started as well as bound, so playback goes on after this screen closes.
        startService(service);
        bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    private void showTitle() {
        if (player != null && player.getMediaSource() instanceof PlayerMediaInfo) {
            setTitle(((PlayerMediaInfo) player.getMediaSource()).getTitle());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (player != null && event.getAction() == MotionEvent.ACTION_UP) {
            showTitle();
            mediaController.show();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.setDisplay2(null);
        }
        unbindService(connection);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay2(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            player.setDisplay2(null);
        }
    }
}
