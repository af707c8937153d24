/*
 * Runs a jsoup CSS-style selector against an element. The static create method builds a
 * short-lived instance that checks and trims the query, compiles it once into an Evaluator, and
 * then collects the matching elements within the resolver's subtree. A nested unchecked exception
 * formats its message from a pattern and arguments.
 */
package org.brasalor;

import org.jsoup.helper.Validate;
import org.jsoup.nodes.Element;
import org.jsoup.select.Collector;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;
import org.jsoup.select.QueryParser;

public class QueryBuilder {
    private final Evaluator compiled;
    private final Element resolver;

    private QueryBuilder(String query, Element resolver) {
        Validate.notNull(query);
        // Trimming before the emptiness check means a whitespace-only query such as "   " is
        // rejected.
        query = query.trim();
        Validate.notEmpty(query);
        Validate.notNull(resolver);
        this.compiled = QueryParser.parse(query);
        this.resolver = resolver;
    }

    public static Elements create(String query, Element resolver) {
        return new QueryBuilder(query, resolver).build();
    }


    private Elements build() {
        return Collector.collect(compiled, resolver);
    }


    public static class QueryException extends IllegalStateException {
        public QueryException(String format, Object... args) {
            super(String.format(format, args));
        }
    }
}
