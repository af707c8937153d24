package app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.app.ui.BaseActivity;
import com.app.ui.importer.AddToPlaylistAction;
import com.app.ui.importer.VideoImportFragment;

/**
 * Hosts the device video importer; a tapped video offers play or add to playlist.
 */
public class VideoImportActivity extends BaseActivity implements VideoImportFragment.DelegateHost {

    public static Intent newIntent(Context context) {
        return new Intent(context, VideoImportActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate adds any content, or the request
        // throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the importer itself; adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, VideoImportFragment.newInstance()).commit();
        }
    }

    @Override
    public VideoImportFragment.OptionCallback getDelegate(VideoImportFragment fragment) {
        // A new action on each call, bound to this activity.
        return new AddToPlaylistAction(this);
    }
}
