/*
 * Gates Flurry analytics calls behind two checks: whether the FlurryAgent class can be loaded at
 * runtime, and whether a non-empty API key has been set. One eagerly created instance holds the
 * cached availability flag and the key. startSession, endSession and logEvent each reach
 * FlurryAgent only when isSessionReady passes, so the key must be set before sessions start or
 * those calls silently do nothing.
 */
package com.drasator.framework.core.flurry;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurrySessionManager
{
	private static FlurrySessionManager instance = new FlurrySessionManager();

	public static FlurrySessionManager getInstance()
	{
		return instance;
	}
	/**
	 * A Boolean rather than a boolean, so null means the class lookup has not run yet.
	 */
	private Boolean flurryPresent;

	public boolean isFlurryAvailable()
	{
		// The class lookup runs at most once per instance, and its result is reused on later
		// calls.
		if(null != flurryPresent) return flurryPresent;
		try
		{
			flurryPresent = (Class.forName("com.flurry.android.FlurryAgent") != null);
		}
		catch (ClassNotFoundException e)
		{
			flurryPresent = false;
		}
		return flurryPresent;
	}


	private String apiKey;
	private FlurrySessionManager()
	{
	}

	/**
	 * Sets the API key only when Flurry is present and the key is not empty.
	 * @param key API key for session
	 */
	public void initApiKey(String key)
	{
		if (!isFlurryAvailable() || TextUtils.isEmpty(key)) return;
		setApiKey(key);
	}

	public void startSession(Context context)
	{
		if (isSessionReady())
		{
			FlurryAgent.onStartSession(context, apiKey);
		}
	}

	public void endSession(Context context)
	{
		if (isSessionReady())
			FlurryAgent.onEndSession(context);
	}

	/**
	 * Unlike initApiKey, this stores any key unchecked; an empty or null key leaves isSessionReady
	 * false.
	 */
	public void setApiKey(String key)
	{
		apiKey = key;
	}

	public String getApiKey()
	{
		return apiKey;
	}

	public boolean isSessionReady()
	{
		return isFlurryAvailable() && !TextUtils.isEmpty(getApiKey());
	}

	public void logEvent(String eventName, Map<String, String> params)
	{
		if(isSessionReady()) FlurryAgent.logEvent(eventName, params);
	}
}
