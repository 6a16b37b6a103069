/*
 * An Activity base that gives each instance a logging tag taken from its runtime class, so
 * subclasses need not declare their own.
 */
package com.calleto.tt.a.util;

import android.app.Activity;

/**
 * Base of the game activities; TAG is the concrete class's simple name, for logging.
 */
public class BaseActivity extends Activity {

    public final String TAG = getClass().getSimpleName();

}
