package org.brasalor.util;

/**
 * Argument checks of the query engine.
 */
public class Validator {
    public static void notNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Object must not be null");
        }
    }

    public static void notEmpty(String value) {
        // Only null or "" fail; a whitespace-only string such as " " passes.
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("String must not be empty");
        }
    }
}
