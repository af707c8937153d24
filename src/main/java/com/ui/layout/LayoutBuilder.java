/*
 * Builds a root view and applies a background drawable to it. build uses the view field when it is
 * set and otherwise creates a vertical LinearLayout that fills its parent. A background drawable
 * field, when set, takes precedence over the resource id. The context must be set before build,
 * because it is needed both to create the layout and to load the resource.
 */
package com.ui.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

public class LayoutBuilder {
    private Context context;
    private View view;
    private Drawable background;
    private int backgroundResId;

    public LayoutBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public LayoutBuilder setBackgroundResId(int id) {
        this.backgroundResId = id;
        return this;
    }

    public View build() {
        final View rootView = (view != null) ? view : createLayout();
        applyBackground(rootView);
        return rootView;
    }

    private View createLayout() {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0);
        layout.setLayoutParams(params);
        return layout;
    }

    private void applyBackground(View rootView) {
        final Drawable backgroundDrawable = resolveBackground();

        if (backgroundDrawable != null) {
            rootView.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * A resource id of 0 means none. For example, id 0, or any id while the context is null,
     * returns null, and applyBackground then leaves the view's background unchanged.
     */
    private Drawable resolveBackground() {
        if (background != null) {
            return background;
        } else {
            return (backgroundResId != 0 && context != null) ?
                    context.getResources().getDrawable(backgroundResId) : null;
        }
    }
}
