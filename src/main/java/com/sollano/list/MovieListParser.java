/*
 * Turns the movie list JSON text into a MovieListResponse holding the update time from
 * meta.updated and the movie arrays under response.feature, response.new and response.popular.
 * parse returns null when the text is not a valid JSON object. Each array item becomes one Movie,
 * in array order.
 */
package com.sollano.list;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import com.media.core.json.DefaultJsonWrapperFactory;
import com.media.core.json.JsonArrayWrapper;
import com.media.core.json.JsonObjectWrapper;

public class MovieListParser {

    public MovieListParser() {
    }

    public MovieListResponse parse(String json) {
        MovieListResponse response = null;
        try {
            response = parseResponse(
                    new DefaultJsonWrapperFactory().wrapObject(new JSONObject(json)));
        } catch(JSONException e) {
        }
        return response;
    }

    private MovieListResponse parseResponse(JsonObjectWrapper root) {
        MovieListResponse response = new MovieListResponse();
        JsonObjectWrapper meta = root.getChildObject("meta");
        // updated must be ISO 8601 text, as DateTime.parse expects.
        response.updated = DateTime.parse(meta.getString("updated"));
        response.featured = parseMovies(
                root.getChildObject("response").getChildArray("feature"));
        response.newMovies = parseMovies(
                root.getChildObject("response").getChildArray("new"));
        response.popular = parseMovies(
                root.getChildObject("response").getChildArray("popular"));
        return response;
    }

    private List<Movie> parseMovies(JsonArrayWrapper data) {
        int length = data.length();
        // Presized to the array length; each item supplies the url, site, title and thumbnail
        // strings.
        List<Movie> movies = new ArrayList<Movie>(length);
        for (int i = 0; i < length; ++i) {
            JsonObjectWrapper item = data.getObjectAt(i);
            Movie movie = new Movie();
            movie.url = item.getString("url");
            movie.site = item.getString("site");
            movie.title = item.getString("title");
            movie.thumbnail= item.getString("thumbnail");
            movies.add(movie);
        }
        return movies;
    }
}
