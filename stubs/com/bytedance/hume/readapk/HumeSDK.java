// Stand-in for HumeSDK of the ByteDance analytics package (com.bytedance.hume.readapk), which
// reads the channel written into the APK. The stand-in APK carries no channel.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return null;
    }

    public static String getVersion() {
        return "0";
    }
}
