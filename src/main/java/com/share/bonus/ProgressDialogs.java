/*
 * Builds indeterminate progress dialogs that the user cannot dismiss, either wrapped in a
 * DialogController or as a bare factory, with the message taken from a string resource or given
 * directly.
 */
package com.share.bonus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.drasator.core.DialogController;
import com.drasator.core.DialogController.DialogFactory;

public class ProgressDialogs {
	public static DialogController createProgressDialog(Activity activity, int msgId) {
		return new DialogController(progressBuilderFromResource(activity, msgId));
	}
	
	public static DialogFactory progressBuilderFromResource(Activity activity, int msgId) {
		// The string is resolved once, when the factory is built, not each time a dialog is
		// created.
		return progressBuilderWithMessage(activity, activity.getString(msgId));
	}

	public static DialogFactory progressBuilderWithMessage(
			final Activity activity, final CharSequence message) {
		return new DialogFactory() {

			@Override
			public Dialog createDialog() {
				// Each createDialog call makes a new dialog that shows the message captured when
				// the factory was made.
				ProgressDialog progressDialog = new ProgressDialog(activity);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(message);
				return progressDialog;
			}
		};

	}
}
