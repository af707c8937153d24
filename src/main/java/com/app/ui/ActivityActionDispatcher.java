package com.app.ui;

import android.app.Activity;

import com.drasator.core.lifecycle.ActivityHub;

/**
 * Maps integer action codes to ActivityHub lifecycle calls: 1 created (with no saved state), 2
 * destroyed, 3 started, 4 stopped, 5 resumed, 6 paused. Any other code is ignored.
 */
public class ActivityActionDispatcher implements ActivityHooks.ActivityListener {
	private ActivityHub adController;

	public ActivityActionDispatcher(ActivityHub adController) {
		this.adController = adController;
	}

	@Override
	public void onActivityAction(Activity activity, int action) {
		switch (action) {
		case 1: {
			adController.onActivityCreated(activity, null);
			break;
		}

		case 2: {
			adController.onActivityDestroyed(activity);
			break;
		}
		case 3: {
			adController.onActivityStarted(activity);
			break;
		}
		case 4: {
			adController.onActivityStopped(activity);
			break;
		}
		case 5: {
			adController.onActivityResumed(activity);
			break;
		}
		case 6: {
			adController.onActivityPaused(activity);
			break;
		}
		}
	}
}
