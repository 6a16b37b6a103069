/*
 * Unchecked exception for a failed screenshot that avoids wrapping itself: every constructor
 * taking a cause runs it through extractException, and the overloads with a BitmapSaveTask
 * delegate to the plain ones.
 */
package com.mellarel.sdk.external.util;

import app.sdk.support.BitmapSaveTask;

public class UnableToTakeScreenshotException extends RuntimeException {
    public UnableToTakeScreenshotException(Exception e, BitmapSaveTask bitmapSaveTask) {
        this(e);
    }

    public UnableToTakeScreenshotException(String detailMessage, BitmapSaveTask bitmapSaveTask) {
        this(detailMessage);
    }

    public UnableToTakeScreenshotException(String detailMessage, Exception e, BitmapSaveTask bitmapSaveTask) {
        this(detailMessage, e);
    }

    /**
     * Unwraps one level: given an instance of this class it returns that instance's cause, e.g.
     * one whose cause is an IOException yields the IOException; if that cause is null the new
     * exception has none.
     */
    public static Throwable extractException(Exception e) {
        if (!(e instanceof UnableToTakeScreenshotException)) {
            return e;
        } else {
            return e.getCause();
        }
    }

    public UnableToTakeScreenshotException(String detailMessage, Exception e) {
        super(detailMessage, extractException(e));
    }

    public UnableToTakeScreenshotException(Exception e) {
        super(extractException(e));
    }

    public UnableToTakeScreenshotException(String detailMessage) {
        super(detailMessage);
    }
}
