/*
 * Supplies a DialogController factory that builds an indeterminate progress dialog with the given
 * message. The user can't dismiss it by back or by touch, so the caller must close it.
 */
package com.app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.drasator.core.DialogController;

public class ProgressDialogFactory
{
  public static DialogController.DialogFactory progressFactory(final Context context, final CharSequence message)
  {
    return new DialogController.DialogFactory()
    {
      @Override
      public Dialog createDialog()
      {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        return progressDialog;
      }
    };
  }
}
