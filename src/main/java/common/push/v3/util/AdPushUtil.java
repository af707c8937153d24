/*
 * Turns a push message Bundle into something the user sees or hears: a system notification, a
 * dialog activity, the app's main activity, a ringtone or a vibration. Each public entry point
 * reads its values by key from the bundle, and the notification and dialog paths share
 * getContentTitle, getIcon and the main-activity lookup. For a notification, an optional big
 * picture is loaded from a content/resource URI or over HTTP(S). Remote images are cached as files
 * in the app cache directory, and the cache is swept of entries older than an hour before each
 * download.
 */
package common.push.v3.util;

import static common.push.v3.Consts.MSG_KEY_AUDIO_DATA;
import static common.push.v3.Consts.MSG_KEY_BODY;
import static common.push.v3.Consts.MSG_KEY_DISPLAY_APP_NAME_FLAG;
import static common.push.v3.Consts.MSG_KEY_ICON_DATA;
import static common.push.v3.Consts.MSG_KEY_ICON_TYPE;
import static common.push.v3.Consts.MSG_KEY_LINK_URL;
import static common.push.v3.Consts.MSG_KEY_MESSAGE_ID;
import static common.push.v3.Consts.MSG_KEY_PUSH_IMAGE_URL;
import static common.push.v3.Consts.MSG_KEY_SHOW_BLOCK_BUTTON;
import static common.push.v3.Consts.MSG_KEY_TITLE;
import static common.push.v3.Consts.MSG_KEY_VIBRATE_PATTERN;
import static common.push.v3.Consts.MSG_KEY_VIBRATE_REPEAT;
import static common.push.v3.Consts.RES_STRING_PUSH_MESSAGE_RECEIVED;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import common.push.R;
import common.push.v3.activity.PushDialogActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdPushUtil {

    private static final String TAG = AdPushUtil.class.getSimpleName();
    /**
     * Lookup table for toHexString: index n (0 to 15) gives the upper-case hex digit for n.
     */
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Marks image files in the shared cache directory so cleanCache deletes only these and leaves
     * other cache files alone.
     */
    private static final String IMAGE_CACHE_PREFIX = "pushImage-";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms; fits in an int before widening to long.
     */
    private static final long IMAGE_CACHE_LIFETIME_IN_MS = 60 * 60 * 1000; // 1hr

    /**
     * Every notification is posted under this one ID, so a new push replaces the previous
     * notification instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1000;

    /**
     * Tapping opens linkUrl with ACTION_VIEW when present, otherwise the app's main activity; if
     * neither exists the intent stays empty.
     */
    public static void showNotification(Context context, Bundle bundle) {
        String linkUrl = bundle.getString(MSG_KEY_LINK_URL);
        String message = bundle.getString(MSG_KEY_BODY);
        CharSequence contentTitle = getContentTitle(context, bundle);
        String tickerText = getString(context, RES_STRING_PUSH_MESSAGE_RECEIVED);
        byte[] iconData = decodeBinary(bundle, MSG_KEY_ICON_DATA);

        Intent intent = new Intent();
        if (TextUtils.isEmpty(linkUrl)) {
            ComponentName componentName = PushUtil.findMainActivityComponent(context);
            if (componentName != null) {
                intent.setComponent(componentName);
            }
        } else {
            intent.setData(Uri.parse(linkUrl));
            intent.setAction(Intent.ACTION_VIEW);
        }


        // Request code 0 plus FLAG_UPDATE_CURRENT means each push reuses one PendingIntent slot
        // and overwrites its target with this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, PushUtil.getNotificationChannel(context))
                .setSmallIcon(getIcon(context, bundle))
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(contentTitle)
                .setContentText(message)
                .setContentIntent(pendingIntent);


        // Runs before build() so the chosen style is part of the built notification; failure to
        // load the picture leaves the plain style.
        handleBigPictureStyle(context, bundle, notificationBuilder);

        Bitmap largeIcon = null;
        if (iconData != null) {
            largeIcon = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
        }

        // Above API 10 the builder supports a large icon directly; older platforms get the bitmap
        // pushed into the notification's content view instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (largeIcon != null) {
                notificationBuilder.setLargeIcon(largeIcon);
            }

            notification = notificationBuilder.build();
        } else {
            // Older platforms: put the large icon directly into the default icon view.
            notification = notificationBuilder.build();
            if (largeIcon != null) {
                // Looks up the platform's own "icon" view ID by name; 0 means not found, in which
                // case the bitmap is unused and recycled to free its memory.
                int id = Resources.getSystem().getIdentifier("icon", "id", "android");
                if (id > 0) {
                    notification.contentView.setImageViewBitmap(id, largeIcon);
                } else {
                    Log.d(TAG, "failed to get resource id of com.android.internal.R.id.icon");
                    largeIcon.recycle();
                }
            }
        }


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Replaces any notification already showing under NOTIFICATION_ID.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Big-picture style needs API 16 (JELLY_BEAN) or later; on older platforms, or without an
     * image URL, the builder is left unchanged. Any exception while loading is logged so the
     * notification still shows.
     */
    private static void handleBigPictureStyle(Context context, Bundle bundle, NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String bigPictureUri = bundle.getString(MSG_KEY_PUSH_IMAGE_URL);
            if (!TextUtils.isEmpty(bigPictureUri)) {
                Uri uri = Uri.parse(bigPictureUri);

                if (uri != null) {
                    try {
                        Bitmap bitmap = createBitmapFromUri(context, uri);

                        if (bitmap != null) {
                            String body = bundle.getString(MSG_KEY_BODY);
                            CharSequence contentTitle = getContentTitle(context, bundle);
                            builder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(bitmap)
                                    .setBigContentTitle(contentTitle)
                                    .setSummaryText(body));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to set BigPictureStyle", e);
                    }
                }
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes pixels,
     * downsampling when wider than the push__big_picture_width dimension. Returns null when the
     * scheme is unsupported or the download fails.
     */
    private static Bitmap createBitmapFromUri(Context context, Uri uri) throws IOException {
        Bitmap b = null;
        InputStream in = null;
        try {
            in = getInputStream(context, uri);
            if (in != null) {
                // Decode image size
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                // The bounds pass consumes the stream, so a fresh one is opened for the real
                // decode; for HTTP the second open reads the file cached by the first.
                in.close();

                in = getInputStream(context, uri);
                if (in == null)
                    return null;

                float maxWidth = context.getResources().getDimension(R.dimen.push__big_picture_width);
                if (options.outWidth > maxWidth) {
                    BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                    // Example: outWidth 1200 and maxWidth 400 give 1200 / 400 = 3.0, rounded to
                    // sample size 3, so about every third pixel in each direction is kept.
                    sampleOptions.inSampleSize = Math.round(options.outWidth / maxWidth);
                    b = BitmapFactory.decodeStream(in, null, sampleOptions);
                } else {
                    b = BitmapFactory.decodeStream(in);
                }
            }
        } finally {
            // Closes whichever stream is open, including the second one when decoding throws.
            if (in != null)
                in.close();
        }

        return b;
    }

    /**
     * Picks the source by URI scheme, case-insensitive; any other scheme (file, data, none) yields
     * null, which callers treat as no image.
     */
    private static InputStream getInputStream(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("android.resource".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme)) {
            return context.getContentResolver().openInputStream(uri);
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return getCachedRemoteInputStream(context, uri);
        } else {
            return null;
        }
    }

    /**
     * Stores a remote image as a file named after the SHA-1 of the URL and opens that file; later
     * calls for the same URL within the cache lifetime skip the network.
     */
    private static InputStream getCachedRemoteInputStream(Context context, Uri uri) throws IOException {
        // Sweeps expired entries first, so a file older than an hour is re-downloaded rather than
        // served.
        cleanCache(context);

        URL url = new URL(uri.toString());
        String cacheName = IMAGE_CACHE_PREFIX;
        try {
            // If the digest cannot be computed, the name falls back to the bare prefix.
            cacheName += getUriDigest(uri);
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        File cache = new File(context.getCacheDir(), cacheName);
        if (!cache.exists()) {
            // Redirect following is a process-wide static setting; the old value is saved here and
            // restored in finally so other connections are not affected.
            boolean current = HttpURLConnection.getFollowRedirects();
            InputStream is = null;
            OutputStream os = null;
            try {
                HttpURLConnection.setFollowRedirects(true);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(true);

                is = new BufferedInputStream(conn.getInputStream());
                // Only HTTP 200 writes the cache file; any other code returns null and leaves no
                // file, so the next call retries the download.
                int resultCode = conn.getResponseCode();
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    os = new BufferedOutputStream(new FileOutputStream(cache));
                    byte[] buf = new byte[1024];
                    int count;
                    while ((count = is.read(buf, 0, buf.length)) != -1) {
                        os.write(buf, 0, count);
                    }
                } else {
                    return null;
                }
            } finally {
                HttpURLConnection.setFollowRedirects(current);

                if (is != null)
                    is.close();

                if (os != null)
                    os.close();
            }
        }

        return new FileInputStream(cache);
    }

    /**
     * Hashes the URL's UTF-8 bytes with SHA-1, giving 20 bytes and so a 40-character hex string
     * for the cache file name.
     */
    private static String getUriDigest(Uri uri) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] bytes = uri.toString().getBytes("UTF-8");
        md.update(bytes, 0, bytes.length);
        return toHexString(md.digest());
    }

    private static String toHexString(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            // High nibble then low nibble; the & 0xf masks off sign bits, so byte 0xA5 (-91)
            // yields "A5".
            sb.append(HEX_DIGITS.charAt((b >>> 4) & 0xf)).append(HEX_DIGITS.charAt(b & 0xf));
        }
        return sb.toString();
    }

    /**
     * Deletes cache files that carry the image prefix and were last modified more than an hour
     * before now; other files in the cache directory are kept.
     */
    private static void cleanCache(Context context) {
        File cacheDir = context.getCacheDir();
        final long expireTime = System.currentTimeMillis() - IMAGE_CACHE_LIFETIME_IN_MS;
        File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith(IMAGE_CACHE_PREFIX) && pathname.lastModified() < expireTime;
            }
        });
        // listFiles returns null when the directory cannot be read, in which case nothing is
        // deleted.
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Starts PushDialogActivity with the message fields as extras and, when available, the intent
     * to launch on click (link or main activity, same choice as the notification).
     */
    public static void showDialog(Context context, Bundle bundle) {
        String linkUrl = bundle.getString(MSG_KEY_LINK_URL);
        String message = bundle.getString(MSG_KEY_BODY);
        CharSequence contentTitle = getContentTitle(context, bundle);
        String messageId = bundle.getString(MSG_KEY_MESSAGE_ID);
        // Only the exact string "true" enables the block button; any other value or a missing key
        // gives false.
        boolean showBlockButton = "true".equals(bundle.getString(MSG_KEY_SHOW_BLOCK_BUTTON));

        Intent onClickIntent = null;

        if (!TextUtils.isEmpty(linkUrl)) {
            onClickIntent = new Intent(Intent.ACTION_VIEW);
            onClickIntent.setData(Uri.parse(linkUrl));
        } else {
            ComponentName componentName = PushUtil.findMainActivityComponent(context);
            if (componentName != null) {
                onClickIntent = new Intent();
                onClickIntent.setComponent(componentName);
            }
        }

        Intent dialogIntent = new Intent(context, PushDialogActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; MULTIPLE_TASK
        // lets each dialog open in its own task.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        dialogIntent.putExtra(PushDialogActivity.EXTRA_KEY_TITLE, contentTitle == null ? null : contentTitle.toString());
        dialogIntent.putExtra(PushDialogActivity.EXTRA_KEY_BODY, message);
        dialogIntent.putExtra(PushDialogActivity.EXTRA_MESSAGE_ID, messageId);
        dialogIntent.putExtra(PushDialogActivity.EXTRA_SHOW_BLOCK_BUTTON, showBlockButton);
        if (onClickIntent != null) {
            dialogIntent.putExtra(PushDialogActivity.EXTRA_KEY_ONCLICK_INTENT, onClickIntent);
        }
        Log.d(TAG, "starting DialogActivity:" + dialogIntent);
        context.startActivity(dialogIntent);
    }

    /**
     * The bundle is not read; only the main activity found for the package is launched. A missing
     * component or launch failure is logged, not thrown.
     */
    public static void showMainActivity(Context context, Bundle bundle) {
        ComponentName componentName = PushUtil.findMainActivityComponent(context);
        if (componentName != null) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            Log.d(TAG, "start main activity:" + intent);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "failed to start activity:" + intent);
            }
        } else {
            Log.w(TAG, "Main activity was not found.");
        }
    }

    /**
     * Flag "1" selects the application's label; anything else uses the message title, which is
     * null when the key is absent.
     */
    public static CharSequence getContentTitle(Context context, Bundle data) {
        boolean displayAppName = "1".equals(data.getString(MSG_KEY_DISPLAY_APP_NAME_FLAG));
        return displayAppName ? context.getText(context.getApplicationInfo().labelRes) : data.getString(MSG_KEY_TITLE);
    }

    /**
     * Flag "1" selects the app's own icon. Otherwise the icon_type value is resolved as a drawable
     * name in the app package, and an unknown or missing name falls back to push__icon_01, so that
     * branch never returns 0.
     */
    public static int getIcon(Context context, Bundle data) {
        int iconId = 0;

        boolean displayAppName = "1".equals(data.getString(MSG_KEY_DISPLAY_APP_NAME_FLAG));
        if (displayAppName) {
            iconId = context.getApplicationInfo().icon;
        } else {
            String iconType = data.containsKey(MSG_KEY_ICON_TYPE) ? data.getString(MSG_KEY_ICON_TYPE) : null;
            if (iconType != null) {
                iconId = getDrawableId(context, iconType);
            }
            if (iconId == 0) {
                iconId = R.drawable.push__icon_01;
            }
        }

        return iconId;
    }

    public static String getString(Context context, String key) {
        int stringId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, which maps to null here.
        return stringId > 0 ? context.getString(stringId) : null;
    }

    public static int getDrawableId(Context context, String icon) {
        return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }

    /**
     * Plays the bundle's audio data when present, otherwise the default notification sound.
     * Embedded audio is written to a temporary .mp3 in the files directory so the ringtone can be
     * built from a file URI; the file is deleted in finally.
     */
    public static void playSound(Context context, Bundle bundle) {
        File tmpFile = null;
        OutputStream os = null;
        try {
            try {
                byte[] audioData = decodeBinary(bundle, MSG_KEY_AUDIO_DATA);
                Uri uri;
                if (audioData != null && audioData.length > 0) {
                    tmpFile = File.createTempFile("ringtone", ".mp3", context.getFilesDir());
                    Log.d(TAG, "tmpFile:" + tmpFile);
                    // openFileOutput resolves the name inside getFilesDir(), which is where
                    // createTempFile made the file, so this writes to that same file.
                    os = context.openFileOutput(tmpFile.getName(), Context.MODE_PRIVATE);
                    os.write(audioData);
                    os.close();
                    // Cleared after a successful close so finally does not close the stream a
                    // second time.
                    os = null;
                    uri = Uri.fromFile(tmpFile);
                } else {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
                Log.d(TAG, "ringtone uri:" + uri);

                System.gc();
                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                if (ringtone != null) {
                    Log.d(TAG, "playing ringtone");
                    ringtone.play();
                } else {
                    Log.d(TAG, "failed to get ringtone." + "Uri:" + uri);
                }
            } finally {
                if (os != null)
                    os.close();

                if (tmpFile != null)
                    tmpFile.delete();
            }
        } catch (IOException e) {
            // IOExceptions from creating, writing, closing or cleanup are logged here and the
            // method returns without sound.
            Log.e(TAG, "Failed to save audio_data", e);
        }
    }

    /**
     * Pattern is a comma-separated list of millisecond durations, e.g. "0,500,200,500" becomes [0,
     * 500, 200, 500]. Any unparsable element discards the whole pattern in favour of the default.
     */
    public static void vibrate(Context context, Bundle bundle) {
        long[] vibratePattern = null;
        String vibratePatternString = bundle.getString(MSG_KEY_VIBRATE_PATTERN);
        if (vibratePatternString != null) {
            try {
                String[] sa = vibratePatternString.split(",");
                long[] la = new long[sa.length];
                for (int i = 0; i < sa.length; i++) {
                    la[i] = Long.parseLong(sa[i]);
                }
                vibratePattern = la;
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to parse vibrate_pattern", e);
            }
        }

        if (vibratePattern == null) {
            Log.d(TAG, "set default vibrate pattern");
            // Default: wait 1 s, vibrate 1 s, wait 1 s, vibrate 1 s.
            vibratePattern = new long[]{1000, 1000, 1000, 1000};
        }

        // -1 plays the pattern once; a valid index repeats from that position. A missing or
        // unparsable value keeps -1.
        int repeat = -1;
        if (bundle.getString(MSG_KEY_VIBRATE_REPEAT) != null) {
            try {
                repeat = Integer.parseInt(bundle.getString(MSG_KEY_VIBRATE_REPEAT));
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to parse vibrate_repeat", e);
            }
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibratePattern, repeat);
    }

    /**
     * Accepts either raw bytes or a Base64 string under the key; malformed Base64, any other value
     * type, or a missing key gives null.
     */
    public static byte[] decodeBinary(Bundle bundle, String key) {
        Object obj = bundle.get(key);
        if (obj != null) {
            if (obj instanceof byte[]) {
                return (byte[]) obj;
            } else if (obj instanceof String) {
                try {
                    return Base64.decode((String) obj, Base64.DEFAULT);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Failed to decode base64 string", e);
                }
            }
        }
        return null;
    }
}
