/*
 * Declares what the SDK core exposes. It has lifecycle calls that report through IPluginCallback,
 * accessors for the role, login callback, config and data manager, the channel login and pay
 * plugins, and controls for a loading dialog and a timer.
 */
package app.sdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.model.RCOrderInfo;
import com.mellarel.sdk.base.model.RCRoleInfo;
import com.mellarel.sdk.external.RCSDKInitHelper;

import java.util.Map;

import app.plugin.channel.ChannelLoginPlugin;
import app.plugin.channel.ChannelPayPlugin;
import app.sdk.core.config.PluginRegistry;
import app.sdk.core.impl.SdkDataManager;

/**
 * The SDK class MellaRelSDK forwards to (RCSDK). MellaRelSDK reaches it through ReflectPlugin, by
 * reflection, with the (Activity, IPluginCallback)-style signatures declared here.
 */
public interface PluginProxy {

    void init(Activity activity, IPluginCallback callback);

    void login(Activity activity, RCRoleInfo roleInfo, IPluginCallback callback);

    void pay(Activity activity, RCOrderInfo orderInfo, IPluginCallback callback);

    void exit(Activity activity, IPluginCallback callback);

    /**
     * Returns its answer directly, unlike login and pay, which report through the callback.
     */
    boolean hasLogin(Context context);

    /**
     * created is a boxed Boolean. Reflective lookups use Boolean.class, and getMethod would not
     * match a primitive boolean parameter.
     */
    void updateRoleInfo(Boolean created, RCRoleInfo roleInfo, IPluginCallback callback);

    void getCertificationInfo(IPluginCallback callback);

    /**
     * ReflectPlugin looks this method up with String.class and Map.class, so the declared types
     * must stay String and Map.
     */
    void trackEvent(String event, Map<String, Object> extra);

    void onResume(Activity activity);

    void onStop(Activity activity);

    /**
     * Returns an Activity, not a plain Context, so callers can use it where an Activity is
     * required.
     */
    Activity getContext();

    void setRoleInfo(RCRoleInfo roleInfo);

    RCRoleInfo getRoleInfo();

    IPluginCallback getLoginCallback();

    String getSubGameId();

    SDKConfig getSdkBaseInfo();

    PluginRegistry getPluginRegistry();

    SdkDataManager getSdkDataManager();

    RCSDKInitHelper getSdkInitHelper();

    ChannelLoginPlugin getLoginPlugin();

    ChannelPayPlugin getPayPlugin();

    void showLoadingDialog(Activity activity);

    void dismissLoadingDialog();

    void startTimer();

    void stopTimer();

    void resetTimer();

    void setTimerTotalTime(int time, int interval);
}
