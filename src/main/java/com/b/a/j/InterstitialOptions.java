/*
 * Display settings for an interstitial: layout style, in and out animations, and the background
 * color behind the ad. The style sets the default color, and the copy constructor lets show()
 * change one field without touching the caller's options.
 */
package com.b.a.j;

import android.graphics.Color;
import android.view.animation.Animation;

public class InterstitialOptions {
    public static enum Style {
        FULLSCREEN_FIT_XY,
        OVERLAY
    }

    // sentinel: closing the ad plays no out-animation
    public static Animation noAnimation = new Animation(){};

    Style style;

    public Animation inAnimation;
    public Animation outAnimation;
    public int backgroundColor;

    public InterstitialOptions() {
        this(Style.OVERLAY);
    }

    public InterstitialOptions(Style style) {
        // Each options object gets its own new animation instances.
        inAnimation = InterstitialPresenter.createSlideDown();
        outAnimation = InterstitialPresenter.createSlideUp();
        setStyle(style);
    }

    private void setStyle(Style style) {
        this.style = style;

        if (style == Style.FULLSCREEN_FIT_XY) {
            this.backgroundColor = Color.TRANSPARENT;
        } else if (style == Style.OVERLAY) {
            // OVERLAY dims the screen with black at alpha 0xab; the full-screen style stays
            // transparent, and its stretched image covers the whole view.
            this.backgroundColor = Color.argb(0xab, 0x00, 0x00, 0x00);
        }
    }

    public InterstitialOptions(InterstitialOptions options) {
        this.style = options.style;
        this.inAnimation = options.inAnimation;
        this.outAnimation = options.outAnimation;
        this.backgroundColor = options.backgroundColor;
    }
}
