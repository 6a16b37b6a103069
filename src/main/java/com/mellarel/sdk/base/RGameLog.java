/*
 * Wraps android.util.Log under a shared tag, with one static switch, debugMode, for the whole
 * process. The two-argument i lets a caller pick a different tag.
 */
package com.mellarel.sdk.base;

import android.util.Log;

/**
 * SDK log. i and d print only in debug mode; e always prints.
 */
public class RGameLog {

    public static final String TAG = "MellaRelSDK";

    public static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (debugMode) {
            // String.valueOf turns a null message into the text null before it reaches Log.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (debugMode) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
