package app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import app.playlist.util.PlaylistUtil;

import com.app.ui.res.AppResources;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoImportActivityTest {
    /** The device's MediaStore with two videos. */
    public static class Videos extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor is built from whatever projection the caller asks for, in that order.
            // Columns not named below get 1000 × row number, so 1000 and 2000.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 1; i <= 2; i++) {
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    switch (column) {
                        case "_id": row.add(i); break;
                        case "_data": row.add("/sdcard/Movies/clip" + i + ".mp4"); break;
                        case "mime_type": row.add("video/mp4"); break;
                        case "title": row.add("Clip " + i); break;
                        // The height of 360 checked at the end can only come from this string. A
                        // separate "height" column would have received 1000 or 2000 from the
                        // default branch.
                        case "resolution": row.add("640x360"); break;
                        default: row.add(1000 * i);
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void importsTheCheckedVideosIntoThePlaylistChosenInTheDialog() throws Exception {
        // "media" is the MediaStore authority, so the activity's MediaStore queries land in this
        // provider.
        Robolectric.setupContentProvider(Videos.class, "media");
        VideoImportActivity activity = Robolectric.buildActivity(VideoImportActivity.class,
                VideoImportActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Lets the cursor reach the list adapter before the rows are counted.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(AppResources.ViewIds.listview);
        assertEquals(2, list.getAdapter().getCount());

        // Without a dialog ad, tapping a row plays it.
        list.performItemClick(null, 0, 1);
        assertEquals(Uri.parse("file:///sdcard/Movies/clip1.mp4"), shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(AppResources.ViewIds.enterSelectionModeButton).performClick();
        ShadowLooper.idleMainLooper();
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        activity.findViewById(AppResources.ViewIds.menu_import).performClick();
        ShadowLooper.idleMainLooper();

        // No playlist was given, so the chooser asks; the application's Default playlist is row 0.
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("playlist");
        ListView playlists = ((AlertDialog) chooser.getDialog()).getListView();
        // Passes the adapter's real id so the chooser's click handler receives the playlist id,
        // not a position.
        playlists.performItemClick(null, 0, playlists.getItemIdAtPosition(0));
        // Idling alone does not let the import finish, so this polls for the toast for up to 200 ×
        // 10 ms = 2 s.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Imported 2 items", ShadowToast.getTextOfLatestToast());
        Cursor videos = PlaylistUtil.openCursorForVideos(activity, PlaylistUtil.getDefaultPlaylistId(activity));
        assertEquals(2, videos.getCount());
        videos.moveToFirst();
        assertEquals("Clip 1", videos.getString(videos.getColumnIndexOrThrow("title")));
        assertEquals(360, videos.getInt(videos.getColumnIndexOrThrow("height")));
        videos.close();
    }
}
