package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.slideshow.ImageImporter;
import com.a.a.slideshow.SlideShowContentProviderUtil;
import com.app.ui.res.AppResources.ViewIds;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideShowActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void indexOpensTheGridAndTheShowAdvancesOnItsOwn() throws Exception {
        File dir = ImageImporter.getImageDir(ctx);
        dir.mkdirs();
        long[] images = new long[2];
        for (int i = 0; i < 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "img" + i))) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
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

        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pager = activity.findViewById(ViewIds.pager);
        waitFor(() -> pager.getAdapter() != null);
        int first = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(first + 1, pager.getCurrentItem());
    }
}
