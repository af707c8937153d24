/*
 * Defines one ad that can be loaded and shown. Load results come through LoadCallback, and
 * opening, closing and leaving the app come through ShowCallback. The boolean returns tell whether
 * the request was started.
 */
package com.drasator.framework.core.interstitial;

import android.app.Activity;

public interface AdInstance
{
	public static interface ShowCallback
	{
		public void onLeftApplication(AdInstance source);
		public void onOpened(AdInstance source);
		public void onClosed(AdInstance source);
	}

	public static interface LoadCallback
	{
		public void onLoaded(AdInstance source);
		public void onFailed(AdInstance source);
	}

	public boolean loadAd(Activity activity, LoadCallback callback);
	public void cleanup();
	public boolean isReady();
	public boolean showAd(Activity activity, ShowCallback callback);

	public void destroy();
}
