/*
 * Shows a list dialog, titled with the add-to-playlist string, through the host activity when the
 * import screen asks for an option. The caller's ChoiceListener receives the picked entry, and the
 * fragment reads index 0 as play and index 1 as import.
 */
package com.app.ui.importer;

import com.app.ui.BaseActivity;
import com.app.ui.ads.ChoiceListener;
import com.app.ui.ads.ListDialogConfig;
import com.app.ui.res.AppResources;

public class AddToPlaylistAction
  implements VideoImportFragment.OptionCallback
{
  private BaseActivity host;

  public AddToPlaylistAction(BaseActivity host)
  {
    this.host = host;
  }

  @Override
  public void onOptionSelected(ChoiceListener listener)
  {
    CharSequence title = this.host.getText(AppResources.StringIds.playlist__add_to_playlist);
    ListDialogConfig dialogConfig = new ListDialogConfig(this.host, title);
    this.host.showDialogAd(dialogConfig, listener);
  }
}
