/*
 * Builds the client-side data that SDK requests carry: a map of xf- headers, a record filled with
 * app config and device details, and the install upload that sends such a record.
 * uploadInstallEvent fills a RoleRecord through fillRequestParams and hands it to the request
 * helper of RCSDK's data manager, retrying by calling itself from its own error callback.
 * fillRequestParams, fillLogInfo and the upload callbacks all read the context field, so it must
 * be set before any of them runs; app values come from RCSDK's SDKConfig.
 */
package com.mellarel.sdk.external;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;
import app.sdk.login.impl.OrderChecker;
import app.sdk.plugin.SDKConfig;
import app.util.AgreementLinks;
import app.util.DeviceInfo;
import sdk.main.core.util.NetworkUtils;
import sdk.model.BaseRecord;
import sdk.model.ReportSink;
import sdk.model.RoleRecord;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.api.INetworkListenerV2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>功能描述：辅助初始化SDK。
 */
public class RCSDKInitHelper {

    public boolean installUploaded;
    public Context context;

    /**
     * Sends one install record; curRetryNum is the retry count for this call. Both the coded error
     * callback and the success callback store false under isFirstStart, so that flag is cleared
     * whether or not the upload succeeds.
     */
    public final void uploadInstallEvent(final int curRetryNum) {
        RoleRecord record=new RoleRecord();
        fillRequestParams(record);
        INetworkListenerV2 callback=new INetworkListenerV2() {
            @Override
            public void onError(int errorCode, String msg) {
                RGameLog.i("uploadInstallEvent "+msg);
                SdkUtils.saveValue(context,"isFirstStart",false);
                // A 409 code ends the upload without a retry; any other code retries with the
                // count raised by one. Starting from 0, calls run with 0, 1 and 2, and the failure
                // of the call with 2 stops there since 3 is not below 3, so at most three uploads
                // are made.
                if (errorCode==409){
                    RGameLog.i("uploadInstallEvent111 "+msg);
                }else {
                    int retryNum=curRetryNum+1;
                    if(retryNum<3){// 累计次数小于3时重试
                        uploadInstallEvent(retryNum);
                    }
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onFinished(JSONObject result) {
                RGameLog.i(TextBuilder.start("uploadInstallEvent onFinished:").append(result.toString()).toString());
                SdkUtils.saveValue(context,"isFirstStart",false);
            }
        };
        RCSDK.getInstance().getSdkDataManager().requestHelper.uploadRecord(record,callback);
    }

    /**
     * Uses the context argument rather than the field; the values come from NetworkUtils,
     * DeviceInfo and the channel id of the current SDKConfig.
     */
    public Map<String, Object> buildXfHeaders(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("xf-ip", NetworkUtils.getIpAddress(context));
        map.put("xf-os", "android");
        map.put("xf-deviceId", DeviceInfo.getDeviceCode(context));
        map.put("xf-channelCode", RCSDK.getInstance().getSdkBaseInfo().channelId);
        return map;
    }
    /**
     * 填入客户端基本信息.
     *
     * @param report report
     */
    public void fillRequestParams(BaseRecord report) {
        SDKConfig config = RCSDK.getInstance().getSdkBaseInfo();
        report.appId = config.appId;
        report.appKey = config.appKey;
        report.gameName = config.gameName;
        report.serverId = config.serverId;
        report.serverName = config.serverName;

        // An empty extra leaves whatever the record already held in place.
        if (!TextUtils.isEmpty(config.extra)) {
            report.extra = config.extra;
        }

        String model = Build.MODEL;

        // A blank model such as "  " is sent as "unknown".
        if (model == null || model.trim().length() == 0) {
            model = "unknown";
        }

        report.model = model;

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;

        if (wifi != null) {
            wifiInfo = wifi.getConnectionInfo();
        }

        String macStr = null;

        if (wifiInfo != null) {
            macStr = wifiInfo.getMacAddress();
        }

        // With no Wi-Fi service, no connection info or an empty address, the record gets the
        // literal text "null" rather than a null field.
        if (macStr == null || macStr.equals("")) {
            macStr = "null";
        }

        report.mac = macStr;
        report.osVersion = Build.VERSION.RELEASE;
        String deviceId = DeviceInfo.getDeviceId(context);
        String androidId = DeviceInfo.getAndroidId(context);
        String oaid = DeviceInfo.getOaid(context);

        // Picks the first non-empty id in the order OAID, device id, Android id: with an empty
        // OAID and an empty device id, the Android id is sent as phoneId.
        deviceId = !TextUtils.isEmpty(oaid) ? oaid :
                (TextUtils.isEmpty(deviceId) ? androidId : deviceId);
        report.phoneId = deviceId;
        MellaRelSDK.getInstance().getSDKVersion();
        report.version = AgreementLinks.getAppVersion(context);
        report.networkStatus = NetworkUtils.getNetworkType(context);//网络状态
        // Smaller side first, so a 1080 by 2400 screen reports "1080x2400" in either orientation.
        report.screenOption = (context.getResources().getDisplayMetrics().widthPixels < context.getResources().getDisplayMetrics().heightPixels ?
                context.getResources().getDisplayMetrics().widthPixels : context.getResources().getDisplayMetrics().heightPixels) +
                "x" +
                (context.getResources().getDisplayMetrics().heightPixels > context.getResources().getDisplayMetrics().widthPixels ?
                        context.getResources().getDisplayMetrics().heightPixels : context.getResources().getDisplayMetrics().widthPixels);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        // The SSID stays null when the Wi-Fi service or its connection info is missing.
        report.wifi = connectionInfo != null ? connectionInfo.getSSID() : null;
        OrderChecker checker = OrderChecker.getInstance();
        String tag = checker.tag;
        // The tag is cached on the OrderChecker singleton; on first use it is loaded from
        // preferences, and if that is still empty generateTag supplies the value sent.
        if (tag == null) {
            checker.tag = SdkUtils.getPrefString(context, "kkkkt_md5_value");
            tag = checker.tag;
        }
        report.tag = TextUtils.isEmpty(tag) ? OrderChecker.getInstance().generateTag(context) : tag;
        //上报安卓id
        report.androidId = androidId;
    }
    /**
     * 向上报接口写入渠道号、设备码与SDK版本.
     */
    public void fillLogInfo(ReportSink sink) {
        // The sink receives these through onStartEvent, onUpdateEvent and onEndEvent, in that
        // order.
        SDKConfig config = RCSDK.getInstance().getSdkBaseInfo();
        sink.onStartEvent(config.channelId);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date());
        sink.onUpdateEvent(DeviceInfo.getDeviceCode(context));
        sink.onEndEvent(MellaRelSDK.getInstance().getSDKVersion());
        String appVersionName = AgreementLinks.getAppVersion(context);
        String channelCode = config.channelId;

        // Build.SERIAL is copied into the shared DeviceInfo.serialNumber only while that is null;
        // later calls reuse the cached value.
        if (DeviceInfo.serialNumber == null) {
            DeviceInfo.serialNumber = Build.SERIAL;
        }

        String serialNumber = DeviceInfo.serialNumber;
        String ip = NetworkUtils.getIpAddress(context);
        int networkType = NetworkUtils.getNetworkType(context);
        String appId = config.appId;
        String model = Build.MODEL;
        String resolution = (context.getResources().getDisplayMetrics().widthPixels < context.getResources().getDisplayMetrics().heightPixels ?
                context.getResources().getDisplayMetrics().widthPixels : context.getResources().getDisplayMetrics().heightPixels) +
                "" + "x" +
                (context.getResources().getDisplayMetrics().heightPixels > context.getResources().getDisplayMetrics().widthPixels ?
                        context.getResources().getDisplayMetrics().heightPixels : context.getResources().getDisplayMetrics().widthPixels) + "";
        String operator = NetworkUtils.getOperator(context);
        String deviceId = DeviceInfo.getDeviceId(context);
        String androidId = DeviceInfo.getAndroidId(context);
        String osVersion = Build.VERSION.RELEASE;
        String brand = Build.BRAND;
        String oaid = DeviceInfo.getOaid(context);
    }
}
