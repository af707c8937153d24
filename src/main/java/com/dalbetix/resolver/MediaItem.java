package com.dalbetix.resolver;

import android.net.Uri;

/**
 * A media entry to classify. The category is consulted only when neither the MIME type nor the URI
 * extension resolves.
 */
public interface MediaItem {

	/**
	 * Gets the URI of the item.
	 * <p>
	 * 
	 * @return the uri, cannot be {@code null}.
	 */
	Uri getUri();

	/**
	 * Gets the IANA media type, in the format of "type/subtype", e.g.
	 * {@code "audio/mp3"}.
	 * <p>
	 * This method returns null if mime type is unknown or not specified.
	 * 
	 */
	String getMimeType();

	/**
	 * Gets the category you classified this item.
	 * <p>
	 * Used to guess a mime type when none is known:<br/>
	 * "Music" : audio/*<br/>
	 * "Movies" : video/*<br/>
	 * "Pictures" : image/*<br/>
	 * others : not used.
	 * <p>
	 * Note that this method might return null
	 * 
	 */
	String getCategory();

}
