/*
 * Unchecked exception signalling extraction failures; callers need not declare it.
 */
package com.b.a.video.extract;

public class ExtractException extends RuntimeException {
    public ExtractException() {
    }

    public ExtractException(String message) {
        super(message);
    }

    public ExtractException(Throwable cause) {
        super(cause);
    }

}
