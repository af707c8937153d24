/*
 * Static helpers that read and write slide-show data through the app's content provider. The data
 * covers image lists, images identified by their content digest, thumbnails kept one per image in
 * a separate table, and list-image rows that link an image to a list at an image_order position.
 * New list entries are numbered after the list's current highest order, and moved entries are
 * renumbered after the target list's highest order. Methods that change list membership send a
 * change notification on each affected list's URI so observers can reload. Helpers that query
 * close their cursors before returning, except queryImageLists, which hands its cursor to the
 * caller.
 */
package com.a.a.slideshow;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.slideshow.SlideShowContentProvider;
import app.slideshow.SlideShowContentProvider.Image;
import app.slideshow.SlideShowContentProvider.ImageList;
import app.slideshow.SlideShowContentProvider.RawListImage;
import app.slideshow.SlideShowContentProvider.Thumbnail;

import java.util.ArrayList;
import java.util.Arrays;

public class SlideShowContentProviderUtil {
    private static Uri getContentUri(Context context, Class<?> type) {
        return SlideShowContentProvider.getContentUri(context, type);
    }
    /**
     * Builds a row URI, for example the list URI with id 12 appended as the last path segment.
     */
    private static Uri getContentUriForId(Context context, Class<?> type, long id) {
        return ContentUris.withAppendedId(
                getContentUri(context, type), id);
    }

    /**
     * @return row ID of created list
     */
    public static long createImageList(Context ctx, String name) {
        // An empty or null name creates nothing and returns -1.
        if(TextUtils.isEmpty(name)) return -1;
        ContentValues values = new ContentValues();
        // Creation times are stored in whole seconds since the epoch.
        values.put("created", System.currentTimeMillis() / 1000L);
        values.put("name", name);
        values.put("image_count", 0);

        Uri imageListContentUri = getContentUri(ctx, ImageList.class);
        Uri uri = ctx.getContentResolver().insert(imageListContentUri, values);

        // The id is parsed from the last path segment of the URI the provider returns for the new
        // row.
        return ContentUris.parseId(uri);
    }

    public static boolean renameImageList(Context ctx, long listId, String name) {
        if(TextUtils.isEmpty(name)) return false;
        ContentValues values = new ContentValues();
        values.put("name", name);
        Uri itemUri = getContentUriForId(ctx, ImageList.class, listId);
        int rows = ctx.getContentResolver().update(itemUri, values, null, null);
        // True when at least one row matched the list id.
        return (rows > 0);
    }

