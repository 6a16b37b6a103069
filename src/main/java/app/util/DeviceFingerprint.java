/*
 * Returns the system's build fingerprint string, which is the same whatever context is passed in.
 */
package app.util;

import android.content.Context;
import android.os.Build;

/**
 * The build fingerprint, one of the parts of DeviceInfo.getDeviceCode.
 */
public class DeviceFingerprint {

    public static String get(Context context) {
        return Build.FINGERPRINT;
    }
}
