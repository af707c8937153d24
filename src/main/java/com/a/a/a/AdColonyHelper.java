/*
 * Wraps the AdColony SDK for one app: it checks once whether the SDK classes exist, configures the
 * SDK a single time from app resources (app id, a zone map and an options string), then shows
 * rewarded ads and reports how each attempt ended. All state is static and shared: the cached
 * availability answer, the lazily loaded zone map and the configured flag. configure must finish
 * before getZoneId or showRewardedAd do anything, and the listener passed to it receives the
 * amounts the SDK grants. onPause and onResume forward the activity lifecycle to the SDK when its
 * classes are present.
 */
package com.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.app.ui.res.AppResources;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdColonyHelper {
    /**
     * Loaded by the first getZoneMap call and kept; later calls reuse it whatever context they
     * pass.
     */
    private static Map<String, String> zoneMap;

    public interface AmountListener {
        void onReward(int amount);
    }

    /**
     * Null until isAvailable first runs, then holds its cached answer.
     */
    private static Boolean available;

    public static boolean isAvailable() {
        // The class lock makes the check and the caching happen together; a ClassNotFoundException
        // leaves the value false, and that answer is kept for every later call.
        synchronized (AdColonyHelper.class) {
            if (available == null) {
                available = false;
                try {
                    available = Class.forName("com.jirbo.adcolony.AdColony") != null;
                } catch (ClassNotFoundException e) {
                }
            }
            return available;
        }
    }

    /**
     * Set only when configure reaches its end, so any early return leaves it false and a later
     * configure call tries again.
     */
    private static boolean configured;

    public static void configure(final Activity activity, final AdColonyHelper.AmountListener listener) {
        // Checked before the availability test, so a missing listener with rewards enabled throws
        // even when the SDK is absent.
        if (listener == null && isRewardEnabled(activity)) {
            throw new IllegalArgumentException("rewardListener is null");
        }
        if (!isAvailable()) {
            return;
        }
        if (configured) {
            return;
        }
        String appId = activity.getString(AppResources.StringIds.adcolony_app_id);
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        Map<String, String> zones = getZoneMap(activity);
        // The ids keep resource order because parseZoneMap fills a LinkedHashMap.
        String[] zoneIds = zones.values()
                                .toArray(new String[0]);
        if (zoneIds.length == 0) {
            return;
        }

        // The zone map is handed on before the SDK itself is configured.
        registerZoneMap(zones);

        AdColony.configure(activity, buildOptions(activity), appId, zoneIds);

        if (isRewardEnabled(activity)) {
            AdColony.addV4VCListener(new AdColonyV4VCListener() {
                @Override public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
                    if (reward.success()) {
                        // Only successful rewards reach the listener; it cannot be null here
                        // because the first check throws when rewards are enabled without one.
                        listener.onReward(reward.amount());
                    }
                }
            });
        }
        configured = true;
    }

    // Hands the zone map to the MoPub AdColony adapter when it is on the classpath.
    private static void registerZoneMap(Map<String, String> zones) {
        try {
            // A missing class is ignored silently; any other reflection failure, such as a missing
            // method, is logged as a warning and configuration continues.
            Class<?> clazz = Class.forName("com.mopub.mobileads.AdColonyZoneIdMap");
            Method getInstance = clazz.getMethod("getInstance");
            Method putAll = clazz.getMethod("putAll", Map.class);
            putAll.invoke(getInstance.invoke(null), zones);
        } catch (ClassNotFoundException e) {
        } catch (Exception e) {
            Log.w("AdColonyUtil", e);
        }
    }

    private static boolean isRewardEnabled(Context context) {
        return context.getResources()
                      .getBoolean(AppResources.BoolIds.adcolony_reward_enabled);
    }

    /**
     * Returns null when the package lookup fails, and buildOptions then writes the text "null" as
     * the version.
     */
    private static String getAppVersion(Context context) {
        String version;
        try {
            version = context.getPackageManager()
                             .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            version = null;
        }
        return version;
    }

    /**
     * Builds comma-separated options; for example version 1.2, a store string of "market" and
     * skippable true give "version:1.2,store:market,skippable", and with skippable false the last
     * part is dropped.
     */
    public static String buildOptions(Context context) {
        String version = getAppVersion(context);
        StringBuilder sb = new StringBuilder();
        sb.append("version:")
          .append(version)
          .append(",");

        sb.append("store:")
          .append(context.getString(AppResources.StringIds.adcolony_option_store));
        if (context.getResources()
                   .getBoolean(AppResources.BoolIds.adcolony_option_skippable)) {
            sb.append(",")
              .append("skippable");
        }
        return sb.toString();
    }

    /**
     * Returns null until configure has finished, even when the zone resources are set.
     */
    public static String getZoneId(Context context, String position) {
        return !configured ? null : getZoneMap(context).get(position);
    }

    /**
     * First tries the entry under the empty key, which is where a lone adcolony_zone_id lands;
     * failing that, uses the only zone when exactly one exists, otherwise null, which
     * showAdForZone turns into an ad built without a zone id.
     */
    private static String getDefaultZoneId(Context context) {
        String id = getZoneId(context, "");
        if (TextUtils.isEmpty(id)) {
            Map<String, String> map = getZoneMap(context);
            if (map.size() == 1) {
                id = map.entrySet()
                        .iterator()
                        .next()
                        .getValue();
            } else {
                id = null;
            }
        }
        return id;
    }

    public static Map<String, String> getZoneMap(Context context) {
        return zoneMap != null ? zoneMap : (zoneMap = loadZoneMap(context));
    }

    /**
     * The string array wins; only when it is empty is the single zone id resource read. When
     * neither is set the result is an immutable empty map, so configure stops at its zero-zone
     * check.
     */
    private static Map<String, String> loadZoneMap(Context context) {
        String[] array = context.getResources()
                                .getStringArray(AppResources.ArrayIds.adcolony_zone_ids);
        if (array.length > 0) {
            return parseZoneMap(array);
        }
        String zoneId = context.getString(AppResources.StringIds.adcolony_zone_id);
        return TextUtils.isEmpty(zoneId) ? Collections.<String, String> emptyMap()
                                         : parseZoneMap(new String[] { ":" + zoneId });
    }

    /**
     * Each entry is "position:zoneId"; an entry with no colon maps to itself. Example:
     * {"reward:z1", "z2"} gives reward to z1 and z2 to z2. A repeated position keeps the later
     * zone id at the earlier position in the order.
     */
    private static Map<String, String> parseZoneMap(String[] zoneStrings) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String config : zoneStrings) {
            String[] parts = splitZone(config);
            if (parts == null) {
                map.put(config, config);
            } else {
                map.put(parts[0], parts[1]);
            }
        }
        return map;
    }

    private static String[] splitZone(String zoneConfig) {
        int index = zoneConfig.indexOf(':');
        // Only the first colon splits, so "a:b:c" yields "a" and "b:c".
        return index == -1 ? null : new String[] { zoneConfig.substring(0, index), zoneConfig.substring(index + 1) };
    }

    public static void onPause(Activity activity) {
        // Both lifecycle hooks only check that the SDK classes exist, not whether configure has
        // run.
        if (!isAvailable()) {
            return;
        }
        AdColony.pause();
    }

    public static void onResume(Activity activity) {
        if (!isAvailable()) {
            return;
        }
        AdColony.resume(activity);
    }

    public interface RewardCallback {
        void onAdStarted();

        void onResult(RewardResult result);
    }

    public enum RewardResult {
        Unknown, Shown, NoFill, Skipped;
    }

    public static void showRewardedAd(Activity activity, RewardCallback callback) {
        // Returns without ever calling back when configure has not finished; the zone is looked up
        // under the "reward" position first, then the default zone.
        if (!configured) {
            return;
        }

        String zoneId = getZoneId(activity, "reward");
        if (TextUtils.isEmpty(zoneId)) {
            zoneId = getDefaultZoneId(activity);
        }
        showAdForZone(activity, zoneId, callback);

    }

    private static void showAdForZone(Activity activity, String zoneId, RewardCallback callback) {
        AdColonyV4VCAd ad = (zoneId == null) ? new AdColonyV4VCAd() : new AdColonyV4VCAd(zoneId);
        showAd(activity, ad, callback);
    }

    private static void showAd(Activity activity, AdColonyV4VCAd ad, final RewardCallback callback) {
        ad.withListener(new AdColonyAdListener() {
            @Override public void onAdColonyAdStarted(AdColonyAd ad) {
                if (callback != null) {
                    callback.onAdStarted();
                }
            }

            @Override public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
                if (callback != null) {
                    // Outcomes are tested in a fixed order, so no-fill wins over the other flags
                    // and skipped wins over shown; a null callback is allowed and simply gets
                    // nothing.
                    if (ad.noFill()) {
                        callback.onResult(RewardResult.NoFill);
                    } else if (ad.skipped()) {
                        callback.onResult(RewardResult.Skipped);
                    } else if (ad.shown()) {
                        callback.onResult(RewardResult.Shown);
                    } else {
                        callback.onResult(RewardResult.Unknown);
                    }
                }
            }
        })
          .show();
    }

    /**
     * Returns its argument unchanged; RewardManager passes reward amounts through it.
     */
    public static int identity(int i) {
        return i;
    }
}
