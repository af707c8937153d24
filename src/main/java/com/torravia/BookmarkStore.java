/*
 * An indexed bookmark collection with open and close. BookmarksActivity reads it by index from 0
 * to count minus 1 and finds entries again with indexOf.
 */
package com.torravia;

public interface BookmarkStore {

	void open() throws BookmarkStoreException;

	void close() throws BookmarkStoreException;

	int count();

	Bookmark getBookmark(int index);

	Bookmark addBookmark(String title, String url);

	void removeBookmark(Bookmark bookmark);

	void updateBookmark(Bookmark bookmark, String title, String url);

	void importAll(String[] titles, String[] urls);

	int indexOf(Bookmark bookmark);

}
