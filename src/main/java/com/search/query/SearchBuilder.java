/*
 * Setters return a SearchBuilder so calls can be chained before build produces the Uri.
 */
package com.search.query;

import android.net.Uri;

public interface SearchBuilder {

	public SearchBuilder setQuery(String q);

	public SearchBuilder setType(SearchType type);

	public Uri build();

}
