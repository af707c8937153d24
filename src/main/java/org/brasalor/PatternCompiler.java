package org.brasalor;

import org.brasalor.model.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A compiled selector query: groups separated by ",", each a chain of compound selectors joined
 * by whitespace (descendant). A compound is an optional tag name or "*" followed by any number of
 * "#id", ".class", "[attr]" and "[attr=value]" parts.
 */
public class PatternCompiler {

    /**
     * Each attrs entry is {name, value, mode}. A null value checks presence only; a non-null mode,
     * set only by ".x", means a whitespace-separated word match.
     */
    static class Compound {
        String tag;
        final List<String[]> attrs = new ArrayList<String[]>();

        boolean matches(Node node) {
            // Text nodes never match. A null tag, from no tag or "*", matches any element name.
            if (node.isText() || (tag != null && !tag.equals(node.getName()))) {
                return false;
            }
            for (String[] a : attrs) {
                String value = node.attr(a[0]);
                if (value == null) {
                    return false;
                }
                // [class=x] compares the whole value exactly, unlike .x.
                if ("class".equals(a[0]) && a[2] != null) {
                    // Example: class=" a  b" becomes " a b ", which contains " b " but not " ab ".
                    if (!(" " + value.trim() + " ").replaceAll("\\s+", " ").contains(" " + a[1] + " ")) {
                        return false;
                    }
                } else if (a[1] != null && !a[1].equals(value)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Package-visible for QueryExecutor. A node matches the query when any group matches it.
     */
    final List<List<Compound>> groups = new ArrayList<List<Compound>>();

    private PatternCompiler() {
    }

    public static PatternCompiler compile(String query) {
        PatternCompiler compiled = new PatternCompiler();
        // Splitting is textual, so a ',' or whitespace inside [ ] also splits.
        for (String group : query.split(",")) {
            List<Compound> chain = new ArrayList<Compound>();
            for (String part : group.trim().split("\\s+")) {
                if (part.length() > 0) {
                    chain.add(parseCompound(part, query));
                }
            }
            // An empty group, such as the middle one of "a,,b" or an empty query, is rejected.
            // String.split drops trailing empties, so "a," is read as "a".
            if (chain.isEmpty()) {
                throw new QueryBuilder.QueryException("Could not parse query '%s'", query);
            }
            compiled.groups.add(chain);
        }
        return compiled;
    }

    private static Compound parseCompound(String s, String query) {
        Compound c = new Compound();
        int i = 0;
        int n = s.length();
        int start = i;
        // Tag characters are letters, digits, '-' and '*'. The tag is lower-cased to match Node
        // names.
        while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '-' || s.charAt(i) == '*')) {
            i++;
        }
        String tag = s.substring(start, i).toLowerCase();
        c.tag = (tag.length() == 0 || "*".equals(tag)) ? null : tag;
        while (i < n) {
            char ch = s.charAt(i);
            if (ch == '#' || ch == '.') {
                int j = i + 1;
                // Names after '#' and '.' allow letters, digits, '-' and '_'. An empty name such
                // as "a." is rejected.
                while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '-' || s.charAt(j) == '_')) {
                    j++;
                }
                if (j == i + 1) {
                    throw new QueryBuilder.QueryException("Could not parse query '%s'", query);
                }
                String name = s.substring(i + 1, j);
                c.attrs.add(ch == '#' ? new String[] { "id", name, null } : new String[] { "class", name, "word" });
                i = j;
            } else if (ch == '[') {
                // The first ']' ends the part, so a value cannot contain ']'.
                int close = s.indexOf(']', i);
                if (close < 0) {
                    throw new QueryBuilder.QueryException("Could not parse query '%s'", query);
                }
                String body = s.substring(i + 1, close);
                int eq = body.indexOf('=');
                if (eq < 0) {
                    c.attrs.add(new String[] { body.trim().toLowerCase(), null, null });
                } else {
                    String value = body.substring(eq + 1).trim();
                    // Example: [type="text"] and [type='text'] both give the value text.
                    if (value.length() >= 2 && (value.charAt(0) == '"' || value.charAt(0) == '\'')) {
                        value = value.substring(1, value.length() - 1);
                    }
                    // Attribute names are lower-cased; values stay case-sensitive.
                    c.attrs.add(new String[] { body.substring(0, eq).trim().toLowerCase(), value, null });
                }
                i = close + 1;
            } else {
                // Any other character, for example ':' or '>', is a parse error.
                throw new QueryBuilder.QueryException("Could not parse query '%s'", query);
            }
        }
        return c;
    }
}
