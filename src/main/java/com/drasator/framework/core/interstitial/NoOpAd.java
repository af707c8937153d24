/*
 * An AdInstance that never loads or shows: each request returns false and no callback is ever
 * invoked.
 */
package com.drasator.framework.core.interstitial;

import android.app.Activity;

public class NoOpAd implements AdInstance
{
	@Override
	public boolean loadAd(Activity activity, LoadCallback callback)
	{
		return false;
	}

	@Override
	public void cleanup()
	{

	}

	@Override
	public boolean isReady()
	{
		return false;
	}

	@Override
	public boolean showAd(Activity activity, ShowCallback callback)
	{
		return false;
	}

	@Override
	public void destroy()
	{
	}
}
