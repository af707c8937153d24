/*
 * A full-screen dialog with a translucent, title-less theme whose content is an empty transparent
 * frame filling the window; the presenter adds its views to that frame through getContainer.
 */
package com.b.a.j;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class InterstitialDialog extends Dialog {
    @SuppressWarnings("SameParameterValue")
    private ViewGroup container;

    public InterstitialDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        FrameLayout canvas = new FrameLayout(getContext());
        canvas.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        canvas.setBackgroundColor(Color.TRANSPARENT);

        getWindow().setContentView(canvas);
        container = canvas;

        // Not cancelable, so the back key and touches outside do not dismiss it; the ad closes
        // only through its own close path.
        setCancelable(false);
    }

    public ViewGroup getContainer() {
        return container;
    }
}
