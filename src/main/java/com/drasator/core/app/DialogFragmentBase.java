/*
 * DialogFragment base that builds its content once through createContentView. It either embeds
 * that content as an ordinary view or wraps it in a dialog from the subclass's DialogBuilder. With
 * no builder, the content is created inline, and a fragment shown as a dialog uses the platform's
 * default dialog.
 */
package com.drasator.core.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DialogFragmentBase extends DialogFragment {

	private boolean showsInline;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inline when not shown as a dialog or when no builder exists. Otherwise it returns null,
		// because onCreateDialog has already put the content inside the built dialog.
		if (!getShowsDialog() || getDialogBuilder() == null) {
			showsInline = true;
			return createContentView(inflater, container, savedInstanceState);
		}
		else {
			showsInline = false;
		}
		return null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses the same builder check as onCreateView, since this can run before it.
		if (getDialogBuilder() == null) {
			return super.onCreateDialog(savedInstanceState);
		}
		else {
			// There is no parent container yet, so the content is inflated from the activity's
			// inflater with a null container.
			View view = createContentView(getActivity().getLayoutInflater(), null, savedInstanceState);
			return getDialogBuilder().build(view);
		}
	}

	/**
	 * null for "normal" non-modal non-dialog handling.
	 */
	protected abstract DialogBuilder getDialogBuilder();

	protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public static interface DialogBuilder {
		Dialog build(View contentView);
	}

}
