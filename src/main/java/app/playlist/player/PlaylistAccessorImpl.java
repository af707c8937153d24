package app.playlist.player;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.media.playback.MediaPlaylist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.playlist.entity.Playlist;
import app.playlist.util.PlaylistUtil;

/**
 * The videos of one playlist, read once from the playlist database, in playlist order.
 */
public class PlaylistAccessorImpl implements MediaPlaylist {
    private final String listTitle;
    private final List<PlayerMediaInfo> items = new ArrayList<PlayerMediaInfo>();

    private PlaylistAccessorImpl(String listTitle) {
        this.listTitle = listTitle;
    }

    public static PlaylistAccessorImpl load(Context context, long playlistId) {
        Playlist playlist = PlaylistUtil.getPlaylist(context, playlistId);
        // A missing playlist row leaves the title null; its videos are still read.
        PlaylistAccessorImpl accessor = new PlaylistAccessorImpl(playlist == null ? null : playlist.name);
        Cursor c = PlaylistUtil.openCursorForVideos(context, playlistId);
        try {
            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndexOrThrow("path"));
                String uri = c.getString(c.getColumnIndexOrThrow("uri"));
                accessor.items.add(new PlayerMediaInfo(c.getLong(c.getColumnIndexOrThrow("_id")),
                        c.getString(c.getColumnIndexOrThrow("title")),
                        path != null ? Uri.fromFile(new File(path)) : Uri.parse(uri), accessor));
            }
        } finally {
            // Closed even when getColumnIndexOrThrow throws on a missing column.
            c.close();
        }
        return accessor;
    }

    public String getListTitle() {
        return listTitle;
    }

    /** null outside 0..getCount()-1, as the player asks before it checks the range. */
    @Override
    public PlayerMediaInfo getMediaInfo(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public Object getItemId(int position) {
        PlayerMediaInfo info = getMediaInfo(position);
        // The video's _id boxed as Long; null out of range.
        return info == null ? null : info.getVideoId();
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
