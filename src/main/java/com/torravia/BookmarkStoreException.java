/*
 * Checked exception thrown by BookmarkStore open and close, wrapping the underlying cause.
 */
package com.torravia;

public class BookmarkStoreException extends Exception {

	public BookmarkStoreException(Throwable e) {
		super(e);
	}

}