    /**
     * @return row ID of created or matching image
     */
    public static long addImage(Context ctx,
            String filename, String digest, int filesize, int width, int height, byte[] thumbnailData) {
        // Always passes true, so an image with the same digest gets its stored fields and
        // thumbnail replaced.
        return addOrUpdateImage(ctx, true,
                filename, digest, filesize, width, height, thumbnailData);
    }
    /**
     * @return row ID of created or matching image
     */
    public static long addOrUpdateImage(Context ctx, boolean replaceIfExists,
            String filename, String digest, int filesize, int width, int height, byte[] thumbnailData) {
        // Filename and digest are required; the digest is what finds an existing image.
        if(TextUtils.isEmpty(filename) || TextUtils.isEmpty(digest)) {
            return -1;
        }
        long id = -1;
        Uri imageContentUri = getContentUri(ctx, Image.class);
        ContentValues values = new ContentValues();
        values.put("created", System.currentTimeMillis() / 1000L);
        values.put("filename", filename);
        values.put("digest", digest);
        values.put("filesize", filesize);
        values.put("width", width);
        values.put("height", height);
        // This code writes null to the image row's thumbnail column; the bytes go to the thumbnail
        // table through saveThumbnail.
        values.put("thumbnail", (String)null);

        ContentResolver resolver = ctx.getContentResolver();

        final String[] idProjection = { "_id" };

        String[] whereArgs = new String[] { digest };
        String whereClause = "digest=?";
        Cursor cursor = resolver.query(imageContentUri, idProjection,
                whereClause, whereArgs, null);
        // A matching digest reuses that row's id; without replaceIfExists the row and its
        // thumbnail are left untouched and the id is still returned.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getLong(0);
            if(replaceIfExists) {
                //do not update the refcount
                values.remove("refcount");
                resolver.update(imageContentUri, values, whereClause, whereArgs);

                saveThumbnail(ctx, id, thumbnailData);
            }
        } else {
            // New images start with a refcount of 0, a column set only on insert.
            values.put("refcount", 0);
            Uri uri = resolver.insert(imageContentUri, values);
            // If the insert returns no URI, the id stays -1 and no thumbnail is saved.
            if(uri != null) {
                id = ContentUris.parseId(uri);

                saveThumbnail(ctx, id, thumbnailData);
            }
        }
        cursor.close();
        return id;
    }
    /**
     * Updates or inserts the thumbnail row for an image, found by image_id, and returns its row
     * id, or -1 if the insert yields no URI.
     */
    private static long saveThumbnail(Context ctx, long imageId, byte[] thumbnailData) {
        Uri thumbnailContentUri = getContentUri(ctx, Thumbnail.class);
        ContentValues values = new ContentValues();
        values.put("created", System.currentTimeMillis() / 1000L);
        values.put("image_id", imageId);
        values.put("image_blob", thumbnailData);

        ContentResolver resolver = ctx.getContentResolver();

        final String[] idProjection = { "_id" };

        String[] whereArgs = new String[] { String.valueOf(imageId) };
        String whereClause = "image_id=?";
        Cursor cursor = resolver.query(thumbnailContentUri, idProjection,
                whereClause, whereArgs, null);
        long id = -1;
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getLong(0);

            //do not update the image ID
            values.remove("image_id");
            resolver.update(thumbnailContentUri, values, whereClause, whereArgs);
        } else {
            Uri uri = resolver.insert(thumbnailContentUri, values);
            if(uri != null) {
                id = ContentUris.parseId(uri);
            }
        }
        cursor.close();
        return id;
    }

    /**
     * Returns the highest image_order in the list, or 0 when the list has no entries, because MAX
     * over no rows yields NULL.
     */
    private static int getMaxImageOrder(Context ctx, long listId) {
        String[] projection = { "MAX(image_order)" };
        String[] whereArgs = new String[] { String.valueOf(listId) };
        String whereClause = "list_id = ?";
        Uri imageContentUri = getContentUri(ctx, RawListImage.class);
        Cursor c = ctx.getContentResolver().query(imageContentUri, projection,
                whereClause, whereArgs, null);
        int index = 0;
        // An aggregate query without GROUP BY returns one row even when nothing matches, so there
        // is a row to read.
        c.moveToFirst();
        int max = c.isNull(index) ? 0 : c.getInt(index);
        c.close();
        return max;
    }

    /**
     * @return row IDs of the added images
     */
    public static long[] addImagesToList(Context ctx, long listId, long[] imageIds) {
        // A negative list id or an empty array returns null rather than an empty result.
        if(listId < 0 || imageIds.length == 0) return null;
        // Orders continue from the current maximum: with a maximum of 5, three images get 6, 7 and
        // 8, and an empty list starts at 1.
        long order = getMaxImageOrder(ctx, listId);
        Uri rawListImageContentUri = getContentUri(ctx, RawListImage.class);
        long[] rowIds = new long[imageIds.length];
        int i = 0;
        for(long imageId : imageIds) {
            ContentValues values = new ContentValues();
            values.put("image_id", imageId);
            values.put("list_id", listId);
            values.put("image_order", ++order);

            Uri uri = ctx.getContentResolver().insert(rawListImageContentUri, values);

            long rowId = ContentUris.parseId(uri);

            rowIds[i++] = rowId;
        }
        // Observers of the list URI are told once, after all inserts.
        ctx.getContentResolver().notifyChange(
                getContentUriForId(ctx, ImageList.class, listId), null);
        return rowIds;
    }

    private static boolean canDelete(Context ctx, long listId) {
        return true;
    }

    /**
     * If any of the lists cannot be deleted,
     * then its list id will be set to 0 prior to performing the delete operation.
     */
    public static boolean deleteImageLists(Context ctx, long[] listIds) {
        // Set to 1 if any list fails canDelete; a copy is then made so the caller's array keeps
        // its values.
        int canDelete = 0;
        for(int i = 0; i < listIds.length; i++) {
            if(canDelete(ctx, listIds[i]) == false) {
                canDelete = 1;
                break;
            }
        }
        long[] results = canDelete != 0 ?
                Arrays.copyOf(listIds, listIds.length) : listIds;
        if(canDelete != 0) {
            for(int i = 0; i < results.length; i++) {
                if(canDelete(ctx, results[i]) == false) {
                    // A refused list's id becomes 0 in the copy, so the delete targets id 0 in its
                    // place.
                    results[i] = 0;
                }
            }
        }
        return deleteImageListRows(ctx, results);
    }
    /**
     * Deletes the rows with the given ids through the image list content URI.
     */
    private static boolean deleteImageListRows(Context ctx, long[] listIds) {
        // Null or empty input returns false; otherwise true once the delete call returns, whatever
        // number of rows it removed.
        if(listIds == null || listIds.length == 0) return false;
        Uri imageListContentUri = getContentUri(ctx, ImageList.class);
        String[] placeholders = new String[listIds.length];
        String[] whereArgs = new String[listIds.length];
        for(int i = 0; i < listIds.length; i++) {
            placeholders[i] = "?";
            whereArgs[i] = String.valueOf(listIds[i]);
        }
        // For three ids this builds _id IN (?,?,?), with each id bound as a string argument.
        String whereClause = "_id IN (" +
                TextUtils.join(",", placeholders) + ")";
        ctx.getContentResolver().delete(imageListContentUri,
                whereClause, whereArgs);
        return true;
    }

    /**
     * Deletes list-image rows by their own _id, not by image id, limited to the given list, then
     * notifies that list's observers.
     */
    public static boolean removeImagesFromList(Context ctx, long listId, long[] orderIds) {
        Uri rawListImageContentUri = getContentUri(ctx, RawListImage.class);
        String[] placeholders = new String[orderIds.length];
        String[] whereArgs = new String[orderIds.length + 1];
        for(int i = 0; i < orderIds.length; i++) {
            placeholders[i] = "?";
            // Ids are shifted by one because the first argument binds list_id: list 4 with ids
            // {10, 11} gives args {"4", "10", "11"}.
            whereArgs[i + 1] = String.valueOf(orderIds[i]);
        }
        whereArgs[0] = String.valueOf(listId);
        String whereClause = "list_id=? AND _id IN (" +
                TextUtils.join(",", placeholders) + ")";
        ctx.getContentResolver().delete(rawListImageContentUri,
                whereClause, whereArgs);

        ctx.getContentResolver().notifyChange(
                getContentUriForId(ctx, ImageList.class, listId), null);

        return true;
    }

    public static boolean moveImagesToList(Context ctx, long srcListId, long dstListId, long[] orderIds) {
        Uri rawListImageContentUri = getContentUri(ctx, RawListImage.class);
        // The first moved entry takes the slot after the target list's maximum, so a maximum of 5
        // gives 6, 7 and onward in array order.
        long order = getMaxImageOrder(ctx, dstListId) + 1;
        ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();
        //batch update
        String[] whereArgs = new String[2];
        whereArgs[0] = String.valueOf(srcListId);
        ContentValues values = new ContentValues();
        values.put("list_id", dstListId);
        // One update per entry, each matching both the source list and the entry id, so ids
        // outside the source list change nothing.
        for(int i = 0; i < orderIds.length; i++) {
            whereArgs[1] = String.valueOf(orderIds[i]);
            values.put("image_order", order);

            ContentProviderOperation op = ContentProviderOperation.newUpdate(rawListImageContentUri)
                    .withSelection("list_id=? AND _id=?", whereArgs)
                    .withValues(values)
                    .build();
            operations.add(op);
            order++;
        }
        ContentResolver resolver = ctx.getContentResolver();
        try {
            // The updates reach the provider in one applyBatch call; on failure the error is
            // logged, false is returned and no change notification is sent.
            resolver.applyBatch(SlideShowContentProvider.getAuthority(ctx), operations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.w("SlideShowContentProviderUtil", e);
            return false;
        }
        // Both lists are notified, since each one's contents changed.
        resolver.notifyChange(
                getContentUriForId(ctx, ImageList.class, srcListId), null);
        resolver.notifyChange(
                getContentUriForId(ctx, ImageList.class, dstListId), null);
        return true;
    }

    public static Cursor queryImageLists(Context context, String[] projection,
            String whereClause, String[] whereArgs) {
        Uri imageListContentUri = getContentUri(context, ImageList.class);
        // Rows come back in _id order, and the caller must close the returned cursor.
        String sortOrder = "_id";
        return context.getContentResolver().query(imageListContentUri,
                projection, whereClause, whereArgs, sortOrder);
    }
}
