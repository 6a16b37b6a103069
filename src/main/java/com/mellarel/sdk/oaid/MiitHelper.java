/*
 * Requests device identifiers from MdidSdkHelper with itself as the listener. The answer arrives
 * in OnSupport, which stores a non-empty OAID in the static OAID field, then calls the nested
 * AppIdsUpdater first with a text summary of all ids and then with the support flag and OAID.
 * getDeviceIds also reports five listed init codes as failure with a null summary; CallFromReflect
 * only guards against exceptions.
 */
package com.mellarel.sdk.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    /**
     * Any return code other than the five listed is only logged; results then depend on a later
     * OnSupport call.
     */
    public void getDeviceIds(Context cxt) {
        int errCode = DirectCall(cxt);

        // 以下初始化返回码均按失败处理
        if (errCode == 1008612) {
            onFailCallback();
        } else if (errCode == 1008613) {
            onFailCallback();
        } else if (errCode == 1008611) {
            onFailCallback();
        } else if (errCode == 1008614) {
            onFailCallback();
        } else if (errCode == 1008615) {
            onFailCallback();
        }

        Log.d(this.getClass().getSimpleName(), "return value: " + String.valueOf(errCode));

    }
    /**
     * Same request as DirectCall, but an exception is printed and 0 returned instead, and no
     * failure callback is made.
     */
    public int CallFromReflect(Context _context) {
        try {
            return MdidSdkHelper.InitSdk(_context, true, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int DirectCall(Context _context) {
        /**
         *
         * 直接调用获取oaid/vaid/aaid
         *
         * */

        return MdidSdkHelper.InitSdk(_context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier nothing is stored and the listener is not called.
        if (_supplier == null) {
            return;
        }
        String oaid = _supplier.getOAID();

        if (!TextUtils.isEmpty(oaid)) {
            OAID = oaid;
        }

        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");

        String idstext = builder.toString();
        Log.e("msa","OnSupport:"+builder.toString());
        if (_listener != null) {
            _listener.OnIdsAvalid(idstext);
            _listener.onOAID(isSupport, oaid);
        }
    }

    /**
     * Shared across instances; keeps the last non-empty OAID, so an empty later answer does not
     * erase it.
     */
    public static String OAID;

    private void onFailCallback() {
        if (_listener != null) {
            _listener.OnIdsAvalid(null);
        }
    }


    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
        void onOAID(boolean isSupport, String oaid);
    }
}
