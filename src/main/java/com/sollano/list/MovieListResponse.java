/*
 * Holds one parsed movie list: the update time and the featured, new and popular movies.
 */
package com.sollano.list;

import java.util.List;

import org.joda.time.DateTime;

class MovieListResponse {
    DateTime updated;
    List<Movie> featured;
    List<Movie> newMovies;
    List<Movie> popular;
}
