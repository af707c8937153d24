/*
 * Shows a delete confirmation dialog on top of the generic confirm dialog and, when button 1 is
 * pressed, passes the caller info bundle to a DeleteListener. The listener is looked up at click
 * time: the target fragment is asked first, then the hosting activity, for a ListenerProvider that
 * returns the listener for this dialog.
 */
package com.a.a.slideshow;

import android.content.Context;
import android.os.Bundle;

import com.app.ui.res.AppResources;

import app.widget.AbsGenericConfirmDialogFragment;

/**
 * 削除確認フラグメント
 *
 */
public class DeleteConfirmFragment extends AbsGenericConfirmDialogFragment {

    public interface DeleteListener {
        void onDeleteConfirmed(DeleteConfirmFragment fragment,  Bundle args);
    }
    public interface ListenerProvider {
        DeleteListener listenerFor(DeleteConfirmFragment sender);
    }

    /**
     * The target fragment takes priority over the activity. One of them must implement
     * ListenerProvider, because getDeleteListener uses the result without a null check.
     */
    protected ListenerProvider getListenerProvider() {
        if (getTargetFragment() instanceof ListenerProvider) {
            return (ListenerProvider) getTargetFragment();
        }
        if (getActivity() instanceof  ListenerProvider) {
            return (ListenerProvider) getActivity();
        }
        return null;
    }

    protected DeleteListener getDeleteListener() {
        return getListenerProvider().listenerFor(this);
    }

    /**
     * The dialog title and both button labels come from string resources. The caller's title is
     * placed between them, and args is passed through unchanged.
     */
    public static DeleteConfirmFragment newInstance(Context context, CharSequence title, Bundle args) {
        Bundle fragmentArgs =
                newBundleForFragmentArguments(
                        context.getText(AppResources.StringIds
                                .slideshow__delete_confirm_dialog_title),
                        title,
                        context.getText(AppResources.StringIds
                                .slideshow__delete_confirm_button_title),
                        context.getText(AppResources.StringIds
                                .playlist__cancel),args);
        DeleteConfirmFragment f = new DeleteConfirmFragment();
        f.setArguments(fragmentArgs);
        return f;
    }

    @Override
    protected void onFinish(int button) {
        // Only button 1 counts as confirmation. Any other button value finishes the dialog without
        // calling the listener.
        if (button == 1) {
            getDeleteListener().onDeleteConfirmed(this, getCallerInfo());
        }
    }
}
