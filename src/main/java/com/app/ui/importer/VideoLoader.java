/*
 * Turns rows of the device's external video query into import specs and imports them into a
 * playlist. createLoader builds a CursorLoader over the external video content URI with the shared
 * projection. loadVideo reads the current row into a VideoSpec wrapped in an opaque VideoItem, and
 * reuses column indexes while the cursor stays the same. importVideo registers that spec on the
 * shared executor and, once the import completes, adds the new id to the playlist before notifying
 * the caller.
 */
package com.app.ui.importer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Video;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import app.playlist.util.LocalVideoManager;
import app.playlist.util.LocalVideoManager.ImportCompletionHandler;
import app.playlist.util.LocalVideoManager.VideoSpec;
import app.playlist.util.PlaylistUtil;

import com.app.downloads.TaskExecutor;
import com.app.ui.importer.VideoCursorReader.ColumnIndexes;
import com.app.ui.importer.VideoCursorReader.VideoInfo;

public class VideoLoader {

	/**
	 * Column indexes for the last cursor seen, so columns are mapped once per cursor rather than
	 * once per row.
	 */
	private CursorVideoItem cachedItem;
	/**
	 * Static and returned as-is by getProjection, so every instance and caller shares this same
	 * array.
	 */
	private static String[] projection = new String[] { Video.VideoColumns._ID,
			Video.VideoColumns.DATA, Video.VideoColumns.MIME_TYPE,
			Video.VideoColumns.TITLE, Video.VideoColumns.ARTIST,
			Video.VideoColumns.DURATION, Video.VideoColumns.SIZE,
			Video.VideoColumns.RESOLUTION, Video.VideoColumns.DATE_ADDED,
			Video.VideoColumns.DATE_MODIFIED };
	private Context context;

	private VideoLoader() {
	}
	
	public VideoLoader(Context context) {
		this.context = context;
	}

	public interface ImportCallback {
		void onImported(long pointsVideoId);
	}

	private CursorVideoItem wrapCursor(Cursor cursor) {
		CursorVideoItem item = new CursorVideoItem();
		item.cursor = cursor;
		VideoCursorReader.mapColumns(item, cursor);

		return item;
	}

	public VideoLoader.VideoItem loadVideo(Cursor cursor) {
		// Identity comparison: a different cursor object is remapped even when it has the same
		// columns.
		final boolean precondition = cachedItem == null || cachedItem.cursor != cursor;
		if (precondition) {
			cachedItem = wrapCursor(cursor);
		}
		VideoInfo info = VideoCursorReader.readVideoInfo(cursor, cachedItem);
		// Duration is divided by 1000 and truncated before the int cast, so 125400 ms becomes 125.
		final VideoSpec spec = LocalVideoManager.getInstance()
				.newVideo(info.file, info.mimeType)
				.filesize(info.size)
				.title(info.title)
				.authorName(info.artist)
				.dimension(info.width, info.height)
				.duration((int) (info.duration / 1000))
				.dateAdded(info.dateAdded)
				.dateModified(info.dateModified);
		// A row with no file path falls back to its content URI, so the spec still has a source.
		if (info.file == null) {
			spec.mediaUri(info.uri);
		}
		final SpecVideoItem item = new SpecVideoItem();
		item.spec = spec;
		return item;
	}

	/**
	 * @param item
	 *            An item that was loaded by this loader.
	 */
	public void importVideo(final long playlistId, VideoItem item,
			final ImportCallback callback) {
		// Zero and negative ids fail here before any work starts; an item not produced by
		// loadVideo fails the cast below with ClassCastException.
		if (playlistId <= 0) {
			throw new IllegalArgumentException("playlistId must be >0");
		}
		((SpecVideoItem) item).spec.register(context,
				TaskExecutor.getInstance().getExecutor(), new ImportCompletionHandler() {

					@Override
					public void onImportComplete(final long pointsVideoId) {
						// The video is added to the playlist before the caller's callback receives
						// the same id.
						PlaylistUtil.addVideos(context, playlistId, new long[]{pointsVideoId});
						callback.onImported(pointsVideoId);
					}
				});
	}

	public interface VideoItem {

	}

	private static class CursorVideoItem extends ColumnIndexes {
		Cursor cursor;

	}

	private static class SpecVideoItem implements VideoItem {
		VideoSpec spec;
	}

	public String[] getProjection() {
		return projection;
	}

	public Loader<Cursor> createLoader(Context context) {
		Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = getProjection();

		// Null selection and arguments load every external video row, ordered by title.
		return new CursorLoader(context, uri, projection, null, null,
				Video.Media.TITLE);
	}


}
