/*
 * Shows a factory-built dialog at most once, and never again after dismiss.
 */
package com.drasator.core;

import android.app.Dialog;

public class DialogController {

	private DialogController() {
	}

	public DialogController(DialogFactory factory) {
		this.factory = factory;
	}

	private DialogFactory factory;
	private Dialog dialog;
	private boolean dismissed;

	/**
	 * Returns true only on the first call made before dismiss.
	 */
	public boolean show() {
		if (!dismissed && dialog == null) {
			dialog = factory.createDialog();
			dialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Marks the controller dismissed even when no dialog exists, so a dismiss before show blocks
	 * every later show. Returns true only if a shown dialog was closed.
	 */
	public boolean dismiss() {
		if (!dismissed) {
			dismissed = true;
			if (dialog != null) {
				dialog.dismiss();
				return true;
			}
		}
		return false;
	}

	public interface DialogFactory {
		Dialog createDialog();
	}

}
