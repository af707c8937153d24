/*
 * Builds a share dialog from actions collected in a LabeledList. The Line and WhatsApp actions are
 * added only when those apps are installed, and the Twitter, Facebook and generic send actions are
 * added every time. Subclasses supply the text for each target through buildShareText, which may
 * also fill the "url" and "twitter.hashtag" extras, and they decide how intents and fallback URIs
 * are launched. Clicking an entry runs the action stored at the same index as its label.
 */
package com.app.core.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.app.ui.res.AppResources;
import com.lib.common.social.intent.FacebookIntents;
import com.b.a.i.a.LineIntents;
import com.b.a.i.a.TweetIntents;
import com.lib.common.social.intent.WhatsAppIntents;

import java.util.ArrayList;
import java.util.List;

/**
 * 共有のヘルパ
 *
 */
public abstract class ShareHelper {

    /**
     * 共有サイトに対する付加情報ヘルパ
     */
    public boolean isSupportedExtra(ShareTarget target, String key) {
        // "url" is honoured for FacebookSharer and Twitter, "twitter.hashtag" only for Twitter,
        // and every other key returns false.
        if ("url".equals(key)) {
            return target == ShareTarget.FacebookSharer
                    || target == ShareTarget.Twitter;
        }
        if ("twitter.hashtag".equals(key)) {
            return target == ShareTarget.Twitter;
        }
        return false;
    }

    /**
     * 共有シェア選択ダイアログ
     */
    public AlertDialog createShareDialog(final Context context) {
        // The order of the add calls is the order of the dialog items. The item index from onClick
        // is used directly as the LabeledList index.
        final LabeledList<Runnable> actions = new LabeledList<>();
        if (LineIntents.getInstance().isLineInstalled(context)) {
            actions.add(new Runnable() {
                @Override
                public void run() {
                    // The text is built only when the item is clicked, using an empty extras
                    // bundle whose contents are then discarded.
                    tryStartIntent(ShareTarget.Line, LineIntents.getInstance().createTextIntent(context,
                            getShareText(ShareTarget.Line)));
                }
            }, context.getString(AppResources.StringIds.share_action_line));
        }
        if (WhatsAppIntents.getInstance().isWhatsAppInstalled(context)) {
            actions.add(new Runnable() {
                @Override
                public void run() {
                    tryStartIntent(ShareTarget.WhatsApp, WhatsAppIntents.getInstance().createIntent(
                            context, getShareText(ShareTarget.WhatsApp)));
                }
            }, context.getString(AppResources.StringIds.share_action_whatsapp));
        }
        actions.add(new Runnable() {
            @Override
            public void run() {
                TweetIntents.TweetContentBuilder builder = new TweetIntents.TweetContentBuilder();
                Bundle extras = new Bundle();
                // The subclass fills extras while building the text. The hashtag and url are read
                // back afterwards and added only when non-empty.
                builder.text(buildShareText(ShareTarget.Twitter, extras));
                String hashTag = extras.getString("twitter.hashtag");
                if (!TextUtils.isEmpty(hashTag)) {
                    builder.hashtags(hashTag);
                }
                String url = extras.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    builder.url(url);
                }
                TweetIntents.TweetContent content = builder.build();
                Intent intent = TweetIntents.getInstance().createIntent(context, content);
                // When the Twitter intent cannot be started, the same content is turned into a URI
                // and passed to openShareUri.
                if (!tryStartIntent(ShareTarget.Twitter, intent)) {
                    Uri uri = TweetIntents.getInstance().buildUri(content);
                    openShareUri(ShareTarget.Twitter, uri);
                }
            }
        }, context.getString(AppResources.StringIds.share_action_twitter));
        actions.add(new Runnable() {
            @Override
            public void run() {
                final Bundle extras = new Bundle();
                String shareText = buildShareText(ShareTarget.FacebookSharer, extras);
                String url = extras.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    // A non-empty url replaces the text entirely. For example, text "Hi" with a
                    // url set shares only the url.
                    shareText = url;
                }
                Intent intent = FacebookIntents.getInstance().createIntent(context, shareText);
                if (!tryStartIntent(ShareTarget.FacebookSharer, intent)) {
                    // This is the web fallback used when the Facebook intent cannot be started,
                    // with the shared text as the "u" query parameter.
                    Uri uri =
                            Uri.parse("http://www.facebook.com/sharer/sharer.php")
                               .buildUpon()
                               .appendQueryParameter("u", shareText)
                               .build();
                    openShareUri(ShareTarget.FacebookSharer, uri);
                }
            }
        }, context.getString(AppResources.StringIds.share_action_facebook));
        actions.add(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,
                        getShareText(ShareTarget.Others));
                // Offers every send handler except this app itself.
                i = createChooser(context,
                        i, context.getString(AppResources.StringIds.share_choose_application));
                tryStartIntent(ShareTarget.Others, i);
            }
        }, context.getString(AppResources.StringIds.share_action_other_app));

        AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true)
                .setTitle(AppResources.StringIds.share_with)
                .setItems(actions.toLabelArray(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                actions.get(item).run();
                            }
                        }).create();
        // Touching outside the dialog cancels it, as does the back key through
        // setCancelable(true).
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }



    protected abstract String buildShareText(ShareTarget target, Bundle extras);

    protected abstract boolean tryStartIntent(ShareTarget target, Intent intent);

    protected abstract void openShareUri(ShareTarget target, Uri uri);

    /**
     * For targets that ignore extras, a fresh bundle is built and then dropped.
     */
    private String getShareText(ShareTarget target) {
        return buildShareText(target, new Bundle());
    }

    /**
     * Makes one copy of the target intent per handling package other than this app, each pinned
     * with setPackage. For example, with handlers A, B and this app, the chooser is built around
     * A's copy and B's copy goes into EXTRA_INITIAL_INTENTS.
     */
    private Intent createChooser(Context context, Intent target,
                                 String title) {
        String packageName =
                context.getApplicationContext().getPackageName();

        List<Intent> shareIntents = new ArrayList<>();
        List<ResolveInfo> resolveInfos =
                context.getPackageManager().queryIntentActivities(target, 0);
        // When no activity handles the intent, the plain intent is returned and tryStartIntent
        // decides what happens.
        if (resolveInfos.isEmpty()) {
            return target;
        }
        for (ResolveInfo resInfo : resolveInfos) {
            // Package names are compared ignoring case.
            if (resInfo.activityInfo
                    .packageName.equalsIgnoreCase(packageName)) {
                continue;
            }
            Intent intent = new Intent(target);
            intent.setPackage(resInfo.activityInfo.packageName);
            shareIntents.add(intent);
        }

        // If every handler is this app, the plain intent is returned as when there is none.
        if (shareIntents.isEmpty()) {
            return target;
        }
        // The first copy is removed before it becomes the chooser's main intent, so it is not
        // listed twice.
        target = Intent.createChooser(shareIntents.remove(0), title);
        target.putExtra(Intent.EXTRA_INITIAL_INTENTS,
         shareIntents.toArray(new Parcelable[0]));
        return target;
    }
}
