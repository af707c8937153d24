/*
 * Builds the update alert: the message from UpdateInfo or a localized fallback, a Later button,
 * and up to two link buttons chosen by store type. MarketApp links Update to the detail URI;
 * NoraApp links Update to the download URI and adds Detail for the detail URI. Buttons fill the
 * negative, positive and neutral slots in that order. Every press is reported to the
 * DialogListener; a button whose option says not to dismiss gets its view listener replaced once
 * the dialog shows, so the dialog stays open and the press reports direct as false.
 */
package com.b.a.update.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.b.a.q.UpdateInfo;

public class UpdateDialogFactory {

    private Context context;
    private StringLookup strings;

    private UpdateDialogFactory() {

    }

    public UpdateDialogFactory(Context context) {
        this.context = context;
        strings = new StringLookup(context);
    }


    public Dialog createDialog(final StoreType storeType, DialogOptions options, final UpdateInfo info, final DialogListener listener) {
        if (options == null) {
            options = DialogOptions.forStore(storeType);
        }

        // 0: [Later] 1: [Update], or [Detail] if there is no update link 2: [Detail]
        DialogButton[] buttons = new DialogButton[3];
        String str = info.getMessage();
        if (TextUtils.isEmpty(str)) {
            // Formats with the device locale, e.g. version name "2.1" gives "Version 2.1 is
            // available!" when no string resource overrides the pattern.
            str = String.format(context.getResources().getConfiguration().locale, strings.getStringOr("available",
                    "Version %s is available!"), info.getVersionName());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(str);

        // Later always dismisses, whatever the options say.
        buttons[0] = new DialogButton(
                strings.getStringOr("button_later", "Later"),
                true,
                new ButtonAction() {
                    @Override
                    public void onPressed(boolean direct) {
                        listener.onLater();
                    }
                });

        Uri mainUri = null, detailUri = null;

        switch (storeType) {
            case NoraApp:
                mainUri = info.getDownloadUri();
                detailUri = info.getDetailUri();
                break;
            case MarketApp:
                mainUri = info.getDetailUri();
                break;
        }

        // pos counts filled slots, so with no URIs only Later appears, and a lone detail URI lands
        // in the positive slot.
        int pos = 1;
        if (mainUri != null) {
            final Uri finalMainUri = mainUri;
            buttons[pos ++] = new DialogButton(
                    strings.getStringOr("button_update", "Update"),
                    options.dismissOnUpdate,
                    new ButtonAction() {
                        @Override
                        public void onPressed(boolean direct) {
                            listener.onUpdate(finalMainUri, direct);
                        }
                    }
            );
        }
        if (detailUri != null) {
            final Uri finalDetailUri = detailUri;
            buttons[pos ++] = new DialogButton(
                    strings.getStringOr("button_detail", "Detail"),
                    options.dismissOnDetail,
                    new ButtonAction() {
                        @Override
                        public void onPressed(boolean direct) {
                            listener.onDetail(finalDetailUri, direct);
                        }
                    }
            );
        }

        AlertDialog dialog = builder.create();
        int[] whichButtons = {
                AlertDialog.BUTTON_NEGATIVE,
                AlertDialog.BUTTON_POSITIVE,
                AlertDialog.BUTTON_NEUTRAL,
        };
        int i;
        // Empty slots get no setButton call, so AlertDialog shows no button there.
        for (i = 0; i < buttons.length; i ++) {
            if (buttons[i] != null) {
                buttons[i].attachTo(dialog, whichButtons[i]);
            }
        }
        final DialogButton[] shownButtons = buttons;
        // Button views exist only after the dialog is shown, so the replacement listeners are
        // bound here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shown) {
                for (int j = 0; j < shownButtons.length; j ++) {
                    if (shownButtons[j] != null) {
                        // Each view is fetched from the same slot its label and listener were
                        // attached to.
                        shownButtons[j].bindDismissClick(((AlertDialog) shown).getButton(whichButtons[j]));
                    }
                }
            }
        });

        return dialog;
    }


    private static interface ButtonAction {
        void onPressed(boolean direct);
    }

    private static class DialogButton {
        final CharSequence label;
        final boolean dismissOnClick;
        final ButtonAction action;

        private DialogButton(CharSequence label, boolean dismissOnClick, ButtonAction action) {
            this.label = label;
            this.dismissOnClick = dismissOnClick;
            this.action = action;
        }

        /**
         * Direct presses go through the dialog listener; for buttons that must keep the dialog
         * open, the view click listener is replaced once the dialog shows (getButton is null
         * before) and reports direct as false.
         */
        void attachTo(AlertDialog dialog, int whichButton) {
            dialog.setButton(whichButton, label, createClickListener());
        }

        private void bindDismissClick(final View button) {
            // Dismissing buttons keep the dialog's own handler, which calls onPressed(true) and
            // closes the dialog; a replaced view listener bypasses that handler, so the dialog
            // stays open.
            if (! dismissOnClick) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.onPressed(false);
                    }
                });
            }
        }

        private DialogInterface.OnClickListener createClickListener() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action.onPressed(true);
                }
            };
        }
    }

    public static interface DialogListener {
        void onLater();
        void onDetail(Uri url, boolean direct);
        void onUpdate(Uri url, boolean direct);
    }

    public static enum StoreType {
        MarketApp,
        NoraApp,
    }

    /**
     * Both flags default to true, which the no-arg constructor keeps.
     */
    public static class DialogOptions {
        public boolean dismissOnUpdate = true;
        public boolean dismissOnDetail = true;

        public static DialogOptions forStore(StoreType type) {
            return new DialogOptions(type);
        }

        public DialogOptions() {
        }

        /**
         * NoraApp leaves the dialog open after Detail, so Update is still there to press;
         * MarketApp, and any other type, dismisses on both.
         */
        public DialogOptions(StoreType type) {
            switch (type) {
                case NoraApp:
                    dismissOnUpdate = true;
                    dismissOnDetail = false;
                    break;
                case MarketApp:
                default:
                    dismissOnUpdate = true;
                    dismissOnDetail = true;
                    break;
            }
        }
    }

}
