package com.a.a.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import app.slideshow.SlideShowContentProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GarbageCollectorTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Creates empty files in ImageImporter's image dir under the names the image rows are given,
     * so the collector can match file to row.
     */
    private File imageFile(String name) throws Exception {
        File dir = ImageImporter.getImageDir(ctx);
        dir.mkdirs();
        File f = new File(dir, name);
        f.createNewFile();
        return f;
    }

    @Test
    public void removesUnreferencedImagesOnlyOnceTheLockIsFree() throws Exception {
        File kept = imageFile("aa");
        File dropped = imageFile("bb");
        long keptId = SlideShowContentProviderUtil.addImage(ctx, "aa", "aa", 1, 1, 1, new byte[] {1});
        long droppedId = SlideShowContentProviderUtil.addImage(ctx, "bb", "bb", 1, 1, 1, new byte[] {2});
        long list = SlideShowContentProviderUtil.createImageList(ctx, "l");
        // Returns one list-entry id per image, in order. places[1] is the entry for "bb", so only
        // that entry is removed and the image row stays.
        long[] places = SlideShowContentProviderUtil.addImagesToList(ctx, list, new long[] {keptId, droppedId});
        SlideShowContentProviderUtil.removeImagesFromList(ctx, list, new long[] {places[1]});

        final GarbageCollector gc = GarbageCollector.getInstance();
        // The test holds the lock, so the collector blocks. The 300 ms join then shows nothing was
        // deleted while the lock was held.
        gc.lock();
        Thread collector = new Thread(() -> gc.collectDefault(ctx));
        collector.start();
        collector.join(300);
        assertTrue(dropped.exists());
        gc.unlock();
        // Allows up to 5 s after unlocking. The assertions below run even if the thread is still
        // going.
        collector.join(5000);

        assertFalse(dropped.exists());
        assertTrue(kept.exists());
        try (Cursor c = ctx.getContentResolver().query(
                SlideShowContentProvider.getContentUri(ctx, SlideShowContentProvider.Image.class),
                new String[] {"_id"}, null, null, null)) {
            // Only the image row still in a list, "aa", survives.
            assertEquals(1, c.getCount());
        }
        try (Cursor c = ctx.getContentResolver().query(
                SlideShowContentProvider.getContentUri(ctx, SlideShowContentProvider.Thumbnail.class),
                new String[] {"_id"}, "image_id=?", new String[] {"" + droppedId}, null)) {
            // The dropped image's thumbnail rows are removed along with it.
            assertEquals(0, c.getCount());
        }
    }
}
