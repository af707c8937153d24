package com.ads.banner;

import android.graphics.drawable.Drawable;

/**
 * The ad handed to the listener: the image to show and the link it opens.
 */
public interface Advertisement {

	/**
	 * Gets the image you should display.
	 * 
	 */
	Drawable getImage();

	/**
	 * Gets the link you should open.
	 * 
	 */
	String getLink();

}
