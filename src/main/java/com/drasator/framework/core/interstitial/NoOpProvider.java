/*
 * A provider that never makes an ad; createInstance always returns null.
 */
package com.drasator.framework.core.interstitial;

public class NoOpProvider implements AdProvider
{
	@Override
	public AdInstance createInstance()
	{
		return null;
	}
}
