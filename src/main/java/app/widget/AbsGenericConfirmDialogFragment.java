package app.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A confirm dialog: title, message, a confirm and a cancel button. Subclasses hear which button
 * closed it through onFinish: 1 = confirm, 0 = cancel (also when the dialog is cancelled).
 */
public abstract class AbsGenericConfirmDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CONFIRM = "confirmTitle";
    private static final String ARG_CANCEL = "cancelTitle";
    private static final String ARG_CALLER_INFO = "callerInfo";

    /**
     * callerInfo is kept in the arguments and handed back through getCallerInfo, so the caller can
     * tell which request a result answers.
     */
    protected static Bundle newBundleForFragmentArguments(CharSequence title, CharSequence message,
            CharSequence confirmTitle, CharSequence cancelTitle, Bundle callerInfo) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_MESSAGE, message);
        args.putCharSequence(ARG_CONFIRM, confirmTitle);
        args.putCharSequence(ARG_CANCEL, cancelTitle);
        args.putBundle(ARG_CALLER_INFO, callerInfo);
        return args;
    }

    protected Bundle getCallerInfo() {
        // Null when no callerInfo was given.
        return getArguments().getBundle(ARG_CALLER_INFO);
    }

    protected abstract void onFinish(int button);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Built from the arguments on each creation, so a recreated dialog looks the same.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getCharSequence(ARG_TITLE))
                .setMessage(args.getCharSequence(ARG_MESSAGE))
                .setPositiveButton(args.getCharSequence(ARG_CONFIRM), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onFinish(1);
                    }
                })
                .setNegativeButton(args.getCharSequence(ARG_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button dismisses rather than cancels the dialog, so onFinish
                        // runs once either way.
                        onFinish(0);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a touch outside reports 0, the same as the cancel button.
        onFinish(0);
    }
}
