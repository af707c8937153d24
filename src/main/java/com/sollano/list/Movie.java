/*
 * A plain holder for one parsed movie entry: title, site, link URL and thumbnail URL.
 */
package com.sollano.list;

public class Movie {
    String title;
    String site;
    String url;
    String thumbnail;
}
