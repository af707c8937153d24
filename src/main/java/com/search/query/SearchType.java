/*
 * Kinds of search a builder can be set to; GoogleSearchBuilder changes its Uri only for Video.
 */
package com.search.query;

public enum SearchType {
	Unknown,
	Video,
	Web
}
