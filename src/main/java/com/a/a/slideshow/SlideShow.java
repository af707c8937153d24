/*
 * Holds one slide show row read from a cursor with the columns _ID, name, image_count and
 * thumbnail_image_id. Only fromCursor creates instances.
 */
package com.a.a.slideshow;

import android.database.Cursor;
import android.provider.BaseColumns;

/**
 * Describes a SlideShow created by the user.
 */
public class SlideShow {

    public long id;
    public String name;
    public int imageCount;
    public long thumbnailImageId;

    private SlideShow() {
    }

    public static SlideShow fromCursor(Cursor c) {
        SlideShow info = new SlideShow();
        info.readFromCursor(c);
        return info;
    }

    private void readFromCursor(Cursor c) {
        id = c.getLong(c.getColumnIndex(BaseColumns._ID));
        name = c.getString(c.getColumnIndex("name"));
        imageCount = c.getInt(c.getColumnIndex("image_count"));
        thumbnailImageId = c.getLong(c.getColumnIndex("thumbnail_image_id"));
    }

    public String getThumbnailUrl() {
        return buildThumbnailUrl(thumbnailImageId);
    }

    public static String buildThumbnailUrl(long thumbnailImageId) {
        return thumbnailImageId > 0 ?
                "x-thumbnail://slideshow.image/" + thumbnailImageId :
                null;
    }
}
