package app.playlist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.playlist.util.PlaylistUtil;

import com.app.ui.res.AppResources;

/**
 * Lists the playlists; tapping one opens its videos.
 */
public class PlaylistActivity extends AppCompatActivity {
    private SimpleCursorAdapter adapter;

    public static Intent newIntentToShowPlaylists(Context context) {
        return new Intent(context, PlaylistActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.playlist__activity_list);
        setTitle(AppResources.StringIds.playlist__title_playlist);
        // No cursor until onResume; the "name" column feeds text1, and CursorAdapter also needs an
        // _id column.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
        ListView listView = (ListView) findViewById(AppResources.ViewIds.listview);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the row's _id, so the playlist id.
                startActivity(PlaylistVideoActivity.newIntent(PlaylistActivity.this, id));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread each time, as imports and downloads add to the playlists meanwhile.
        adapter.changeCursor(PlaylistUtil.openCursorForPlaylistIdentifiersAndTitles(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor closes the old cursor, so the last one is closed with the screen.
        adapter.changeCursor(null);
    }
}
