/*
 * Forwards activity lifecycle events to one ActivityListener and view-group attach and detach
 * events to one ViewGroupListener, through a shared instance. Both paths start with no-op
 * listeners, so forwarding works before any listener is set. An activity listener that also
 * implements ViewGroupListener is adopted for view groups unless one is already set. setFilter
 * passes a filter only to listeners that implement FilterListener.
 */
package com.drasator.core.lifecycle;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

public class ActivityHub {
	public static interface ActivityListener {
		public void onActivityCreated(final Activity activity, Bundle savedInstanceState);
		public void onActivityStarted(final Activity activity);
		public void onActivityResumed(final Activity activity);
		public void onActivityPaused(final Activity activity);
		public void onActivityStopped(final Activity activity);
		public void onActivityDestroyed(final Activity activity);
		public void onConfigurationChanged(final Activity activity, Configuration newConfig);
		public void onSaveInstanceState(final Activity activity, Bundle outState);
	}
	
	public static interface ViewGroupListener {
		void onAttachViewGroup(final Activity activity, final ViewGroup vg);
		void onDetachViewGroup(final Activity activity, final ViewGroup vg);
	}
	
	/**
	 * Predicate over arbitrary objects, passed on to listeners through setFilter.
	 */
	public static interface Filter {
		boolean accept(Object tracker);
	}
	
	public static interface FilterListener {
		void setFilter(ActivityHub.Filter filter);
	}
	
	/**
	 * Empty implementations of all three interfaces; serves as the default listener and as a base
	 * that overrides only the needed callbacks.
	 */
	public static class NoOpListener implements FilterListener , ActivityListener, ViewGroupListener {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
	
		@Override
		public void onActivityStarted(Activity activity) {}
	
		@Override
		public void onActivityResumed(Activity activity) {}
	
		@Override
		public void onActivityPaused(Activity activity) {}
	
		@Override
		public void onActivityStopped(Activity activity) {}
	
		@Override
		public void onActivityDestroyed(Activity activity) {}
	
		@Override
		public void onConfigurationChanged(Activity activity, Configuration newConfig) {}
	
		@Override
		public void onSaveInstanceState(Activity activity, Bundle outState) {}
		
		@Override
		public void onAttachViewGroup(Activity activity, ViewGroup vg) {}
		
		@Override
		public void onDetachViewGroup(Activity activity, ViewGroup vg) {}
	
		@Override
		public void setFilter(ActivityHub.Filter filter) {}
	}

	private ActivityListener activityListener;
	/**
	 * Null until set; getActiveListener then uses defaultListener.
	 */
	private ViewGroupListener viewGroupListener;
	private ViewGroupListener defaultListener = new NoOpListener();
	/**
	 * Created before the static block runs, since static initialisers run in textual order, so the
	 * block can fill in its activity listener.
	 */
	private static ActivityHub instance = new ActivityHub();
	
	static {
		instance.activityListener = new NoOpListener();
	}
	
	public static ActivityHub getInstance() {
		return instance;
	}
	
	/**
	 * Once a view-group listener exists, a new activity listener does not displace it: setting A
	 * then B, both implementing ViewGroupListener, leaves view groups with A.
	 */
	public void setActivityListener(ActivityListener listener) {
		activityListener = listener;
		if (viewGroupListener == null && listener instanceof ViewGroupListener) {
			setViewGroupListener((ViewGroupListener)listener);
		}
	}
	
	/**
	 * Null falls back to the no-op default, though a later setActivityListener may then install
	 * one.
	 */
	public void setViewGroupListener(ViewGroupListener listener) {
		viewGroupListener = listener;
	}
	
	/**
	 * Each lifecycle method forwards unchanged to the current activity listener.
	 */
	public void onActivityCreated(Activity act, Bundle savedInstState) {
		activityListener.onActivityCreated(act, savedInstState);
	}
	
	public void onActivityStarted(Activity act) {
		activityListener.onActivityStarted(act);
	}
	
	public void onActivityResumed(Activity act) {
		activityListener.onActivityResumed(act);
	}
	
	public void onActivityPaused(Activity act) {
		activityListener.onActivityPaused(act);
	}
	
	public void onActivityStopped(Activity act) {
		activityListener.onActivityStopped(act);
	}
	
	public void onActivityDestroyed(Activity act) {
		activityListener.onActivityDestroyed(act);
	}
	
	public void onConfigurationChanged(Activity act, Configuration newConfig) {
		activityListener.onConfigurationChanged(act, newConfig);
	}
	
	public void onSaveInstanceState(Activity act, Bundle outState) {
		activityListener.onSaveInstanceState(act, outState);
	}
	
	/**
	 * The fallback keeps attach and detach calls working when no view-group listener is set.
	 */
	private ViewGroupListener getActiveListener() {
		return viewGroupListener != null ? viewGroupListener : defaultListener;
	}
	
	public void onAttachViewGroup(final Activity activity, final ViewGroup parent) {
		getActiveListener().onAttachViewGroup(activity, parent);
	}
	
	public void onDetachViewGroup(final Activity activity, final ViewGroup parent) {
		getActiveListener().onDetachViewGroup(activity, parent);
	}
	
	/**
	 * Each listener is checked separately, so an object serving both roles receives the filter
	 * twice; defaultListener never receives it.
	 */
	public void setFilter(Filter filter) {
		if (activityListener instanceof FilterListener) {
			((FilterListener)activityListener).setFilter(filter);
		}
		if (viewGroupListener instanceof FilterListener) {
			((FilterListener)viewGroupListener).setFilter(filter);
		}
	}
}
