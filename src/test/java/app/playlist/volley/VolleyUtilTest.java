package app.playlist.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VolleyUtilTest {
    @Test
    public void servesAVideoFilesFrameAsItsThumbnail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "clip.mp4");
        new FileOutputStream(file).close();
        // A 32×18 frame is registered at time 0 for this file's path. The file itself is empty, so
        // the thumbnail can only come from this frame.
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(file.getAbsolutePath()), 0, frame);
        // x-thumbnail scheme with host localhost.video. The path is replaced by the file's
        // absolute path.
        String url = Uri.parse("x-thumbnail://localhost.video/").buildUpon().path(file.getAbsolutePath()).build().toString();

        VolleyUtil.ThumbnailNetwork network = new VolleyUtil.ThumbnailNetwork(context, null);
        // The network is called directly, with no RequestQueue, so the request's null listeners
        // are never used. Max width and height of 0 mean no downscaling.
        NetworkResponse response = network.performRequest(new ImageRequest(url, null, 0, 0, null, null, null));
        assertNotNull(response.data);
    }
}
