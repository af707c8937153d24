package app.playlist.util;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.app.ui.res.AppResources;

/**
 * Fills a video row (layout playlist__element_playlist_video_item). A filesize or duration below 0
 * and a dimension of 0 are unknown and hide their text.
 */
public class VideoItemViewBinder {
    private String thumbnailUrl;
    private String title;
    private String authorName;
    /**
     * -1 means unknown; 0 is a real size and is shown.
     */
    private long filesize = -1L;
    private int width;
    private int height;
    /**
     * -1 means unknown; 0 is shown as "00:00".
     */
    private int duration = -1;
    private boolean playButtonHidden;
    private boolean menuButtonHidden;
    private boolean checkboxHidden;
    private boolean reorderControlHidden;

    public VideoItemViewBinder thumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        return this;
    }

    public VideoItemViewBinder title(String title) {
        this.title = title;
        return this;
    }

    public VideoItemViewBinder authorName(String authorName) {
        this.authorName = authorName;
        return this;
    }

    public VideoItemViewBinder filesize(long filesize) {
        this.filesize = filesize;
        return this;
    }

    public VideoItemViewBinder videoDimension(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** In seconds. */
    public VideoItemViewBinder duration(int duration) {
        this.duration = duration;
        return this;
    }

    public VideoItemViewBinder playButtonHidden(boolean hidden) {
        this.playButtonHidden = hidden;
        return this;
    }

    public VideoItemViewBinder menuButtonHidden(boolean hidden) {
        this.menuButtonHidden = hidden;
        return this;
    }

    public VideoItemViewBinder checkboxHidden(boolean hidden) {
        this.checkboxHidden = hidden;
        return this;
    }

    public VideoItemViewBinder reorderControlHidden(boolean hidden) {
        this.reorderControlHidden = hidden;
        return this;
    }

    /**
     * Every field is set or hidden on each call, so a recycled row shows nothing of the video it
     * held before.
     */
    public void bind(View view, ImageLoader imageLoader) {
        NetworkImageView thumbnail = (NetworkImageView) view.findViewById(AppResources.ViewIds.thumbnail);
        // A layout without a thumbnail view is skipped.
        if (thumbnail != null) {
            // A null url still reaches the view so the old image is cleared.
            ThumbnailUtil.setThumbnailUrl(imageLoader, thumbnail, thumbnailUrl);
        }
        setText(view, AppResources.ViewIds.title, title);
        setText(view, AppResources.ViewIds.author_name, authorName);
        setText(view, AppResources.ViewIds.filesize,
                filesize >= 0 ? Formatter.formatShortFileSize(view.getContext(), filesize) : null);
        setText(view, AppResources.ViewIds.video_dimension,
                width > 0 && height > 0 ? width + "x" + height : null);
        setText(view, AppResources.ViewIds.duration,
                duration >= 0 ? DateUtils.formatElapsedTime(duration) : null);
        setHidden(view, AppResources.ViewIds.play_button, playButtonHidden);
        setHidden(view, AppResources.ViewIds.menu_button, menuButtonHidden);
        setHidden(view, AppResources.ViewIds.checkbox, checkboxHidden);
        setHidden(view, AppResources.ViewIds.reorder_control, reorderControlHidden);
    }

    /**
     * A layout may omit any of these views; a missing one is skipped.
     */
    private static void setText(View parent, int id, CharSequence text) {
        TextView view = (TextView) parent.findViewById(id);
        if (view != null) {
            view.setText(text);
            // Null or empty text hides the view so an absent field leaves no gap.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    private static void setHidden(View parent, int id, boolean hidden) {
        View view = parent.findViewById(id);
        if (view != null) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }
}
