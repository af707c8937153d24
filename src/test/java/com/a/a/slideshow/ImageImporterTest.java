package com.a.a.slideshow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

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

    @Test
    public void refusesAFileThatIsNoImageAndKeepsNoCopy() throws Exception {
        File text = new File(ctx.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        // Long.MIN_VALUE marks "callback not run yet"; it has to differ from -1, which is what a
        // refused import reports.
        final long[] id = { Long.MIN_VALUE };
        ImageImporter importer = new ImageImporter(ctx);
        importer.importAsync(null, importer.createSource(Uri.fromFile(text)), imported -> id[0] = imported);
        // Up to 500 rounds of 10 ms, about 5 s, for the import thread to finish; idling the main
        // looper runs the callback posted there.
        for (int i = 0; i < 500 && id[0] == Long.MIN_VALUE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(-1, id[0]);
        // only .nomedia is left in the image folder
        assertEquals(1, ImageImporter.getImageDir(ctx).list().length);
    }
}
