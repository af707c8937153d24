/*
 * A bookmark as the list sees it: a title and the URL it opens.
 */
package com.torravia;

public interface Bookmark {

	String getTitle();

	String getUrl();

}
