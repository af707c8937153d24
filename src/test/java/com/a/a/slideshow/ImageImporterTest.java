package com.a.a.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import app.slideshow.SlideShowContentProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageImporterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private long importImage(File source) throws Exception {
        final long[] id = { Long.MIN_VALUE };
        ImageImporter importer = new ImageImporter(ctx);
        importer.importAsync(null, importer.createSource(Uri.fromFile(source)), imported -> id[0] = imported);
        for (int i = 0; i < 500 && id[0] == Long.MIN_VALUE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return id[0];
    }

    @Test
    public void importsImageByContentHashWithThumbnail() throws Exception {
        File source = new File(ctx.getCacheDir(), "photo.png");
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(source)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        long imageId = importImage(source);
        assertTrue(imageId > 0);
        try (Cursor c = ctx.getContentResolver().query(
                SlideShowContentProvider.getContentUri(ctx, SlideShowContentProvider.Image.class),
                new String[] {"filename", "digest", "width", "height"}, "_id=?", new String[] {"" + imageId}, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(1).matches("[0-9A-Fa-f]{64}"));
            assertTrue(new File(ImageImporter.getImageDir(ctx), c.getString(0)).isFile());
            assertEquals(400, c.getInt(2));
            assertEquals(300, c.getInt(3));
        }
        try (Cursor c = ctx.getContentResolver().query(
                SlideShowContentProvider.getContentUri(ctx, SlideShowContentProvider.Thumbnail.class),
                new String[] {"image_blob"}, "image_id=?", new String[] {"" + imageId}, null)) {
            assertTrue(c.moveToFirst());
            Bitmap thumb = android.graphics.BitmapFactory.decodeByteArray(c.getBlob(0), 0, c.getBlob(0).length);
            assertEquals(144, Math.max(thumb.getWidth(), thumb.getHeight()));
        }
        // a file that is no image is refused
        File text = new File(ctx.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        assertEquals(-1, importImage(text));
        assertFalse(new File(ImageImporter.getImageDir(ctx), "note.txt").exists());
    }
}
