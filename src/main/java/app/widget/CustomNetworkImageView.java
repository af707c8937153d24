package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that tells a listener each time its bitmap is set (null while loading).
 */
public class CustomNetworkImageView extends NetworkImageView {

    /**
     * bitmap is null while the view is cleared or loading.
     */
    public interface OnImageBitmapSetListener {
        void onImageBitmapSet(NetworkImageView imageView, Bitmap bitmap);
    }

    private OnImageBitmapSetListener onImageSetListener;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One listener at a time; null removes it.
     */
    public void setOnImageSetListener(OnImageBitmapSetListener listener) {
        this.onImageSetListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Called after super, so the view already shows the bitmap.
        if (onImageSetListener != null) {
            onImageSetListener.onImageBitmapSet(this, bm);
        }
    }
}
