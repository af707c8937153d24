/*
 * Holds one update-check outcome. The int constructor carries a failure status, and the JSON
 * constructor parses the spec, marking status 3 when the package does not match or a required
 * field is missing. The checker later sets the locale and current version, which getMessage and
 * isUpdateAvailable depend on. Messages come from a JSON object keyed by locale, with a fallback
 * from the most specific key down to "en".
 */
package com.b.a.q.a;

import android.net.Uri;
import android.text.TextUtils;

import com.b.a.q.UpdateInfo;

import java.util.Locale;

import org.json.JSONObject;

class UpdateResult implements UpdateInfo {
    private int currentVersion = -1;
    private int status;
    private Locale locale;
    private String versionName;
    private int versionCode;
    private Uri detailUri;
    private Uri downloadUri;
    private JSONObject message;

    UpdateResult(int status) {
        this.status = status;
    }

    UpdateResult(JSONObject source, CheckParams params) {
        int status = 0;
        // The spec must name the requested package. A missing key yields null, and equals returns
        // false for it.
        boolean complete = params.packageName.equals(source.optString("package", null));
        if (complete) {
            versionName = source.optString("versionName", null);
            versionCode = source.optInt("versionCode", -1);
            String detailUriString = source.optString("detailUri", null);
            detailUri = TextUtils.isEmpty(detailUriString) ? null : Uri.parse(detailUriString);
            String downloadUriString = source.optString("downloadUri", null);
            downloadUri = TextUtils.isEmpty(downloadUriString) ? null : Uri.parse(downloadUriString);
            message =  source.optJSONObject("message");
            // versionName, a versionCode of at least 0, detailUri and the message object are
            // required; downloadUri may be absent.
            complete = versionName != null && versionCode >= 0 && detailUri != null && message != null;
        }

        if (!complete) {
            status = 3;
        }
        this.status = status;
    }

    public boolean isFailure() {
        return status != 0;
    }


    public int getStatus() {
        return status;
    }

    @Override
    public boolean isUpdateAvailable() {
        // currentVersion stays -1 until setCurrentVersion runs. The assert is checked only when
        // assertions are enabled.
        assert currentVersion > 0;
        return isNewerThan(currentVersion);
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public Uri getDetailUri() {
        return detailUri;
    }

    @Override
    public Uri getDownloadUri() {
        return downloadUri;
    }

    @Override
    public String getMessage() {
        return getMessageFor(getLocale());
    }

    Locale getLocale() {
        return locale;
    }

    void setLocale(Locale locale) {
        this.locale = locale;
    }

    void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    private String getMessageField(String key) {
        // optString returns an empty string for a missing key, and that is turned into null so
        // that lookups can fall back.
        String result = message.optString(key);
        return TextUtils.isEmpty(result) ? null : result;
    }

    /**
     * Tries keys from most to least specific. For example, fr_CA tries "fr_CA", then "fr", then
     * "en", and returns null if none is set.
     */
    public String getMessageFor(Locale l) {
        // standard support: locale (en_US) locale.lang (en) and default locale (en)
        String lang = l.getLanguage();
        String country = l.getCountry();
        String variant = l.getVariant();
        String result = null;

        // The variant key is tried only when both the country and the variant are non-empty.
        if (!TextUtils.isEmpty(variant) && !TextUtils.isEmpty(country)) {
            result = getMessageField(lang + "_" + country + "_" + variant);
            if (result != null) {
                return result;
            }
        }
        if (!TextUtils.isEmpty(country)) {
            result = getMessageField(lang + "_" + country);
            if (result != null) {
                return result;
            }
        }
        result = getMessageField(lang);
        if (result == null) {
            result = getMessageField("en");
            if (result == null) {
                result = null;
            }
        }
        return result;
    }

    public boolean isNewerThan(int versionCode) {
        // The comparison is strict: 12 against 12 is not newer.
        return getVersionCode() > versionCode;
    }
}
