/*
 * Runs an OAID lookup through MiitHelper and caches the result statically. When the helper reports
 * ids, doInitOnCreate starts the external SDK through SDKInvoker; getOaid prefers the cached value
 * and falls back to MiitHelper.OAID.
 */
package com.mellarel.sdk.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.SDKInvoker;

public class OaidHelper {
    private static boolean haveInit = false;
    private static String oaidCache;

    public static void doInitOnCreate() {
        try {
            Object rcSdkObj = SDKInvoker.invokeStaticMethod("com.mellarel.sdk.external.RCSDK", "getInstance", null,
                    null);
            SDKInvoker.invokeMethod(rcSdkObj, "doInitOnCreate", null, null);
        } catch (Exception e) {
            RGameLog.e("doInitOnCreate error");
            e.printStackTrace();
        }
    }

    public static void init(Context context) {
        // haveInit turns true only once a non-empty OAID arrives, so calls before that, or after
        // an empty answer, start a new lookup with a new MiitHelper.
        if (haveInit) {
            return;
        }
        new MiitHelper(callback).CallFromReflect(context);
    }


    private static MiitHelper.AppIdsUpdater callback = new MiitHelper.AppIdsUpdater() {
        @Override
        public void OnIdsAvalid(String ids) {
            // Called before onOAID, so on the first successful answer oaidCache is still empty;
            // getOaid then returns MiitHelper.OAID, which OnSupport set first.
            doInitOnCreate();
        }

        @Override
        public void onOAID(boolean isSupport, String oaid) {
            if (!TextUtils.isEmpty(oaid)) {
                haveInit = true;
                oaidCache = oaid;
                Log.d("aaaaaa", "onOAID: " + oaid);
            }
        }
    };

    public static String getOaid() {
        if (!TextUtils.isEmpty(oaidCache)) {
            return oaidCache;
        }
        return MiitHelper.OAID;
    }
}
