/*
 * Builds a dialog for entering a URL from an inflated layout with a prompt and an edit field. The
 * setters return this so callers can chain them. The callback must be set before the user presses
 * OK, because the OK handler calls it with the raw text of the field.
 */
package com.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.ui.res.AppResources.LayoutIds;
import com.app.ui.res.AppResources.StringIds;
import com.app.ui.res.AppResources.ViewIds;

public class UrlDialog
{
  private EditText urlInput;
  private TextView promptText;
  private View dialogView;
  private Context context;
  private UrlCallback callback;

  public UrlDialog(LayoutInflater inflater)
  {
    inflateView(inflater, LayoutIds.open_url);
  }

  private void inflateView(LayoutInflater inflater, int layoutId)
  {
    context = inflater.getContext();
    dialogView = inflater.inflate(layoutId, null, false);
    promptText = (TextView) dialogView.findViewById(ViewIds.prompt);
    urlInput = (EditText) dialogView.findViewById(ViewIds.url);
  }

  public UrlDialog setPrompt(int textId)
  {
    promptText.setText(textId);
    return this;
  }

  /**
   * A null URL clears the field without setting the selection; otherwise the cursor goes after the
   * last character, so typing appends to the prefilled URL.
   */
  public UrlDialog setDefaultUrl(CharSequence url)
  {
    urlInput.setText(url);
    if (url != null) {
      urlInput.setSelection(url.length());
    }
    return this;
  }

  public UrlDialog setCallback(UrlCallback callback)
  {
    this.callback = callback;
    return this;
  }

  public AlertDialog createDialog()
  {
    AlertDialog dialog = buildDialog().create();
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  /**
   * Returned unbuilt so callers can adjust the builder. Cancel only closes the dialog, and the
   * callback runs only for OK.
   */
  public AlertDialog.Builder buildDialog()
  {
    return new AlertDialog.Builder(context)
            .setPositiveButton(context.getString(StringIds.ok), new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                // The text is passed unchecked; the caller decides whether it is a usable URL.
                String chosenUrl = urlInput.getText().toString();
                callback.onUrlSubmitted(chosenUrl);
              }
            }).setNegativeButton(context.getString(StringIds.cancel), new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
              }
            }).setTitle(StringIds.clipbox__url_dialog_title)
            .setView(dialogView)
            .setCancelable(true);
  }

  public static interface UrlCallback
  {
    void onUrlSubmitted(String url);
  }
}
