/*
 * Static slots for an app name and a Context, null until assigned.
 */
package app.sdk.support;

import android.content.Context;

public class SdkHolder {
    
    public static String appName;
    public static Context context;
    
}
