package app.playlist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.MediaPlayerService;
import app.playlist.util.LocalVideoManager;
import app.playlist.util.PlaylistUtil;

import com.app.ui.notification.PlaybackNotification;
import com.app.ui.res.AppResources;
import com.media.playback.MediaPlayerService2;
import com.media.playback.PlaylistController.RepeatMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {
    private Application app;
    private long playlistId;
    private File file;

    @Before
    public void addVideoToPlaylist() throws Exception {
        app = RuntimeEnvironment.getApplication();
        playlistId = PlaylistUtil.create(app, "Trips");
        file = new File(app.getFilesDir(), "beach.mp4");
        // An empty file is enough. Playback details come from the ShadowMediaPlayer info
        // registered in each test.
        new FileOutputStream(file).close();
        // Runnable::run does the registration work on this thread, and the callback puts the new
        // video id into "Trips".
        LocalVideoManager.getInstance().newVideo(file, "video/mp4").title("Beach")
                .register(app, Runnable::run, videoId ->
                        PlaylistUtil.addVideos(app, playlistId, new long[] { videoId }));
        // Flushes anything the registration posted to the main looper before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsPlaylistsThenTheirVideosAndOpensThePlayer() {
        PlaylistActivity playlists = Robolectric.setupActivity(PlaylistActivity.class);
        ListView list = (ListView) playlists.findViewById(AppResources.ViewIds.listview);
        // The application creates the "Default" playlist before this test's "Trips".
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is "Trips" because "Default" comes first. The real item id is passed so the
        // handler gets the playlist id.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));

        Intent next = shadowOf(playlists).getNextStartedActivity();
        // The intent started by the click carries the playlist, which is why the video screen is
        // titled "Trips".
        PlaylistVideoActivity videos = Robolectric.buildActivity(PlaylistVideoActivity.class, next).setup().get();
        assertEquals("Trips", videos.getTitle().toString());
        ListView videoList = (ListView) videos.findViewById(AppResources.ViewIds.listview);
        // A null convertView makes the adapter build a fresh row for position 0.
        TextView title = (TextView) videoList.getAdapter().getView(0, null, videoList)
                .findViewById(AppResources.ViewIds.title);
        assertEquals("Beach", title.getText().toString());
        videoList.performItemClick(null, 0, videoList.getItemIdAtPosition(0));
        assertEquals(VideoPlayActivity.class.getName(),
                shadowOf(videos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsTheVideoInTheForegroundUntilTheNotificationsStop() {
        PlaybackNotification.init(app);
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        IBinder binder = service.onBind(null);
        // bindService hands back this binder, so the player binds to the same service instance
        // whose notification is inspected below.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), binder);
        // MediaInfo(duration 60000 ms, preparation delay 0 ms).
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // ShadowMediaPlayer matches info by exact data source, so it is registered for both the
        // path form and the file Uri form.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), info);

        Robolectric.buildActivity(VideoPlayActivity.class,
                VideoPlayActivity.createPlayIntent(app, playlistId, 0)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Beach", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Trips", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(((MediaPlayerService2.LocalBinder) binder).getPlayerControl().isPlaying());

        // Action 0 of the notification is taken as stop, and its saved intent is delivered
        // straight to the service.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        // flags 0, startId 1.
        service.onStartCommand(stop, 0, 1);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(((MediaPlayerService2.LocalBinder) binder).getPlayerControl().isPlaying());
    }

    @Test
    public void nextPreviousShuffleAndRepeatChooseWhatPlaysAndTheNotificationFollows() throws Exception {
        File second = new File(app.getFilesDir(), "forest.mp4");
        new FileOutputStream(second).close();
        LocalVideoManager.getInstance().newVideo(second, "video/mp4").title("Forest")
                .register(app, Runnable::run, videoId ->
                        PlaylistUtil.addVideos(app, playlistId, new long[] { videoId }));
        PlaybackNotification.init(app);
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        // Only the Uri form is registered here. This test plays both videos through their file
        // Uris.
        for (File video : new File[] { file, second }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                VideoPlayActivity.createPlayIntent(app, playlistId, 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap shows the media controller with its previous and next buttons.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(player.getWindowManager())).getViews();
        // The controller is the most recently added window.
        View controller = windows.get(windows.size() - 1);
        // The buttons are looked up by their framework ids, "next" and "prev" in the android
        // package, not by app ids.
        View next = controller.findViewById(Resources.getSystem().getIdentifier("next", "id", "android"));
        View previous = controller.findViewById(Resources.getSystem().getIdentifier("prev", "id", "android"));

        next.performClick();
        assertEquals("Forest", playingTitle(service));
        previous.performClick();
        assertEquals("Beach", playingTitle(service));
        // Repeat menu item ids are REPEAT_ITEM plus the mode's ordinal, so reordering RepeatMode
        // changes which item is clicked.
        shadowOf(player).clickMenuItem(VideoPlayActivity.REPEAT_ITEM + RepeatMode.All.ordinal());
        previous.performClick(); // wraps round to the end
        assertEquals("Forest", playingTitle(service));
        shadowOf(player).clickMenuItem(VideoPlayActivity.REPEAT_ITEM + RepeatMode.Off.ordinal());
        shadowOf(player).clickMenuItem(VideoPlayActivity.SHUFFLE_ITEM);
        next.performClick(); // the shuffled order goes on from the end to the other video
        assertEquals("Beach", playingTitle(service));
    }

    /**
     * Idles first so the foreground notification reflects the last click. Its title is taken as
     * the playing video.
     */
    private static String playingTitle(MediaPlayerService service) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
    }
}
