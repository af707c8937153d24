package org.brasalor;

import org.brasalor.model.Node;
import org.brasalor.util.Validator;

public class QueryBuilder {
    private final PatternCompiler compiled;
    private final Node resolver;

    private QueryBuilder(String query, Node resolver) {
        Validator.notNull((Object) query);
        // Trimming first makes whitespace-only queries fail the empty check; the null check must
        // come before it, or trim would throw.
        query = query.trim();
        Validator.notEmpty(query);
        Validator.notNull(resolver);
        this.compiled = PatternCompiler.compile(query);
        this.resolver = resolver;
    }

    /**
     * Each call validates and compiles the query anew, then executes it.
     */
    public static Result create(String query, Node resolver) {
        return new QueryBuilder(query, resolver).build();
    }


    private Result build() {
        return QueryExecutor.execute(compiled, resolver);
    }


    public static class QueryException extends IllegalStateException {
        public QueryException(String format, Object... args) {
            super(String.format(format, args));
        }
    }
}
