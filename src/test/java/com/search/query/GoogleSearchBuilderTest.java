package com.search.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSearchBuilderTest {

	@Test
	public void videoSearchExcludesYoutubeAndEmptyQueryBuildsNothing() {
		Uri uri = new GoogleSearchBuilder.ExcludeYoutubeBuilder().setQuery("cats").setType(SearchType.Video).build();
		assertEquals("cats -site:www.youtube.com", uri.getQueryParameter("q"));
		assertEquals("vid", uri.getQueryParameter("tbm"));
		assertNull(new GoogleSearchBuilder.ExcludeYoutubeBuilder().setQuery("").build());
		assertEquals("http://www.google.com/search?q=cats", new GoogleSearchBuilder().setQuery("cats").setType(SearchType.Web).build().toString());
	}
}
