/*
 * A checkable cell view for image lists that fills its list slot and is measured square.
 */
package com.a.a.slideshow;

import android.content.Context;
import android.widget.AbsListView;

import com.app.ui.res.AppResources;
import com.b.a.view.CheckableFrameLayout2;

/**
 * 入力のセルVIEW
 *
 */
public class ImageCellView extends CheckableFrameLayout2 {
    public ImageCellView(Context context) {
        // Uses the image cell layout and the "selected" view as the checkable part.
        this(context, AppResources.LayoutIds.image_importer__element_image_cell,
                AppResources.ViewIds.selected);
    }

    public ImageCellView(Context context, int layoutResId, int checkableId) {
        super(context, layoutResId, checkableId);
    }

    @Override
    protected void init(Context context, int layoutResId, int checkableId) {
        setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        super.init(context, layoutResId, checkableId);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the height follows the width and the
        // cell comes out square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
