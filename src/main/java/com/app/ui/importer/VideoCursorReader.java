/*
 * Reads media-store video rows into plain VideoInfo objects. mapColumns resolves column indexes
 * once, parseDimensions splits the resolution text, and readVideoInfo combines both to fill one
 * VideoInfo from the cursor's current row. Callers that read many rows pass the same ColumnIndexes
 * each time so the lookups are not repeated.
 */
package com.app.ui.importer;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

class VideoCursorReader
{
  public static void mapColumns(ColumnIndexes columns, Cursor cursor)
  {
    // Each index comes from Cursor.getColumnIndex, which gives -1 when the cursor has no column of
    // that name.
    columns.idColumn = cursor.getColumnIndex("_id");
    columns.dataColumn = cursor.getColumnIndex("_data");
    columns.mimeColumn = cursor.getColumnIndex("mime_type");
    columns.titleColumn = cursor.getColumnIndex("title");
    columns.artistColumn = cursor.getColumnIndex("artist");
    columns.durationColumn = cursor.getColumnIndex("duration");
    columns.sizeColumn = cursor.getColumnIndex("_size");
    columns.resolutionColumn = cursor.getColumnIndex("resolution");
    columns.dateAddedColumn = cursor.getColumnIndex("date_added");
    columns.dateModifiedColumn = cursor.getColumnIndex("date_modified");
  }

  // Parses a "WIDTHxHEIGHT" resolution; {0, 0} when missing or not numeric
  public static int[] parseDimensions(String resolution)
  {
    int[] dimensions = new int[] { 0, 0 };
    if (!TextUtils.isEmpty(resolution))
    {
      // The separator is a single "x", so "1280x720" splits into "1280" and "720", giving {1280,
      // 720}.
      String[] parts = TextUtils.split(resolution, "x");
      try
      {
        int width = Integer.parseInt(parts[0]);
        // Input with no "x", such as "1920", has no parts[1]; it gives {0, 0} like a non-number.
        int height = Integer.parseInt(parts[1]);
        dimensions[0] = width;
        dimensions[1] = height;
      }
      catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
      {
      }
    }
    return dimensions;
  }

  /**
   * The cursor must already be on the wanted row. Passing null columns maps them again on every
   * call, which is what playVideo does for its single row.
   */
  public static VideoInfo readVideoInfo(Cursor cursor, ColumnIndexes columns)
  {
    Uri uri = null;
    if (columns == null)
    {
      columns = new ColumnIndexes();
      mapColumns(columns, cursor);
    }
    VideoInfo info = new VideoInfo();
    info.videoId = cursor.getLong(columns.idColumn);
    String path = cursor.getString(columns.dataColumn);
    Uri parsedUri = Uri.parse(path);
    assert (parsedUri != null);
    File file;
    // A value with no scheme, such as "/sdcard/a.mp4", is treated as a file path. A value with a
    // scheme, such as a content URI, is kept as a Uri instead. Exactly one of file and uri is set.
    if (parsedUri.getScheme() == null)
    {
      file = new File(path);
    }
    else
    {
      file = null;
      uri = parsedUri;
    }
    int[] dimensions = parseDimensions(cursor.getString(columns.resolutionColumn));
    info.path = path;
    info.file = file;
    info.uri = uri;
    info.mimeType = cursor.getString(columns.mimeColumn);
    info.size = cursor.getLong(columns.sizeColumn);
    info.title = cursor.getString(columns.titleColumn);
    info.artist = cursor.getString(columns.artistColumn);
    info.width = dimensions[0];
    info.height = dimensions[1];
    info.duration = cursor.getLong(columns.durationColumn);
    // The date columns are multiplied by 1000, so a stored 1500 becomes 1500000.
    info.dateAdded = cursor.getLong(columns.dateAddedColumn) * 1000L;
    info.dateModified = cursor.getLong(columns.dateModifiedColumn) * 1000L;
    return info;
  }

  /**
   * Holds the cursor positions found by mapColumns. A column that is missing stays at -1.
   */
  public static class ColumnIndexes
  {
    public int artistColumn;
    public int dataColumn;
    public int dateAddedColumn;
    public int dateModifiedColumn;
    public int durationColumn;
    public int idColumn;
    public int mimeColumn;
    public int resolutionColumn;
    public int sizeColumn;
    public int titleColumn;
  }

  /**
   * Holds one row's values. Width and height are 0 when the resolution is missing or cannot be
   * parsed, and only one of file and uri is non-null.
   */
  public static class VideoInfo
  {
    public String artist;
    public long dateAdded;
    public long dateModified;
    public long duration;
    public File file;
    public int height;
    public String mimeType;
    public String path;
    public long size;
    public String title;
    long videoId;
    public Uri uri;
    public int width;
  }
}
