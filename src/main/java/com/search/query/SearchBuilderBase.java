/*
 * Holds the query and type that concrete builders read in build. Both start null, and each setter
 * returns this so calls can be chained.
 */
package com.search.query;

public abstract class SearchBuilderBase implements SearchBuilder {
	private String query;
	private SearchType type;

	@Override
	public SearchBuilder setQuery(String query) {
		this.query = query;
		return this;
	}
	
	@Override
	public SearchBuilder setType(SearchType type) {
		this.type = type;
		return this;
	}
	
	protected String getQuery() {
		return query;
	}

	protected SearchType getType() {
		return type;
	}
}
