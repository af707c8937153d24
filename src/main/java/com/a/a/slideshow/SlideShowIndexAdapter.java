/*
 * Binds each slide show row to a list item showing its thumbnail, its name, a pluralized image
 * count and a menu button. The row's SlideShow is tagged on both the item and the button, so one
 * shared click listener can tell which slide show was chosen.
 */
package com.a.a.slideshow;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.playlist.util.ThumbnailUtil;

import com.app.ui.res.AppResources;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import common.widget.ViewFinder;

class SlideShowIndexAdapter extends CursorAdapter {
    private View.OnClickListener menuClickListener;
    private ImageLoader imageLoader;

    public SlideShowIndexAdapter(Context context, Cursor cursor, ImageLoader imageLoader) {
        super(context, cursor, true);
        this.imageLoader = imageLoader;
    }

    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        // The row is read again on every bind because item views are recycled across rows.
        SlideShow slideShow = SlideShow.fromCursor(cursor);
        view.setTag(AppResources.ViewIds.tag_slide_show_info, slideShow);

        NetworkImageView imageView = (NetworkImageView) ViewFinder.find(view, AppResources.ViewIds.image_thumbnail);
        String thumbUrl = slideShow.getThumbnailUrl();
        // getThumbnailUrl returns null when the slide show has no thumbnail image, and that null
        // is passed on as is.
        ThumbnailUtil.setThumbnailUrl(imageLoader, imageView, thumbUrl);

        TextView nameView = (TextView) ViewFinder.find(view, AppResources.ViewIds.text_title);
        nameView.setText(slideShow.name);

        TextView countView = (TextView) ViewFinder.find(view, AppResources.ViewIds.text_video_count);
        int count = slideShow.imageCount;
        // The count both picks the plural form and fills the format argument; in English, 1
        // selects the singular and 5 the plural.
        String countStr = mContext.getResources().getQuantityString(
                AppResources.PluralIds.slideshow__image_count, count, count);
        countView.setText(countStr);

        Button menuButton = (Button) ViewFinder.find(view, AppResources.ViewIds.button_menu);
        menuButton.setTag(AppResources.ViewIds.tag_slide_show_info, slideShow);
        menuButton.setOnClickListener(menuClickListener);
    }

    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(ctx).inflate(
                AppResources.LayoutIds.slideshow__element_index_item, viewGroup, false);
    }

    /**
     * Only rows bound after this call get the new listener. Rows already bound keep the old one
     * until they are bound again.
     */
    public void setMenuClickListener(View.OnClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }
}
