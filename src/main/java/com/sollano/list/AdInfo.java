/*
 * Holds one native ad's landing URL, title and icon URL. parse builds it from the ad content JSON,
 * and copyFrom lets a list row keep an ad that was loaded through a reused view.
 */
package com.sollano.list;

import android.text.TextUtils;

import com.media.core.json.DefaultJsonWrapperFactory;
import com.media.core.json.JsonObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {
    String landingUrl;
    String title;
    String iconUrl;

    void copyFrom(AdInfo other) {
        this.landingUrl = other.landingUrl;
        this.title = other.title;
        this.iconUrl = other.iconUrl;
    }

    static AdInfo parse(String content) {
        JsonObjectWrapper json;
        try {
            json = new JsonObjectWrapper(new JSONObject(content), new DefaultJsonWrapperFactory());
        } catch (JSONException e) {
            return null;
        }
        AdInfo ad = new AdInfo();
        ad.title = json.getString("title");
        ad.iconUrl = json.getChildObject("icon").getString("url");
        ad.landingUrl = json.getString("landing_url");
        // An ad is rejected without a landing URL, or when title and icon URL are both empty. For
        // example, a landing URL with only an icon still passes.
        if (TextUtils.isEmpty(ad.landingUrl) || (TextUtils.isEmpty(ad.title) && TextUtils.isEmpty(ad.iconUrl))) {
            return null;
        }
        return ad;
    }
}
