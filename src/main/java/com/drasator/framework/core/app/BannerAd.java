package com.drasator.framework.core.app;

import android.view.View;

/**
 * A banner or rectangle ad that loads in the background and hands out its view once loaded.
 */
public interface BannerAd
{
	boolean isLoaded();

	void load();

	void destroy();

	/**
	 * The listener hears the result of the next load.
	 */
	void setListener(BannerListener listener);

	View getView();

	interface BannerListener
	{
		/**
		 * The ad is passed back, so one listener can serve several ads.
		 */
		void onLoaded(BannerAd ad);

		void onFailed(BannerAd ad);
	}
}
