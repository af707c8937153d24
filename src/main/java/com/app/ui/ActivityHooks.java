/*
 * Holds one process-wide ActivityListener in a static field. The static initializer installs a
 * do-nothing listener, so getListener returns a usable object until someone explicitly passes null
 * to setListener.
 */
package com.app.ui;

import android.app.Activity;

/**
 * アクティビティ用のフック処理を行うクラスです。
 *
 */
public class ActivityHooks {
	/**
	 * Replaced wholesale by setListener; only the most recently set listener receives actions.
	 */
	private static ActivityListener listener;

	static {
		setListener(new NoOpActivityListener());
	}

	public static ActivityListener getListener() {
		return listener;
	}

	public static void setListener(ActivityListener listener) {
		ActivityHooks.listener = listener;
	}

	public static interface ActivityListener {
		void onActivityAction(Activity activity, int action);
	}

	public static class NoOpActivityListener implements ActivityListener {
		@Override
		public void onActivityAction(Activity activity, int action) {

		}
	}

}
