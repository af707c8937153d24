package app.playlist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.SubMenu;
import android.widget.MediaController;

import app.MediaPlayerService;
import app.playlist.player.PlayerMediaInfo;
import app.playlist.player.PlaylistAccessorImpl;

import com.app.ui.res.AppResources;
import com.media.playback.MediaPlaylist;
import com.media.playback.PlayerControl;
import com.media.playback.PlaylistController;
import com.media.playback.service.PlaybackConnector;

/**
 * Shows the current video of the playback service. Started with a playlist and a position, it
 * first hands that playlist to the service's player, which goes on through it.
 */
public class VideoPlayActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final String EXTRA_PLAYLIST_ID = "playlistId";
    private static final String EXTRA_POSITION = "position";
    /** Menu ids: shuffle, then one per repeat mode (ordinal + REPEAT_ITEM). */
    static final int SHUFFLE_ITEM = 1, REPEAT_ITEM = 2;
    /**
     * Indexed by RepeatMode ordinal, so order and length must match RepeatMode.values();
     * onOptionsItemSelected also uses the length as its id bound.
     */
    private static final int[] REPEAT_LABELS = { AppResources.StringIds.playlist__repeat_off,
            AppResources.StringIds.playlist__repeat_all, AppResources.StringIds.playlist__repeat_one };

    private PlaybackConnector connector;
    private SurfaceHolder surface;
    private MediaController mediaController;

    /**
     * Retitles the screen whenever the player moves to another item.
     */
    private final PlaylistController.PositionListener positionListener = new PlaylistController.PositionListener() {
        @Override
        public void onPlaylistPositionChanged(MediaPlaylist playlist, int position, PlayerControl.MediaSource mediaInfo) {
            showTitle();
        }
    };

    private final PlaybackConnector.PlayerConnectionListener connectionListener =
            new PlaybackConnector.PlayerConnectionListener() {
        @Override
        public void onConnected() {
            PlaylistController player = connector.getPlayer();
            player.addPositionListener(positionListener);
            Intent intent = getIntent();
            if (intent.hasExtra(EXTRA_PLAYLIST_ID)) {
                PlaylistAccessorImpl playlist = PlaylistAccessorImpl.load(VideoPlayActivity.this,
                        intent.getLongExtra(EXTRA_PLAYLIST_ID, 0L));
                // Played once: a recreated screen shows what the service plays by then.
                intent.removeExtra(EXTRA_PLAYLIST_ID);
                // With no position extra, playback starts at the first item, 0.
                player.setPlaylist(playlist, intent.getIntExtra(EXTRA_POSITION, 0));
            }
            // A surface created before the connection is handed over again now.
            if (surface != null) {
                connector.setDisplay(surface);
            }
            connector.attachController(mediaController);
            // Rebuilds the menu now that a player exists; onCreateOptionsMenu shows none before.
            invalidateOptionsMenu();
            // Both steps follow the engine's shuffle and repeat settings.
            mediaController.setPrevNextListeners(v -> player.skipToNext(), v -> player.skipToPrevious());
            showTitle();
        }

        @Override
        public void onDisconnected() {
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
        // Started as well as bound, so playback goes on after this screen closes.
        startService(new Intent(this, MediaPlayerService.class));
        connector = new PlaybackConnector(this, MediaPlayerService.class, connectionListener);
        connector.bind();
    }

    /**
     * Sets the title only when the current item is a PlayerMediaInfo; otherwise the previous title
     * stays.
     */
    private void showTitle() {
        PlaylistController player = connector.getPlayer();
        if (player != null && player.getPlaylist() != null
                && player.getPlaylist().getMediaInfo(player.getPosition()) instanceof PlayerMediaInfo) {
            setTitle(((PlayerMediaInfo) player.getPlaylist().getMediaInfo(player.getPosition())).getTitle());
        }
    }

    /**
     * Returns false, so no menu shows, until the service is connected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        PlaylistController player = connector.getPlayer();
        if (player == null) {
            return false;
        }
        menu.add(Menu.NONE, SHUFFLE_ITEM, Menu.NONE, AppResources.StringIds.playlist__shuffle)
                .setCheckable(true).setChecked(player.isShuffleEnabled());
        SubMenu repeat = menu.addSubMenu(AppResources.StringIds.playlist__repeat);
        for (PlaylistController.RepeatMode mode : PlaylistController.RepeatMode.values()) {
            // Id is REPEAT_ITEM plus ordinal, e.g. the third mode gets 2 + 2 = 4.
            repeat.add(REPEAT_ITEM, REPEAT_ITEM + mode.ordinal(), Menu.NONE, REPEAT_LABELS[mode.ordinal()])
                    .setChecked(mode == player.getRepeatMode());
        }
        // Exclusive group: checking one repeat mode unchecks the others.
        repeat.setGroupCheckable(REPEAT_ITEM, true, true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PlaylistController player = connector.getPlayer();
        int id = item.getItemId();
        // With three labels, only ids 1 to 4 are handled here; others, and all items before
        // connection, go to the default handling.
        if (player == null || id < SHUFFLE_ITEM || id >= REPEAT_ITEM + REPEAT_LABELS.length) {
            return super.onOptionsItemSelected(item);
        }
        if (id == SHUFFLE_ITEM) {
            player.setShuffle(!player.isShuffleEnabled());
        } else {
            // Maps the id back to its mode, e.g. id 4 gives ordinal 2.
            player.setRepeatMode(PlaylistController.RepeatMode.values()[id - REPEAT_ITEM]);
        }
        invalidateOptionsMenu();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch release shows the controller and refreshes the title; ignored until connected.
        if (connector.getPlayer() != null && event.getAction() == MotionEvent.ACTION_UP) {
            showTitle();
            mediaController.show();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before release, since the started service keeps the player after
        // this screen is gone.
        if (connector.getPlayer() != null) {
            connector.getPlayer().removePositionListener(positionListener);
        }
        connector.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        connector.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so onConnected does not hand the player a destroyed surface.
        surface = null;
        connector.setDisplay(null);
    }
}
