/*
 * Resolves a video page on a dailymotion.com subdomain to a direct MP4 URL. resolve does the work
 * on the calling thread, and resolveAsync hands the same work to AsyncTaskRunner with a cancel
 * signal; each builds a fresh DailymotionSession. The session downloads the embed page and reads
 * the player configuration from a playerV5 create call, or else from a var info line. It then
 * collects MP4 URLs by quality label and picks the first preferred label that is present.
 */
package com.b.a.video;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.media.core.json.DefaultJsonWrapperFactory;
import com.media.core.json.JsonArrayWrapper;
import com.media.core.json.JsonObjectWrapper;
import com.mirezo.core.video.task.AsyncTaskRunner;
import com.mirezo.core.video.task.AsyncTaskRunner.CancelSignal;
import com.mirezo.core.video.task.AsyncTaskRunner.TaskBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class DailymotionHandler implements MediaRegistry.MediaResolver, MediaRegistry.DeprecatedResolver, IdExtractor {
	/**
	 * Pairs a quality label with its direct URL; every available one is listed in the result
	 * extras.
	 */
	public static class VideoFormat {
		public final String name;
		public final String url;
		private VideoFormat(String name, String url) {
			this.name = name;
			this.url = url;
		}
		
		private Bundle toBundle() {
			Bundle b = new Bundle();
			b.putString("format", name);
			b.putString("formats", url);
			return b;
		}
	}

	public static String handlerName = "DailymotionHandler";
	
	/**
	 * Key used by MediaRegistry.findResolverByName.
	 */
	@Override
	public String getName() {
		return "dailymotion";
	}
	
	/**
	 * A path of /video/x7abc passes; a path without /video/ fails even on a matching host.
	 */
	@Override
	public boolean canHandle(Uri uri) {
		boolean result = false;
		
		String scheme = uri.getScheme();
		if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
			String host = uri.getHost();
			if (host != null) {
				// The leading dot accepts subdomains of dailymotion.com but rejects the bare
				// dailymotion.com host.
				if (host.endsWith(".dailymotion.com")) {
					String videoId = extractVideoId(uri);
					result = videoId != null;
				}
			}
		}
		
		return result;
	}
	
	@Override
	public String extractId(Uri uri) {
		return extractVideoId(uri);
	}

	/**
	 * Group 1 is everything after /video/, so /video/x7abc/extra gives x7abc/extra; /video/ alone
	 * fails because .+ needs at least one character.
	 */
	private static final Pattern pathPattern = Pattern.compile("^/video/(.+)");
	/**
	 * Captures the second dmp.create argument up to the first });, and without DOTALL the whole
	 * call must sit on one line.
	 */
	private static final Pattern playerPattern = Pattern.compile("playerV5\\s*=\\s*dmp\\.create\\([^,]+?,\\s*(\\{.+?\\})\\);");
	/**
	 * MULTILINE lets $ match at line ends, so the object must close with }, at the end of a line.
	 */
	private static final Pattern varInfoPattern = Pattern.compile("var info = (\\{.*?\\}),$", Pattern.MULTILINE);
	
	private static class QualityLabel {
		public final String key;
		public final String label;
		QualityLabel(String key, String label) { this.key = key; this.label = label; }
	}
	
	/**
	 * Read in this order from a var info object; the labels match qualityMap, so one preference
	 * list serves both page layouts.
	 */
	private static List<QualityLabel> qualityFormats = Arrays.asList(
			new QualityLabel("stream_h264_ld_url", "ld"),
			new QualityLabel("stream_h264_url", "standard"),
			new QualityLabel("stream_h264_hq_url", "hq"),
			new QualityLabel("stream_h264_hd_url", "hd"),
			new QualityLabel("stream_h264_hd1080_url", "hd1080"));
	
	/**
	 * Keys of metadata.qualities mapped to labels; parseMetadata uses any other key as its own
	 * label.
	 */
	private static Map<String, QualityLabel> qualityMap;
	static {
		qualityMap = new HashMap<String, QualityLabel>();
		for (QualityLabel ql : Arrays.asList(
				new QualityLabel("240", "ld"), 
				new QualityLabel("380", "standard"),
				new QualityLabel("480", "hq"),
				new QualityLabel("720", "hd"),
				new QualityLabel("1080", "hd1080"))) {
			qualityMap.put(ql.key, ql);
		}
	}
	
	/**
	 * Returns null when the path is null or does not match; canHandle and resolveVideo reject the
	 * URI on that null.
	 */
	private String extractVideoId(Uri uri) {
		String videoId = null;

		String path = uri.getPath();
		if (path != null) {
			Matcher matcher = pathPattern.matcher(path);
			if (matcher.find()) {
				videoId = matcher.group(1);
			}
		}
		
		return videoId;
	}

	/**
	 * Accepts dailymotion_pref_fmts as a string array or as a comma-separated string, so hd,hq
	 * becomes [hd, hq]; absent or empty leaves formats null, which means defaultFormats. A null
	 * bundle counts as empty.
	 */
	@Override
	public RequestOptions createOptions(Bundle settings) {
		if (settings == null) {
			settings = new Bundle();
		}
		
		DailymotionOptions options = new DailymotionOptions();

		String[] formats = settings.getStringArray("dailymotion_pref_fmts");
		if (formats == null) {
			String formatsString = settings.getString("dailymotion_pref_fmts");
			if (formatsString != null) {
				formats = TextUtils.split(formatsString, ",");
			}
		}
		if (formats != null && formats.length > 0) {
			options.formats = formats;
		}
		
		return options;
	}
	
	/**
	 * Tries standard, then ld, then hq, so hd and hd1080 are never picked by default.
	 */
	private static String[] defaultFormats = {"standard", "ld", "hq"};
	
	/**
	 * resolveVideo stores videoId and formats before parsing starts; pickFile reads both.
	 */
	private class DailymotionSession {
		private DailymotionHandler owner;
		private String videoId;
		private CancelSignal task;
		private String[] formats;

		private DailymotionSession(DailymotionHandler owner) {
			this.owner = owner;
		}
		
		void setTask(CancelSignal task) {
			this.task = task;
		}
		
		/**
		 * Always false without a signal, as in the blocking resolve.
		 */
		private boolean isCancelled() {
			return this.task == null ? false : this.task.isCancelled();
		}

		/**
		 * Uses plain http; appendPath encodes the id as a single path segment.
		 */
		private Uri buildEmbedUri(String videoId) {
			return Uri.parse("http://www.dailymotion.com/embed/video/").buildUpon().appendPath(videoId).build();
		}
		
		/**
		 * Returns null when cancelled during the download, otherwise a success or error result;
		 * null options mean defaults.
		 */
		private ResolveResult resolveVideo(Uri uri, DailymotionOptions options) {
			ResolveResult result = null;
			
			if (options == null) {
				options = new DailymotionOptions();
			}
			
			String videoId = owner.extractVideoId(uri);
			if (videoId == null) {
				result = fail(2, "missing videoId");
			} else {
				this.videoId = videoId;
				this.formats = options.formats;
				
				uri = buildEmbedUri(videoId);
				HttpHelper.Options gb = new HttpHelper.Options(HttpHelper.defaultOptions());
				gb.userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/534.16 (KHTML, like Gecko) Chrome/10.0.648.151 Safari/534.16";
				HttpGet get = HttpHelper.newGet(uri, gb);
				get.addHeader("Cookie", "family_filter=off");
				get.addHeader("Cookie", "ff=off");
	
				String input = HttpHelper.fetchString(get);
				// Cancellation is checked only after the blocking fetch, and a cancelled session
				// skips parsing.
				if (!isCancelled()) {
					// Tries the playerV5 form first and the var info form second; if neither
					// matches, the result is error 1.
					Matcher matcher = playerPattern.matcher(input);
					if (matcher.find()) {
						input = matcher.group(1);
						result = parsePlayerJson(input);
					} else {
						matcher = varInfoPattern.matcher(input);
						if (matcher.find()) {
							input = matcher.group(1);
							result = parseVarInfo(input);
						} else {
							result = fail(1, "var-info not found");
						}
					}
				}
			}
			
			return result;
		}

		/**
		 * A null capture becomes an empty string, which JSONObject rejects, giving the same error
		 * 1 as malformed JSON.
		 */
		private ResolveResult parsePlayerJson(String input) {
			ResolveResult result;
			
			try {
				if (TextUtils.isEmpty(input)) input = "";
				JSONObject json = new JSONObject(input);
				result = parseMetadata(json);
			} catch (JSONException e) {
				result = fail(1, "unable to parse/traverse the playerV5");
			}

			return result;
		}

		/**
		 * Keeps only non-empty mp4 URLs, so key 720 is stored under hd. If a label gets several
		 * URLs, the last put wins.
		 */
		private ResolveResult parseMetadata(JSONObject input) {
			DefaultJsonWrapperFactory wf = new DefaultJsonWrapperFactory();
			JsonObjectWrapper metadata = wf.wrapObject(input).getChildObject("metadata");
			String title = metadata.getString("title");
			
			Map<String, VideoFormat> availableFiles = new HashMap<String, VideoFormat>();
			
			JsonObjectWrapper qualities = metadata.getChildObject("qualities");
			Iterator<String> it = qualities.getObject().keys();
			while (it.hasNext()) {
				String key = it.next();
				JsonArrayWrapper variants = qualities.getChildArray(key);
				int n = variants.length();
				for (int i = 0; i < n; i++) {
					JsonObjectWrapper variant = variants.getObjectAt(i);
					String url = variant.getString("url");
					String contentType = variant.getString("type");
					if (!TextUtils.isEmpty(url) && "video/mp4".equals(contentType)) {
						QualityLabel quality = qualityMap.get(key);
						String label = quality != null ? quality.label : null;
						if (label == null) label = key;
						availableFiles.put(label, new VideoFormat(label, url));
					}
				}
			}
			
			return pickFile(availableFiles, title);
		}
		
		private ResolveResult parseVarInfo(String input) {
			ResolveResult result;
			
			try {
				if (TextUtils.isEmpty(input)) input = "";
				JSONObject json = new JSONObject(input);
				result = parseVarInfoObject(json);
			} catch (JSONException e) {
				result = fail(1, "unable to parse/traverse the var-info");
			}

			return result;
		}

		private String[] getFormats() {
			return formats != null ? formats : defaultFormats;
		}
		
		/**
		 * For example, stream_h264_hd_url is stored under hd when non-empty.
		 */
		private ResolveResult parseVarInfoObject(JSONObject input) {
			DefaultJsonWrapperFactory wf = new DefaultJsonWrapperFactory();
			JsonObjectWrapper info = wf.wrapObject(input);
			
			Map<String, VideoFormat> availableFiles = new HashMap<String, VideoFormat>();
			for (QualityLabel ql : qualityFormats) {
				String url = info.getString(ql.key);
				if (!TextUtils.isEmpty(url)) {
					availableFiles.put(ql.label, new VideoFormat(ql.label, url));
				}
			}
			
			String title = info.getString("title");
			return pickFile(availableFiles, title);
		}
		
		/**
		 * The first preference found in availableFiles wins: with the defaults and only hq and hd
		 * present, hq is picked, and no overlap is error 1. The file name is the title plus .mp4
		 * (null without a title), and the display name is the video id plus .mp4.
		 */
		private ResolveResult pickFile(Map<String, VideoFormat> availableFiles, String title) {
			ResolveResult result;
			
			String[] requestedFormats = getFormats();
			VideoFormat format = null;
			for (String requested : requestedFormats) {
				format = availableFiles.get(requested);
				if (format != null) break;
			}
			
			if (format == null) {
				result = fail(1, "unable to find the file url");
			} else {
				String url = format.url;
				String formatName = format.name;
				String fileName = null;
				if (!TextUtils.isEmpty(title)) {
					fileName = title + ".mp4";
				}
				
				Bundle extras = new Bundle();
				extras.putString("dailymotion.format", formatName);
				
				// The list follows HashMap iteration order, not quality order.
				ArrayList<Bundle> bl = new ArrayList<Bundle>(availableFiles.size());
				for (VideoFormat f : availableFiles.values()) {
					bl.add(f.toBundle());
				}
				extras.putParcelableArrayList("dailymotion.availableFormats", bl);
				
				result = ResolveResult.create(owner, Uri.parse(url), fileName, videoId + ".mp4", extras);
			}
			
			return result;
		}

		/**
		 * Code 2 marks a missing id; code 1 marks every extraction failure.
		 */
		private ResolveResult fail(final int code, final String message) {
			Log.i(handlerName, String.format("find failed: %d %s", Integer.valueOf(code), message));
			
			return ResolveResult.error(owner, code, message);
		}
	}
	
	/**
	 * Options must be null or come from createOptions, because of the DailymotionOptions cast.
	 */
	@Override
	public ResolveResult resolve(Uri uri, RequestOptions options) {
		return new DailymotionSession(this).resolveVideo(uri, (DailymotionOptions)options);
	}
	
	/**
	 * The runner's cancel signal is attached to the session inside the task body, before
	 * resolving.
	 */
	@Override
	public PlaybackControl resolveAsync(final Uri uri, final RequestOptions options, final ResultCallback callback) {
		final DailymotionSession session = new DailymotionSession(this);
		TaskBody taskBody = new TaskBody() {
			@Override
			public ResolveResult load(CancelSignal signal) {
				session.setTask(signal);
				return session.resolveVideo(uri, (DailymotionOptions)options);
			}
		};
		
		return AsyncTaskRunner.newTask(taskBody, callback);
	}
	
	/**
	 * Null formats means defaultFormats.
	 */
	private static class DailymotionOptions implements RequestOptions {
		public String[] formats;
	}
}
