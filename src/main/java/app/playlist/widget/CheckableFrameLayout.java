package app.playlist.widget;

import android.content.Context;

import com.b.a.view.CheckableFrameLayout2;

/**
 * A list row inflated from a layout whose checkable child follows the row's checked state.
 */
public class CheckableFrameLayout extends CheckableFrameLayout2 {
    /**
     * layoutId and checkableId are passed on unchanged.
     */
    public CheckableFrameLayout(Context context, int layoutId, int checkableId) {
        super(context, layoutId, checkableId);
    }
}
