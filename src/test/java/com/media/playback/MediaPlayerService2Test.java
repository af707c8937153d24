package com.media.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.media.playback.service.PlayerCache;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerService2Test {

    public static class TestService extends MediaPlayerService2 {
        final List<Uri> shown = new ArrayList<>();

        @Override
        protected PlayerControl.PlaybackNotifier getPlaybackNotifier() {
            return new PlayerControl.PlaybackNotifier() {
                @Override public void attach(MediaPlayerService2 service) {}
                @Override public void showMedia(PlayerControl.MediaSource source) { shown.add(source.getUri()); }
                @Override public void detach(MediaPlayerService2 service) {}
            };
        }
    }

    @Test
    public void playsShuffledPlaylistWithRepeatAll() throws Exception {
        // Every data source reports a 1000 ms duration, so each track ends after one simulated
        // second.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<PlayerControl.MediaSource> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "track" + i + ".mp3");
            // The files stay empty; the track length comes only from the provider above.
            f.createNewFile();
            final Uri uri = Uri.fromFile(f);
            items.add(() -> uri);
        }
        MediaPlaylist playlist = new MediaPlaylist() {
            // Positions outside 0..count-1 give null.
            @Override public PlayerControl.MediaSource getMediaInfo(int p) { return p >= 0 && p < items.size() ? items.get(p) : null; }
            @Override public Object getItemId(int p) { return p; }
            @Override public int getCount() { return items.size(); }
        };

        TestService service = Robolectric.buildService(TestService.class).create().get();
        PlayerControl control = ((MediaPlayerService2.LocalBinder) service.onBind(new Intent())).getPlayerControl();
        PlaylistController player = PlayerCache.getInstance().getPlayer(control);
        player.setRepeatMode(PlaylistController.RepeatMode.All);
        // Starting at position 1 makes items[1] the first track shown, even with shuffle on.
        player.setPlaylist(playlist, 1);
        player.setShuffle(true);
        // Each 1100 ms step runs past one 1000 ms track, so at least four tracks get shown.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }

        // each track once in the shuffled round, then repeat-all goes on
        assertTrue(service.shown.size() >= 4);
        assertEquals(items.get(1).getUri(), service.shown.get(0));
        // The first three tracks shown are distinct, because the shuffled round plays each item
        // once.
        assertEquals(3, new HashSet<>(service.shown.subList(0, 3)).size());
        assertTrue(control.isPlaying());
        // paused, the player still reports the track's length
        control.pause();
        assertEquals(1000, control.getDuration());
    }
}
