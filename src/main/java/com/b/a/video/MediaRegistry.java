/*
 * Holds an ordered list of media resolvers behind a shared instance and picks one for a URI or by
 * name. Lookups scan in registration order and return the first match, so earlier registrations
 * win. The Deprecated variants return null unless that match also offers the blocking resolve.
 */
package com.b.a.video;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.drasator.core.TaskExecutor;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class MediaRegistry {
	public static interface MediaResolver {
		PlaybackControl resolveAsync(Uri uri, RequestOptions options, ResultCallback callback);
		RequestOptions createOptions(Bundle settings);
		String getName();
		boolean canHandle(Uri uri);
	}
	
	/**
	 * Adds a blocking resolve; asDeprecated yields null for resolvers without it.
	 */
	@Deprecated
	public static interface DeprecatedResolver extends MediaResolver {
		@Deprecated
		ResolveResult resolve(Uri uri, RequestOptions options);
	}

	private static MediaRegistry instance = new MediaRegistry();
	private Executor executor;
	
	public static MediaRegistry getInstance() {
		return instance;
	}
	
	/**
	 * The same resolver added twice is kept twice.
	 */
	private ArrayList<MediaResolver> resolvers = new ArrayList<MediaResolver>();
	
	public void register(MediaResolver resolver) {
        ValueCallback<Object> callback = new ValueCallback<Object>() {
			@Override
			public void onReceiveValue(Object value) {
				
			}
        };

		resolvers.add(resolver);
	}
	
	public boolean canResolve(Uri uri) {
		return findResolver(uri) != null;
	}
	
	/**
	 * Returns null when no resolver accepts the URI.
	 */
	public MediaResolver findResolver(Uri uri) {
		MediaResolver handler = null;
		for (MediaResolver h : resolvers) {
			if (h.canHandle(uri)) {
				handler = h;
				break;
			}
		}
		return handler;
	}
	
	/**
	 * Null in gives null out, since instanceof is false for null.
	 */
	private DeprecatedResolver asDeprecated(MediaResolver resolver) {
		return resolver instanceof DeprecatedResolver ? (DeprecatedResolver)resolver : null;
	}
	
	public DeprecatedResolver findDeprecatedResolver(Uri uri) {
		return asDeprecated(findResolver(uri));
	}
	
	/**
	 * Exact, case-sensitive match on getName, e.g. dailymotion.
	 */
	public MediaResolver findResolverByName(String name) {
		MediaResolver handler = null;
		for (MediaResolver h : resolvers) {
			if (h.getName().equals(name)) {
				handler = h;
				break;
			}
		}
		return handler;
	}

	public DeprecatedResolver findDeprecatedByName(String name) {
		return asDeprecated(findResolverByName(name));
	}

	public Executor getExecutor() {
		return executor;
	}

	/**
	 * Runs the task through TaskExecutor with the executor field.
	 */
	public <A> AsyncTask<A, ?, ?> execute(AsyncTask<A, ?, ?> task, A... args) {
		return TaskExecutor.execute(getExecutor(), task, args);
	}
}
