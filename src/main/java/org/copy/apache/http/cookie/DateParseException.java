/*
 * A checked exception with an optional message; code that throws it must declare it.
 */
package org.copy.apache.http.cookie;

/**
 * Thrown when a date header cannot be read.
 */
@SuppressWarnings("serial")
public class DateParseException extends Exception {

    public DateParseException() {
    }

    public DateParseException(String message) {
        super(message);
    }
}
