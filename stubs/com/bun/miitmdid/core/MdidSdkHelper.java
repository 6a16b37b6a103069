// Stand-in for MdidSdkHelper of the device-identifier (OAID) service com.bun.miitmdid.
// The stand-in device gives no ids: InitSdk reports it unsupported, hands the listener a
// supplier with empty ids and returns the service's "device not supported" code.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    private static final String TAG = "MdidSdkHelper";
    /** The service's code for a device that does not support the ids. */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (isLogOn) {
            Log.i(TAG, "InitSdk: device not supported");
        }
        if (listener != null) {
            listener.OnSupport(false, new IdSupplier() {
                @Override
                public String getOAID() {
                    return "";
                }

                @Override
                public String getVAID() {
                    return "";
                }

                @Override
                public String getAAID() {
                    return "";
                }
            });
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
