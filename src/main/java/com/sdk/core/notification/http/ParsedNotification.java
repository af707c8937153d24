/*
 * Turns a fetched JSON spec into a NotificationItem, and also stands for a failure through a
 * status code, where 0 means success. Texts are JSON objects keyed by locale names; the getters
 * try locale candidates from most to least specific, ending at en, and return the first non-empty
 * entry for the locale the client set after parsing.
 */
package com.sdk.core.notification.http;

import android.net.Uri;
import android.text.TextUtils;

import com.sdk.core.notification.NotificationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ParsedNotification implements NotificationItem {

	private Uri uri;

	private JSONObject message;

	private JSONObject okButton;

	private long sequence;

	private Locale locale;

	private int status;

	/**
	 * Valid only when the spec's package equals the requested one, sequence is non-negative, uri
	 * is non-empty and message is an object; otherwise status becomes 3, and fields may be partly
	 * filled.
	 */
	ParsedNotification(JSONObject spec, ClientSettings settings) {
		boolean valid = settings.packageName
				.equals(spec.optString("package", null));

		if (valid) {
			sequence = spec.optLong("sequence", -1);
			String uriValue = spec.optString("uri", null);
			uri = !TextUtils.isEmpty(uriValue) ? Uri.parse(uriValue) : null;
			message = spec.optJSONObject("message");
			okButton = spec.optJSONObject("okButton");

			valid = sequence >= 0 && uri != null && message != null;
		}

		// status 3: the spec is invalid
		if (!valid)
			status = 3;
	}

	ParsedNotification(int status) {
		this.status = status;
	}

	public boolean isError() {
		return status != 0;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public long getSequence() {
		return sequence;
	}

	@Override
	public Uri getUri() {
		return uri;
	}

	@Override
	public String getMessage() {
		return localizedMessage(locale);
	}

	@Override
	public String getOkButton() {
		String result = localizedOkButton(locale);
		return TextUtils.isEmpty(result) ? null : result;
	}

	@Override
	public String getCancelButton() {
		return localizedCancelButton(locale);
	}

	/**
	 * Example: fr_CA gives fr_CA, fr, en; en_US gives en_US, en; a variant is used only together
	 * with a country.
	 */
	private List<String> localeCandidates(Locale locale) {
		if (locale == null)
			locale = Locale.getDefault();

		String lang = locale.getLanguage();
		String country = locale.getCountry();
		String variant = locale.getVariant();

		List<String> candidates = new ArrayList<String>();

		if (!TextUtils.isEmpty(variant) && !TextUtils.isEmpty(country))
			candidates.add(lang + "_" + country + "_" + variant);

		if (!TextUtils.isEmpty(country))
			candidates.add(lang + "_" + country);

		// en is skipped here because it is always appended last, which avoids trying it twice.
		if (!lang.equals("en"))
			candidates.add(lang);

		candidates.add("en");
		return candidates;
	}

	public String localizedMessage(Locale locale) {
		String result = null;
		for (String key : localeCandidates(locale)) {
			result = messageFor(key);
			if (!TextUtils.isEmpty(result))
				return result;
		}

		return null;
	}

	/**
	 * optString returns an empty string for a missing key, which callers treat as not found;
	 * message is only set on items parsed from a spec.
	 */
	private String messageFor(String key) {
		return message.optString(key);
	}

	void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String localizedOkButton(Locale locale) {
		String result = null;
		for (String key : localeCandidates(locale)) {
			result = okButtonFor(key);
			if (!TextUtils.isEmpty(result))
				return result;
		}

		return null;
	}

	private String okButtonFor(String key) {
		// the okButton entry is optional in the spec
		return okButton == null ? null : okButton.optString(key);
	}

	/**
	 * Always null, so the presenter falls back to a resource or default label.
	 */
	public String localizedCancelButton(Locale locale) {
		return null;
	}
}
