package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.slideshow.ImageImporter;
import com.a.a.slideshow.SlideShowContentProviderUtil;
import com.app.ui.res.AppResources.ViewIds;

import app.slideshow.SlideShowContentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideShowActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s). It runs pending main-looper work each round
     * so loader results get delivered, and fails only if the condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The device's image store with one picture. */
    public static class DeviceImages extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance; it must be set before the
         * first query.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            // MatrixCursor needs the row length to equal the projection length, so callers must
            // ask for exactly three columns. Id 7 is the id clicked in the picker below.
            c.addRow(new Object[] {7L, path, 0});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void picksDeviceImagesAndImportsThemIntoTheOpenList() throws Exception {
        File photo = new File(ctx.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 300x200, so a 144 px thumbnail on the longer side means a 144x96 scale.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DeviceImages.path = photo.getPath();
        // Registered under the MediaStore authority, so the activity's media queries reach this
        // provider.
        Robolectric.setupContentProvider(DeviceImages.class, "media");
        long list = SlideShowContentProviderUtil.createImageList(ctx, "trip");

        SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class,
                SlideShowActivity.newIntent(ctx)).setup().get();
        final ListView index = activity.findViewById(ViewIds.listview);
        waitFor(() -> index.getChildCount() == 1);
        // Opens the list so the import targets it.
        shadowOf(index).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The first import click opens the picker; the second imports the checked items.
        shadowOf(activity).clickMenuItem(ViewIds.menu_import);
        shadowOf(Looper.getMainLooper()).idle();
        final GridView picker = activity.findViewById(ViewIds.gridView);
        waitFor(() -> picker.getChildCount() == 1);
        // The id passed must match the cursor row id, 7.
        picker.performItemClick(picker.getChildAt(0), 0, 7L);
        shadowOf(activity).clickMenuItem(ViewIds.menu_import);

        waitFor(() -> "Imported 1 image".equals(ShadowToast.getTextOfLatestToast()));
        // After importing, the selection is cleared and the picker dialog is closed.
        assertTrue(!picker.isItemChecked(0));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // the file is named by its SHA-256, the thumbnail is at most 144 px
        try (Cursor c = ctx.getContentResolver().query(
                SlideShowContentProvider.getContentUri(ctx, SlideShowContentProvider.ListItem.class),
                new String[] {"filename", "image_id"}, "list_id=?", new String[] {"" + list}, null)) {
            assertTrue(c.moveToFirst());
            // 64 uppercase hex digits, one per 4 bits of the 256-bit digest.
            assertTrue(c.getString(0).matches("[0-9A-F]{64}"));
            assertTrue(new File(ImageImporter.getImageDir(ctx), c.getString(0)).isFile());
            try (Cursor t = ctx.getContentResolver().query(
                    SlideShowContentProvider.getContentUri(ctx, SlideShowContentProvider.Thumbnail.class),
                    new String[] {"image_blob"}, "image_id=?", new String[] {c.getString(1)}, null)) {
                assertTrue(t.moveToFirst());
                Bitmap thumb = BitmapFactory.decodeByteArray(t.getBlob(0), 0, t.getBlob(0).length);
                // The longer side, 300, is scaled down to 144.
                assertEquals(144, Math.max(thumb.getWidth(), thumb.getHeight()));
            }
        }
    }

    @Test
    public void aNewListIsAddedOnlyOnceItHasAName() throws Exception {
        SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class,
                SlideShowActivity.newIntent(ctx)).setup().get();
        shadowOf(activity).clickMenuItem(ViewIds.menu_add);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(ViewIds.playlist_name);
        // an empty name keeps the dialog up with the field's error
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertTrue(name.getError() != null);

        // The same dialog is reused; only the name changes.
        name.setText("trip");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        final ListView index = activity.findViewById(ViewIds.listview);
        waitFor(() -> index.getChildCount() == 1);
        assertEquals("trip", ((TextView) index.getChildAt(0).findViewById(ViewIds.text_title)).getText().toString());
    }

    @Test
    public void indexOpensTheGridAndTheShowAdvancesOnItsOwn() throws Exception {
        // The image files must exist before their rows are added.
        File dir = ImageImporter.getImageDir(ctx);
        dir.mkdirs();
        long[] images = new long[2];
        for (int i = 0; i < 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "img" + i))) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The second argument is the digest column, read back as "d0" and "d1".
            images[i] = SlideShowContentProviderUtil.addImage(ctx, "img" + i, "d" + i, 1, 16, 16, null);
        }
        SlideShowContentProviderUtil.addImagesToList(ctx,
                SlideShowContentProviderUtil.createImageList(ctx, "trip"), images);

        // a rotation keeps one master and one index fragment
        SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class,
                SlideShowActivity.newIntent(ctx)).setup().recreate().get();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        final ListView index = activity.findViewById(ViewIds.listview);
        waitFor(() -> index.getChildCount() == 1);
        assertEquals("trip", ((TextView) index.getChildAt(0).findViewById(ViewIds.text_title)).getText().toString());
        assertEquals("2 images", ((TextView) index.getChildAt(0).findViewById(ViewIds.text_video_count)).getText().toString());

        shadowOf(index).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        final GridView grid = activity.findViewById(ViewIds.gridView);
        waitFor(() -> grid.getChildCount() == 2);

        // Clicks with the real row id, since the grid may use it to pick the image.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pager = activity.findViewById(ViewIds.pager);
        waitFor(() -> pager.getAdapter() != null);
        int first = pager.getCurrentItem();
        // Moves the paused main-looper clock 6 s forward. The pager must have stepped exactly one
        // page by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(first + 1, pager.getCurrentItem());
    }
}
