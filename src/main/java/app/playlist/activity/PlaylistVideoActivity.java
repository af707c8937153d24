package app.playlist.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.playlist.Constants;
import app.playlist.entity.Playlist;
import app.playlist.util.PlaylistUtil;
import app.playlist.util.VideoItemViewBinder;
import app.playlist.volley.VolleyUtil;

import com.android.volley.toolbox.ImageLoader;
import com.app.ui.res.AppResources;

/**
 * Lists the videos of one playlist; tapping one plays it.
 */
public class PlaylistVideoActivity extends AppCompatActivity {
    private static final String EXTRA_PLAYLIST_ID = "playlistId";
    private long playlistId;
    private VideoAdapter adapter;

    public static Intent newIntent(Context context, long playlistId) {
        return new Intent(context, PlaylistVideoActivity.class).putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.playlist__activity_list);
        // A missing extra gives 0; the title is set only when a playlist row is found.
        playlistId = getIntent().getLongExtra(EXTRA_PLAYLIST_ID, 0L);
        Playlist playlist = PlaylistUtil.getPlaylist(this, playlistId);
        if (playlist != null) {
            setTitle(playlist.name);
        }
        // Each screen gets its own loader with a cache of IMAGE_CACHE_SIZE bytes.
        adapter = new VideoAdapter(this, VolleyUtil.createImageLoader(this, Constants.IMAGE_CACHE_SIZE));
        ListView listView = (ListView) findViewById(AppResources.ViewIds.listview);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the cursor row; it picks the same video only because this list and
                // PlaylistAccessorImpl both read openCursorForVideos in the same order.
                startActivity(VideoPlayActivity.createPlayIntent(PlaylistVideoActivity.this,
                        playlistId, position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on each resume; changeCursor closes the previous cursor.
        adapter.changeCursor(PlaylistUtil.openCursorForVideos(this, playlistId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the last cursor with the screen.
        adapter.changeCursor(null);
    }

    private static class VideoAdapter extends CursorAdapter {
        private final ImageLoader imageLoader;

        VideoAdapter(Context context, ImageLoader imageLoader) {
            // No cursor until onResume; flag 0 turns off auto-requery.
            super(context, null, 0);
            this.imageLoader = imageLoader;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(
                    AppResources.LayoutIds.playlist__element_playlist_video_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            String path = c.getString(c.getColumnIndexOrThrow("path"));
            String thumbnailUrl = path == null ? null : Uri.parse("x-thumbnail://localhost.video/")
                    .buildUpon().path(path).build().toString();
            // NULL filesize and duration become -1, while NULL width and height read as 0 through
            // getInt; the row controls are hidden, as this list only views.
            new VideoItemViewBinder().thumbnailUrl(thumbnailUrl)
                    .title(c.getString(c.getColumnIndexOrThrow("title")))
                    .authorName(c.getString(c.getColumnIndexOrThrow("author_name")))
                    .filesize(c.isNull(c.getColumnIndexOrThrow("filesize")) ? -1L
                            : c.getLong(c.getColumnIndexOrThrow("filesize")))
                    .videoDimension(c.getInt(c.getColumnIndexOrThrow("width")),
                            c.getInt(c.getColumnIndexOrThrow("height")))
                    .duration(c.isNull(c.getColumnIndexOrThrow("duration")) ? -1
                            : c.getInt(c.getColumnIndexOrThrow("duration")))
                    .menuButtonHidden(true).checkboxHidden(true).reorderControlHidden(true)
                    .bind(view, imageLoader);
        }
    }
}
