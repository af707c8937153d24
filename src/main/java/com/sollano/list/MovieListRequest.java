/*
 * A Volley GET request that decodes the body as UTF-8, parses it with MovieListParser, and hands
 * the result to a MovieListListener. create routes errors to the same listener with null, so
 * callers get one callback carrying either a response or null. A parser result of null becomes a
 * ParseError, and so also ends up as null.
 */
package com.sollano.list;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class MovieListRequest extends Request<MovieListResponse> {

    public interface MovieListListener {
        public void onMovieListLoaded(MovieListResponse response);
    }

    public static MovieListRequest create(String url, MovieListParser parser,
                                          final MovieListListener listener) {
        return new MovieListRequest(url, parser, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure is reported as a null list rather than through a separate error
                        // callback.
                        listener.onMovieListLoaded(null);
                    }
                });
    }

    private MovieListParser parser;
    private MovieListListener listener;

    MovieListRequest(String url, MovieListParser parser, MovieListListener listener,
                     Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    protected Response<MovieListResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String data = new String(response.data, "UTF-8");
            MovieListResponse result = parser.parse(data);
            if (result != null) {
                // The response's HTTP cache headers become the Volley cache entry for this
                // request.
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            }
            return Response.error(new ParseError());
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(MovieListResponse response) {
        listener.onMovieListLoaded(response);
    }
}
