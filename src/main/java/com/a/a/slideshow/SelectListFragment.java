/*
 * A cancelable list selection dialog whose rows come from a cursor supplied by a callback and are
 * labeled by the cursor's "name" column, with an optional create button. The caller's bundle is
 * stored under "callerInfo" and handed back with every cursor request and every selection. The
 * callbacks are found through the target fragment first, then the activity. A selection reports
 * the row's _id, or the positions -1 and -2 unchanged.
 */
package com.a.a.slideshow;

import android.database.Cursor;
import android.os.Bundle;

import com.app.ui.res.AppResources;

import app.widget.AbsGenericSelectDialogFragment;

/**
 * リスト選択用のダイアログフラグメント
 *
 */
public class SelectListFragment extends AbsGenericSelectDialogFragment {

    public interface SelectCallbacks  {
        Cursor openCursorFor(SelectListFragment sender,Bundle args);
        void onItemSelected(SelectListFragment sender, long id, Bundle args);
    }
    public interface SelectListenerProvider {
        SelectCallbacks listenerFor(SelectListFragment sender);
    }

    /**
     * One of these must implement SelectListenerProvider, because getSelectListener uses the
     * result without a null check.
     */
    protected SelectListenerProvider getListenerProvider() {
        if (getTargetFragment() instanceof  SelectListenerProvider) {
            return (SelectListenerProvider) getTargetFragment();
        }
        if (getActivity() instanceof SelectListenerProvider) {
            return (SelectListenerProvider) getActivity();
        }
        return null;
    }

    protected SelectCallbacks getSelectListener() {
        return getListenerProvider().listenerFor(this);
    }

    /**
     * newItemAllowed decides whether getCreateButtonTitle returns a label or null. The args bundle
     * is kept as-is and returned with each callback.
     */
    public static SelectListFragment newInstance(boolean newItemAllowed, Bundle args) {
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putBoolean("createAllowed", newItemAllowed);
        fragmentArgs.putBundle("callerInfo",args);
        SelectListFragment f = new SelectListFragment();
        f.setArguments(fragmentArgs);
        return f;
    }

    private Bundle getCallerArgs() {
        return getArguments().getBundle("callerInfo");
    }

    @Override
    protected void onSelectItem(int position) {
        // The negative positions -1 and -2 are forwarded as the id unchanged. Any other position
        // is looked up in the cursor.
        if (position == -1) {
            getSelectListener().onItemSelected(this, -1,getCallerArgs());
        } else if ( position == -2) {
            getSelectListener().onItemSelected(this, -2, getCallerArgs());
        } else {
            Cursor c = getCursor();
            c.moveToPosition(position);
            // The callback's cursor must include an _id column. getColumnIndex returns -1 for a
            // missing column.
            long id = c.getLong(c.getColumnIndex("_id"));
            getSelectListener().onItemSelected(this, id, getCallerArgs());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    /**
     * Defaults to false when the argument was never set.
     */
    protected boolean isCreateAllowed() {
        return getArguments().getBoolean("createAllowed", false);
    }

    @Override
    protected Cursor openCursor() {
        // The cursor is requested from the callback with the caller's bundle, so one callback can
        // serve several dialogs.
        return getSelectListener().openCursorFor(this, getCallerArgs());
    }

    @Override
    protected String getCursorLabelColumn() {
        // The supplied cursor must contain this column.
        return "name";
    }

    @Override
    protected CharSequence getCancelButtonTitle() {
        return getString(AppResources.StringIds.slideshow__cancel);
    }

    @Override
    protected CharSequence getCreateButtonTitle() {
        if (isCreateAllowed()) {
            return getString(AppResources.StringIds.slideshow__new_list);
        }
        return null;
    }

    @Override
    protected CharSequence getDialogTitle() {
        return getString(AppResources.StringIds.slideshow__select_list);
    }
}
