package app.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog listing the rows of a cursor. onSelectItem gets the row position, -1 for the cancel
 * button and -2 for the create button (shown only when getCreateButtonTitle is not null).
 */
public abstract class AbsGenericSelectDialogFragment extends DialogFragment {
    /**
     * Owned by this fragment: opened in onCreateDialog, closed in onDestroy.
     */
    private Cursor cursor;

    protected abstract void onSelectItem(int position);

    protected abstract Cursor openCursor();

    /**
     * The cursor column shown as each row's label.
     */
    protected abstract String getCursorLabelColumn();

    protected abstract CharSequence getCancelButtonTitle();

    protected abstract CharSequence getCreateButtonTitle();

    protected abstract CharSequence getDialogTitle();

    /**
     * Lets onSelectItem read the chosen row by moving to its position; null after onDestroy.
     */
    protected Cursor getCursor() {
        return cursor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        cursor = openCursor();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getDialogTitle())
                .setCursor(cursor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSelectItem(which);
                    }
                }, getCursorLabelColumn())
                .setNegativeButton(getCancelButtonTitle(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSelectItem(-1);
                    }
                });
        CharSequence createTitle = getCreateButtonTitle();
        // With a null title there is no create button and -2 is never reported.
        if (createTitle != null) {
            builder.setPositiveButton(createTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSelectItem(-2);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
            // Cleared so getCursor never returns a closed cursor.
            cursor = null;
        }
    }
}
