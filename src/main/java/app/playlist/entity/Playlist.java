package app.playlist.entity;

/**
 * One row of the playlists table.
 */
public class Playlist {
    /**
     * name comes from a NOT NULL column in stored rows.
     */
    public long id;
    public String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
