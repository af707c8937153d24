package common.push.v3.util;

import static common.push.v3.Consts.MSG_KEY_BODY;
import static common.push.v3.Consts.MSG_KEY_BODY_TEMPLATE;
import static common.push.v3.Consts.MSG_KEY_BODY_TEMPLATE_ARGS;
import static common.push.v3.Consts.MSG_KEY_DISPLAY_TYPE;
import static common.push.v3.Consts.MSG_KEY_MESSAGE_ID;
import static common.push.v3.Consts.MSG_KEY_SHOW_BLOCK_BUTTON;
import static common.push.v3.Consts.MSG_KEY_TICKER;
import static common.push.v3.Consts.MSG_KEY_TICKER_TEMPLATE;
import static common.push.v3.Consts.MSG_KEY_TICKER_TEMPLATE_ARGS;
import static common.push.v3.Consts.MSG_KEY_TITLE;
import static common.push.v3.Consts.MSG_KEY_TITLE_TEMPLATE;
import static common.push.v3.Consts.MSG_KEY_TITLE_TEMPLATE_ARGS;
import static common.push.v3.Consts.PUSH_URI;
import static common.push.v3.Consts.RES_DEFAULT_BODY;
import static common.push.v3.Consts.RES_DEFAULT_TICKER;
import static common.push.v3.Consts.RES_DEFAULT_TITLE;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import common.push.v3.activity.PushDialogActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.IllegalFormatException;

/**
 * Shows app messages (display types 0 and 16 or more): a notification, then the dialog or the
 * main activity by push style. Texts come from a string template named in the message, else the
 * plain value, else the default string resource.
 */
public class PushUtil {

    /**
     * Changing this id makes a new channel on API 26 and up; the old channel and the user's
     * settings for it stay behind.
     */
    private static final String TAG = PushUtil.class.getSimpleName();
    private static final String CHANNEL_ID = "common.push";

    /**
     * -1 when the message carries no display type or one that is not a number.
     */
    public static int getDisplayType(Bundle extras) {
        // A null bundle counts the same as a missing key.
        String value = extras == null ? null : extras.getString(MSG_KEY_DISPLAY_TYPE);
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            // Surrounding blanks are dropped, so " 16 " reads as 16.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "Invalid display_type:" + value);
            return -1;
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means every message reuses one PendingIntent and
     * replaces its extras with the latest ones. FLAG_IMMUTABLE is required when targeting API 31
     * and up.
     */
    public static void showNotification(Context context, Bundle extras) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, createInvokeIntent(context, extras),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The channel has to exist before notify(), or API 26 and up drops the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNotificationChannel(context))
                .setSmallIcon(AdPushUtil.getIcon(context, extras))
                .setTicker(getText(context, extras, MSG_KEY_TICKER, MSG_KEY_TICKER_TEMPLATE,
                        MSG_KEY_TICKER_TEMPLATE_ARGS, RES_DEFAULT_TICKER))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getText(context, extras, MSG_KEY_TITLE, MSG_KEY_TITLE_TEMPLATE,
                        MSG_KEY_TITLE_TEMPLATE_ARGS, RES_DEFAULT_TITLE))
                .setContentText(getText(context, extras, MSG_KEY_BODY, MSG_KEY_BODY_TEMPLATE,
                        MSG_KEY_BODY_TEMPLATE_ARGS, RES_DEFAULT_BODY))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed, so a newer message replaces the shown one and at most one is visible.
        manager.notify(AdPushUtil.NOTIFICATION_ID, builder.build());
    }

    /**
     * extras must not be null; it is read directly here and in getText.
     */
    public static void showDialog(Context context, Bundle extras) {
        Intent intent = new Intent(context, PushDialogActivity.class);
        // NEW_TASK lets a non-activity context start the dialog. MULTIPLE_TASK opens it in a new
        // task each call.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra(PushDialogActivity.EXTRA_KEY_TITLE, getText(context, extras, MSG_KEY_TITLE,
                MSG_KEY_TITLE_TEMPLATE, MSG_KEY_TITLE_TEMPLATE_ARGS, RES_DEFAULT_TITLE));
        intent.putExtra(PushDialogActivity.EXTRA_KEY_BODY, getText(context, extras, MSG_KEY_BODY,
                MSG_KEY_BODY_TEMPLATE, MSG_KEY_BODY_TEMPLATE_ARGS, RES_DEFAULT_BODY));
        intent.putExtra(PushDialogActivity.EXTRA_MESSAGE_ID, extras.getString(MSG_KEY_MESSAGE_ID));
        // Only the exact lowercase string "true" shows the button; a missing key or "TRUE" gives
        // false.
        intent.putExtra(PushDialogActivity.EXTRA_SHOW_BLOCK_BUTTON, "true".equals(extras.getString(MSG_KEY_SHOW_BLOCK_BUTTON)));
        intent.putExtra("uri", PUSH_URI);
        context.startActivity(intent);
    }

    public static void invokeActivity(Context context, Bundle extras) {
        Intent intent = createInvokeIntent(context, extras);
        // Needed because the caller's context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The launcher activity of this package, or null if it has none.
     */
    public static ComponentName findMainActivityComponent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent == null ? null : intent.getComponent();
    }

    /**
     * The channel the push notifications are posted to; created on first use where channels exist.
     */
    static String getNotificationChannel(Context context) {
        // Channels exist from API 26. Below that, the compat builder ignores the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created once, named after the app label.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return CHANNEL_ID;
    }

    private static Intent createInvokeIntent(Context context, Bundle extras) {
        // With no launcher activity the intent stays implicit and resolves by PUSH_URI. The whole
        // message is copied into its extras.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PUSH_URI));
        ComponentName componentName = findMainActivityComponent(context);
        if (componentName != null) {
            intent.setComponent(componentName);
        }
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Order: the named template resource filled with the JSON args, else the plain value, else the
     * default resource. A missing template resource, bad JSON or a failed format all fall through
     * to the plain value. Example: template "%1$s new" with args ["3"] gives "3 new".
     */
    private static String getText(Context context, Bundle extras, String key, String templateKey, String argsKey,
            String defaultName) {
        String template = extras.getString(templateKey);
        if (!TextUtils.isEmpty(template)) {
            String format = AdPushUtil.getString(context, template);
            if (format != null) {
                try {
                    // With no args key the template gets no arguments, so it works only if it has
                    // no placeholders.
                    JSONArray array = new JSONArray(extras.getString(argsKey, "[]"));
                    Object[] args = new Object[array.length()];
                    for (int i = 0; i < args.length; i++) {
                        // Every argument is a String, so a %d in the template fails the format and
                        // falls back.
                        args[i] = array.getString(i);
                    }
                    // Too few args throws an IllegalFormatException and falls back. Extra args are
                    // ignored.
                    return String.format(format, args);
                } catch (JSONException | IllegalFormatException e) {
                    Log.w(TAG, "Invalid " + argsKey, e);
                }
            }
        }
        String text = extras.getString(key);
        // An empty plain value is treated as missing.
        return TextUtils.isEmpty(text) ? AdPushUtil.getString(context, defaultName) : text;
    }
}
