/*
 * Turns a media item into a VIEW intent and a coarse label, both based on one MIME type that
 * MimeResolver works out. The type comes from the item's own MIME type if the platform knows it.
 * Otherwise it comes from the URI's file extension, and after that from the item's category. When
 * all three fail, canHandle is false, createIntent returns null and classify gives
 * unable-to-handle.
 */
package com.dalbetix.resolver;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.regex.Pattern;

public interface IntentHandler {

	boolean canHandle(MediaItem item);

	Intent createIntent(MediaItem item);

	/**
	 * Gets the classification of the specified media item.
	 * <p>
	 * Currently, the returned classification may contain the following value:
	 * <ul>
	 * <li>play</li>
	 * <li>install</li>
	 * <li>unable-to-handle</li>
	 * <li>default</li>
	 * </ul>
	 * 
	 */
	String classify(MediaItem item);

	class DefaultIntentHandler implements IntentHandler {

		@Override
		public boolean canHandle(MediaItem item) {
			return MimeResolver.resolveMimeType(item) != null;
		}

		@Override
		public Intent createIntent(MediaItem item) {
			final String mime = MimeResolver.resolveMimeType(item);
			if (mime == null) {
				return null;
			} else {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(item.getUri(), mime);
				return intent;
			}
		}

		@Override
		public String classify(MediaItem item) {
			final String mime = MimeResolver.resolveMimeType(item);
			if (mime == null) {
				return "unable-to-handle";
			} else {
				if ("application/vnd.android.package-archive".equals(mime)) {
					return "install";
				} else {
					String mediaType;
					int test = mime.indexOf('/');
					if (test > 0) {
						mediaType = mime.substring(0, test);
					} else {
						mediaType = mime;
					}
					if ("audio".equals(mediaType) || "video".equals(mediaType)) {
						return "play";
					} else {
						return "default";
					}
				}

			}
		}

	}

	class MimeResolver {

		public static String resolveMimeType(MediaItem item) {
			MimeTypeMap map = MimeTypeMap.getSingleton();
			String mime;
			mime = item.getMimeType();
			// A declared type that the platform map does not know is dropped, and the extension is
			// used instead.
			if (mime == null || !map.hasMimeType(mime)) {
				String ext = extensionOf(item.getUri());
				mime = map.getMimeTypeFromExtension(ext);
				// The category fallback matches exact strings only, so a lower-case music gives
				// null.
				if (mime == null) {
					final String category = item.getCategory();
					if ("Music".equals(category)) {
						mime = "audio/*";
					} else {
						if ("Movies".equals(category)) {
							mime = "video/*";
						} else {
							if ("Pictures".equals(category)) {
								mime = "image/*";
							}
						}
					}
				}
			}
			return mime;
		}

		/**
		 * Takes the last path segment and returns the text after its final dot. Examples:
		 * /a/x.tar.gz gives gz. /a/README gives null because there is no dot, and /a/ gives null
		 * because the name is empty. A name with any character outside letters, digits,
		 * underscore, dot, hyphen, parentheses and percent also gives null.
		 */
		private static String extensionOf(Uri uri) {
			String value = uri.getEncodedPath();

			if (value == null) {
				return null;
			}

			/*
			 * Strip uri string to name only.
			 */
			int i = value.lastIndexOf('/');
			if (i >= 0) {
				value = value.substring(i + 1);
			}

			if (value.length() > 0
					&& Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\%]+", value)) {
				i = value.lastIndexOf('.');
				if (i >= 0) {
					value = value.substring(i + 1);
					return value;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

	}

}
