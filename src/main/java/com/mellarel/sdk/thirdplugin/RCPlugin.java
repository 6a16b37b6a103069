/*
 * Forwards SDK lifecycle and game events to the AppLog analytics library, mostly through
 * GameReportHelper. onCreate(Application) reads the channel from HumeSDK and passes a non-empty
 * one to SDKInvoker.doSetPackageId. init turns analytics on only when the SDK config holds a
 * non-empty rcAppId; until then trackEvent and updateRoleInfo return after logging, while onResume
 * and onPause forward to AppLog regardless.
 */
package com.mellarel.sdk.thirdplugin;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.mellarel.sdk.base.IAnalyticPlugin;
import com.mellarel.sdk.base.IApplication;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.SDKInvoker;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.model.RCRoleInfo;

import java.util.Map;

public class RCPlugin implements IAnalyticPlugin, IApplication {
    /**
     * Set by init just before AppLog.init and never cleared, so it stays true even if that call
     * throws.
     */
    private boolean isAnalytic = false;

    @Override
    public void onCreate(Application application) {
        RGameLog.i("Application onCreate");
        String channel = HumeSDK.getChannel(application);
        String version = HumeSDK.getVersion();
        RGameLog.i("HumeSDK.getChannel:" + channel);
        RGameLog.i("HumeSDK.version:" + version);
        if (!TextUtils.isEmpty(channel)){
            SDKInvoker.doSetPackageId(channel);
        }
    }

    public void onCreate(Activity activity) {
        RGameLog.i("onCreate");
    }

    @Override
    public void trackEvent(String event, Map<String, Object> msgs) {
        RGameLog.i("RCPlugin trackEvent:" + event);
        if (!isAnalytic)
            return;

        // Unknown event names reach default and are dropped; a null event throws
        // NullPointerException at this switch.
        switch (event) {
            case "registerSuccess": //注册事件上报
                // Reports a fixed method and success flag; msgs is not read.
                GameReportHelper.onEventRegister("wechat",true);
                RGameLog.i("register success");
                RGameLog.i("注册事件上报");
                break;
            case "loginSuccess"://登录事件上报
                // This case has no try block, so msgs must be non-null and accountId a String, or
                // the exception reaches the caller.
                GameReportHelper.onEventLogin((String) msgs.get("accountId"), true);
                RGameLog.i("登录事件上报");
                break;
            case "levelAchieved"://角色升级事件上报
                try {

                    if (null!= msgs) {
                        String serverId = (String) msgs.get("gameServerId");
                        String serverName = (String) msgs.get("gameServerName");
                        String roleId = (String) msgs.get("gameRoleId");
                        String roleName = (String) msgs.get("gameRoleName");

                        // Only levelCount is reported and must be a decimal string: "12" gives
                        // level 12, while a missing or non-numeric value throws
                        // NumberFormatException, caught below.
                        GameReportHelper.onEventUpdateLevel(Integer.parseInt((String) msgs.get("levelCount")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "paySuccess"://支付事件统计
                try {
                    if (msgs != null && !msgs.isEmpty()) {
                        String orderId = (String) msgs.get("orderId");
                        // Count is fixed at 1 and currency at RMB; price is parsed, truncated and
                        // floored at 1, so "6.00" reports 6 and "0.5" reports 1. A missing price
                        // throws and is caught, logging the failure line.
                        GameReportHelper.onEventPurchase(null,
                                (String) msgs.get("productName"),
                                (String) msgs.get("productID"),
                                1,
                                (String) msgs.get("payChannel"),
                                "RMB",
                                true,
                                Math.max((int) Double.parseDouble((String) msgs.get("price")), 1));
                        RGameLog.i("支付事件上报成功  订单号：" + orderId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RGameLog.i("支付事件上报失败");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void init(Activity context, IPluginCallback callback) {
        RGameLog.d("init");
        String rcAppId = (String) SDKInvoker.getSdkConfigMap().get("rcAppId");
        RGameLog.i("rcAppId:" + rcAppId);
        // Returning here leaves isAnalytic false, so tracked events and role updates are ignored
        // until a later init finds an id.
        if (rcAppId == null|| rcAppId.equals(""))
            return;
        try {
            isAnalytic = true;
            InitConfig config = new InitConfig(rcAppId, "rc");
            config.setUriConfig(0);
            config.setEnablePlay(true);
            config.setAbEnable(true);
            config.setAutoStart(true);
            AppLog.init(context, config);
            RGameLog.i("config: "+ config);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume(Activity activity) {
        RGameLog.i("onResume");
        AppLog.onResume(activity);
    }

    public void onPause(Activity activity) {
        RGameLog.i("onPause");

        AppLog.onPause(activity);
    }

    @Override
    public void exit(Activity activity, IPluginCallback callback) {

    }

    public void updateRoleInfo(Boolean created, RCRoleInfo roleInfo, IPluginCallback callback) {
        RGameLog.i("updateRoleInfo:" + created);
        if (!isAnalytic)
            return;
        try {
            // Reports role creation whether created is true or false. A null roleInfo is
            // caught.
            GameReportHelper.onEventCreateGameRole(roleInfo.getRoleId());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
