/*
 * Connects the ShareHelper hooks to a fragment. It builds the shared text from a message, a URL
 * and a hashtag, starts share intents from the fragment, and opens share URIs in the app's simple
 * web view. A successful intent start or URI open records a UI tracking action for the target.
 * Opening a URI for Twitter or the Facebook sharer also asks ItemGranter to grant that target's
 * bonus item.
 */
package com.app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.share.bonus.ItemGranter;
import com.app.core.share.ShareHelper;
import com.app.core.share.ShareTarget;

public class ShareAction extends ShareHelper
{
  private Fragment fragment;
  private String shareText;
  private String url;
  private String hashtag;

  public ShareAction(Fragment fragment, String shareText, String url, String hashtag)
  {
    this.fragment = fragment;

    this.shareText = shareText;
    this.url = url;
    this.hashtag = hashtag;
  }

  private Activity getActivity()
  {
    return fragment.getActivity();
  }

  @Override
  protected String buildShareText(ShareTarget target, Bundle extra)
  {
    String text;

    // The hashtag goes into the extras for every target, even when it is null.
    extra.putString("twitter.hashtag", hashtag);

    // The URL is passed as a separate extra when the target supports a url extra, or when it is
    // empty and there is nothing to append. Otherwise it is joined to the text after a space, so
    // "Hi" and "u" give "Hi u".
    if (isSupportedExtra(target, "url") || TextUtils.isEmpty(url))
    {
      extra.putString("url", url);
      text = shareText;
    }
    else
    {
      text = shareText + " " + url;
    }

    return text;
  }

  @Override
  protected boolean tryStartIntent(ShareTarget target, Intent intent)
  {
    boolean result;

    try
    {
      fragment.startActivity(intent);
      // Tracking runs only after startActivity returns, so a press with no handling activity is
      // not recorded and false is returned instead.
      recordSharePress(target);
      result = true;
    }
    catch (ActivityNotFoundException e)
    {
      result = false;
    }

    return result;
  }

  @Override
  protected void openShareUri(ShareTarget target, Uri uri)
  {
    recordSharePress(target);
    grantBonus(target);

    ClipApplication app = (ClipApplication) getActivity().getApplication();
    app.openUriInSimpleWebViewActivity(fragment, uri);
  }

  private void grantBonus(ShareTarget target)
  {
    String itemId = null;

    switch (target)
    {
      case Twitter:
        itemId = "gen.bonus.twitter";
        break;
      case FacebookSharer:
        itemId = "gen.bonus.facebook";
        break;
    }

    // Only Twitter and the Facebook sharer have a bonus item. Every other target leaves itemId
    // null and grants nothing.
    if (itemId != null)
    {
      new ItemGranter((ClipApplication) fragment.getActivity().getApplication()).
          grantIfNotOwned(itemId, null);
    }
  }

  private void recordSharePress(ShareTarget target)
  {
    String uiAction = null;

    switch (target)
    {
      case Twitter:
        uiAction = "share_twitter_press";
        break;
      case FacebookSharer:
        uiAction = "share_facebook_press";
        break;
      case Line:
        uiAction = "share_line_press";
        break;
      case WhatsApp:
        uiAction = "share_whatsapp_press";
        break;
      case Others:
        uiAction = "share_other_press";
        break;
    }

    if (uiAction != null)
    {
      UiActionTracker.getInstance().trackUiAction(getActivity(), uiAction);
    }
  }
}
