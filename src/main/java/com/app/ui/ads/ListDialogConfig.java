/*
 * Supplies the title, layouts and action labels for an ad dialog; the convenience constructors put
 * the play label first, and the array constructor takes any labels.
 */
package com.app.ui.ads;

import android.content.Context;

import com.app.ui.res.R;
import com.b.a.a.dialog.AdDialogFragment;

public class ListDialogConfig implements AdDialogFragment.AdContent {
    private Context context;
    private CharSequence[] items;

    public ListDialogConfig(Context context) {
        // One action: the play label alone.
        this(context, new CharSequence[]{context.getString(R.string.playlist__play)});
    }

    /**
     * Two actions: play, then secondItem.
     */
    public ListDialogConfig(Context context, CharSequence secondItem) {
        this(context, new CharSequence[] {context.getString(R.string.playlist__play), secondItem});
    }

    public ListDialogConfig(Context context, CharSequence[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getActionCount() {
        return items.length;
    }

    @Override
    public CharSequence getTitle() {
        return context.getString(R.string.app_name);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_ad__content_default;
    }

    @Override
    public CharSequence getActionLabel(int i) {
        // Out-of-range indices return null instead of throwing; with two items, index 2 gives
        // null.
        return (0 <= i && i < items.length ? items[i] : null);
    }

    @Override
    public int getActionsLayoutId() {
        return R.layout.dialog_ad__action_buttons;
    }
}
