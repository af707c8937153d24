package com.a.a.slideshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import app.slideshow.SlideShowContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideShowContentProviderUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Returns "name:count:thumbnailId" per list, space separated, in cursor order.
     */
    private String lists() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = SlideShowContentProviderUtil.queryImageLists(ctx, null, null, null)) {
            while (c.moveToNext()) {
                SlideShow s = SlideShow.fromCursor(c);
                sb.append(s.name).append(':').append(s.imageCount).append(':').append(s.thumbnailImageId).append(' ');
            }
        }
        return sb.toString().trim();
    }

    /**
     * Sorts by the last column, so pass it as the order key, e.g. image_order.
     */
    private String query(Class<?> table, String[] columns, String where, String... args) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = ctx.getContentResolver().query(SlideShowContentProvider.getContentUri(ctx, table),
                columns, where, args, columns[columns.length - 1])) {
            while (c.moveToNext()) {
                for (int i = 0; i < columns.length; i++) sb.append(i == 0 ? "" : ":").append(c.getString(i));
                sb.append(' ');
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void createRenameCopyMoveAndDeleteLists() {
        // An array so the anonymous observer can set the flag.
        final boolean[] changed = new boolean[1];
        ctx.getContentResolver().registerContentObserver(
                SlideShowContentProvider.getContentUri(ctx, SlideShowContentProvider.ImageList.class), true,
                new ContentObserver(null) {
                    @Override public void onChange(boolean selfChange, Uri uri) { changed[0] = true; }
                });
        long a = SlideShowContentProviderUtil.createImageList(ctx, "trip");
        long b = SlideShowContentProviderUtil.createImageList(ctx, "home");
        assertTrue(SlideShowContentProviderUtil.renameImageList(ctx, a, "summer"));
        long img1 = SlideShowContentProviderUtil.addImage(ctx, "f1", "d1", 10, 4, 3, new byte[] {1});
        long img2 = SlideShowContentProviderUtil.addImage(ctx, "f2", "d2", 10, 4, 3, new byte[] {2});
        // Adding an existing filename returns the first id. Its thumbnail becomes {3}, which is
        // checked at the end.
        assertEquals(img1, SlideShowContentProviderUtil.addImage(ctx, "f1", "d1", 10, 4, 3, new byte[] {3}));
        long[] places = SlideShowContentProviderUtil.addImagesToList(ctx, a, new long[] {img2, img1});
        assertTrue(changed[0]);
        // The thumbnail is img2, placed first. An empty list reports 0.
        assertEquals("summer:2:" + img2 + " home:0:0", lists());

        // copy both to home, then move the first place of summer to home
        SlideShowContentProviderUtil.addImagesToList(ctx, b, new long[] {img2, img1});
        // places[0] is img2's place in summer.
        assertTrue(SlideShowContentProviderUtil.moveImagesToList(ctx, a, b, new long[] {places[0]}));
        // home holds f2, f1, then the moved f2 appended at order 3.
        assertEquals("summer:1:" + img1 + " home:3:" + img2, lists());
        assertEquals("f2:1 f1:2 f2:3", query(SlideShowContentProvider.ListItem.class,
                new String[] {"filename", "image_order"}, "list_id=?", String.valueOf(b)));
        // Each image is referenced twice: img1 by summer and home, img2 twice by home.
        assertEquals("2:d1 2:d2", query(SlideShowContentProvider.Image.class, new String[] {"refcount", "digest"}, null));

        // The moved place keeps its id, so it is removed from home through places[0].
        SlideShowContentProviderUtil.removeImagesFromList(ctx, b, new long[] {places[0]});
        assertTrue(SlideShowContentProviderUtil.deleteImageLists(ctx, new long[] {a}));
        assertEquals("home:2:" + img2, lists());
        // Deleting summer released its reference to img1.
        assertEquals("1:d1 1:d2", query(SlideShowContentProvider.Image.class, new String[] {"refcount", "digest"}, null));
        assertEquals("03", query(SlideShowContentProvider.Thumbnail.class,
                new String[] {"hex(image_blob)"}, "image_id=?", String.valueOf(img1)));
    }
}
