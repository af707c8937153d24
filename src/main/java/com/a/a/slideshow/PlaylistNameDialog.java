/*
 * Asks for a playlist name, either blank for a new list or prefilled with the current name for a
 * rename. The factory methods store the mode, the current name and an opaque caller bundle in the
 * fragment arguments, so they survive recreation of the dialog. The caller bundle is passed back
 * unchanged with the result. The Cancel button reports a null name, and the positive button
 * reports the entered name only when it is non-empty. The listener comes from the target fragment
 * or the activity, whichever implements NameCallbacksProvider.
 */
package com.a.a.slideshow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.ui.res.AppResources;

/**
 * Dialog to prompt the user for a list name.
 */
public class PlaylistNameDialog extends DialogFragment {

    public static interface NameEnteredListener {

        /**
         * Called when the user confirms a name or cancels the dialog.
         *
         * @param name       the name entered or null if the user canceled.
         * @param callerInfo the caller info bundle.
         */
        void onNameEntered(PlaylistNameDialog dlg, String name, Bundle callerInfo);
    }

    public static interface NameCallbacksProvider {
        NameEnteredListener getCallbacks(PlaylistNameDialog dlg);
    }

    /**
     * Reports null as the name, then AlertDialog's default button handling dismisses the dialog.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            getCallbacks().onNameEntered(
                    PlaylistNameDialog.this,
                    null,
                    getCallerInfo());
        }
    };

    /**
     * An empty name puts an error on the field and leaves the dialog open so the user can correct
     * it.
     */
    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            String name = nameEditText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                nameEditText.setError(
                        getString(AppResources.StringIds.slideshow__enter_list_name));
            } else {
                getCallbacks().onNameEntered(
                        PlaylistNameDialog.this,
                        name,
                        getCallerInfo());
                // The dismiss must be explicit because onShow replaces the button's click
                // handling, which removes the automatic dismiss.
                dialogInterface.dismiss();
            }
        }
    };

    private EditText nameEditText;

    public static PlaylistNameDialog createInstance(Bundle callerInfo) {
        return newInstance(false, null, callerInfo);
    }

    public static PlaylistNameDialog renameInstance(String currentName, Bundle callerInfo) {
        return newInstance(true, currentName, callerInfo);
    }

    private static PlaylistNameDialog newInstance(
            boolean isUpdate, String currentName, Bundle callerInfo) {
        Bundle b = new Bundle();
        b.putBoolean("isUpdate", isUpdate);
        b.putString("currentName", currentName);
        b.putBundle("callerInfo", callerInfo);
        PlaylistNameDialog dlg = new PlaylistNameDialog();
        dlg.setArguments(b);
        return dlg;
    }

    /**
     * Checks the target fragment first, then the activity, and returns null when neither one
     * implements NameCallbacksProvider.
     */
    @Nullable
    protected NameCallbacksProvider getCallbacksHost() {
        if (getTargetFragment() instanceof NameCallbacksProvider) {
            return (NameCallbacksProvider) getTargetFragment();
        } else if (getActivity() instanceof NameCallbacksProvider) {
            return (NameCallbacksProvider) getActivity();
        }
        return null;
    }

    protected Bundle getCallerInfo() {
        return getArguments().getBundle("callerInfo");
    }

    /**
     * Expects getCallbacksHost to have found a host.
     */
    protected NameEnteredListener getCallbacks() {
        return getCallbacksHost().getCallbacks(this);
    }

    private CharSequence getCurrentName() {
        return getArguments().getString("currentName");
    }

    private boolean isUpdate() {
        return getArguments().getBoolean("isUpdate", false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int layoutId;
        int titleId;
        int positiveButtonLabelId;
        if (isUpdate()) {
            layoutId = AppResources.LayoutIds.playlist__dialog_playlist_rename;
            positiveButtonLabelId = AppResources.StringIds.slideshow__rename;
            titleId = AppResources.StringIds.slideshow__enter_list_name;
        } else {
            layoutId = AppResources.LayoutIds.playlist__dialog_playlist_create;
            positiveButtonLabelId = AppResources.StringIds.slideshow__create;
            titleId = AppResources.StringIds.slideshow__new_list;
        }
        // Inflated without a parent because setView places the view inside the dialog's own
        // container.
        View root = getActivity().getLayoutInflater().inflate(layoutId, null, false);
        nameEditText = (EditText) root.findViewById(AppResources.ViewIds.playlist_name);
        nameEditText.setHint(AppResources.StringIds.slideshow__enter_list_name);
        // Only rename mode prefills the field. The hint set above shows in both modes whenever the
        // field is empty.
        if (isUpdate()) {
            nameEditText.setText(getCurrentName());
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setPositiveButton(positiveButtonLabelId, confirmListener)
                .setNegativeButton(AppResources.StringIds.slideshow__cancel, cancelListener)
                .setView(root)
                .setCancelable(true)
                .create();
        // The button only exists once the dialog is shown, so its listener is replaced here.
        // Calling confirmListener directly stops the button from dismissing the dialog when the
        // name is empty.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                            }
                        });
            }
        });
        return dialog;
    }
}
