package com.common.core.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The leaving page slides away on top while the coming page waits in place beneath it and fades
 * in; meant for a pager that draws pages in reverse order.
 */
public class SlideTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        // Pages a full width or more away are hidden, and their offset is reset for reuse.
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
            page.setTranslationX(0f);
        } else if (position <= 0f) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
        } else {
            page.setAlpha(1f - position);
            // Cancels the pager's own offset, so the page stays put. Example: at 0.25 its alpha is
            // 0.75 and it is shifted back by a quarter width.
            page.setTranslationX(-page.getWidth() * position);
        }
    }
}
