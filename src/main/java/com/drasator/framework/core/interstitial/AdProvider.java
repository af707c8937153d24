/*
 * Factory for AdInstance objects; implementations may return null when no ad can be made.
 */
package com.drasator.framework.core.interstitial;

public interface AdProvider
{
	public AdInstance createInstance();
}
