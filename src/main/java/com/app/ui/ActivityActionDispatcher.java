/*
 * Forwards numeric activity-action codes to the shared ActivityHub. Codes 1 to 6 map, in pairs, to
 * the created/destroyed, started/stopped and resumed/paused callbacks, and any other code is
 * ignored.
 */
package com.app.ui;

import android.app.Activity;

import com.drasator.core.lifecycle.ActivityHub;

public class ActivityActionDispatcher implements ActivityHooks.ActivityListener {
	private ActivityHub activityHub;

	public ActivityActionDispatcher(ActivityHub activityHub) {
		this.activityHub = activityHub;
	}

	@Override
	public void onActivityAction(Activity activity, int action) {
		switch (action) {
		case 1: {
			// No saved-state bundle travels with the action code, so the hub always gets null
			// here.
			activityHub.onActivityCreated(activity, null);
			break;
		}

		case 2: {
			activityHub.onActivityDestroyed(activity);
			break;
		}
		case 3: {
			activityHub.onActivityStarted(activity);
			break;
		}
		case 4: {
			activityHub.onActivityStopped(activity);
			break;
		}
		case 5: {
			activityHub.onActivityResumed(activity);
			break;
		}
		case 6: {
			activityHub.onActivityPaused(activity);
			break;
		}
		}
	}
}
