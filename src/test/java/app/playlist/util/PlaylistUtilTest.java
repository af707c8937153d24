package app.playlist.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistUtilTest {
    @Test
    public void downloadsGoToTheDefaultPlaylistOnceEachUnlessTurnedOff() {
        Context context = RuntimeEnvironment.getApplication();
        long id = PlaylistUtil.create(context, "Default");
        PlaylistUtil.setDefaultPlaylistId(context, id);
        // While the preference is unset, downloads go to the default playlist.
        assertEquals(id, PlaylistUtil.getPlaylistToAddDownloads(context));

        PlaylistUtil.addVideos(context, id, new long[] { 7L, 8L });
        // Adding 8 again leaves one row for it, so the count below is 2, not 3.
        PlaylistUtil.addVideos(context, id, new long[] { 8L });
        Cursor c = PlaylistDatabase.get(context).getReadableDatabase().rawQuery(
                "SELECT video_id FROM playlist_videos WHERE playlist_id = ? ORDER BY position",
                new String[] { Long.toString(id) });
        assertEquals(2, c.getCount());
        c.close();

        // The key must match the one PlaylistUtil reads. With it false, 0 is returned as "no
        // playlist".
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("playlist.addDownloadsToPlaylist", false).commit();
        assertEquals(0L, PlaylistUtil.getPlaylistToAddDownloads(context));
    }
}
