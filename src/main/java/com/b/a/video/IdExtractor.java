/*
 * Contract for deriving an identifier from a media URI.
 */
package com.b.a.video;

import android.net.Uri;

public interface IdExtractor {
	String extractId(Uri uri);
}
