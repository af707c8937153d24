/*
 * Builds a Google search Uri from the builder's query and type, and returns null when no query is
 * set; the nested builder first appends a YouTube site exclusion to any non-empty query.
 */
package com.search.query;

import android.net.Uri;
import android.text.TextUtils;

public class GoogleSearchBuilder extends SearchBuilderBase {

	@Override
	public Uri build() {
		Uri ret = null;
		String query = getQuery();
		String tbm = null;
		
		// "vid" restricts the results to videos
		if (getType() == SearchType.Video) {
			tbm = "vid";
		}
		
		// A null or empty query gives a null Uri rather than a search with no terms.
		if (! TextUtils.isEmpty(query)) {
			Uri.Builder b = Uri.parse("http://www.google.com/search").buildUpon();
			b.appendQueryParameter("q", query);
			if (! TextUtils.isEmpty(tbm)) {
				b.appendQueryParameter("tbm", tbm);
			}
			ret = b.build();
		}
		return ret;
	}

	public static class ExcludeYoutubeBuilder extends GoogleSearchBuilder {
		
		@Override
		public SearchBuilder setQuery(String query) {
			if (TextUtils.isEmpty(query)) {
				return super.setQuery(null);
			} else {
				return super.setQuery(query + " -site:www.youtube.com");
			}
		}
	}
}
