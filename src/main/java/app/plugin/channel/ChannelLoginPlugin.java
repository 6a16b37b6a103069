/*
 * Routes the SDK's login-side calls (login, logout, exit, age type and real-name verification)
 * either to the built-in account system or to a third-party login plugin. When the SDK base info's
 * pluginName equals builtinChannel, the built-in path through LoginManager or DwExitGameDialog is
 * used. Otherwise the plugin registry's indexOfLoginPlugin picks the delegate, and a result of -1
 * is reported as code 10001. thirdPartyLogin posts partner credentials to the server and hands the
 * reply to a ThirdLoginListener. init must run first, because it sets the activity and dataManager
 * that later methods read.
 */
package app.plugin.channel;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;
import app.sdk.core.config.PluginRegistry;
import app.sdk.core.impl.SdkDataManager;
import sdk.model.AccountRecord;
import app.sdk.core.data.model.ThirdLoginParams;
import app.sdk.login.impl.LoginManager;
import app.net.request.NetworkListenerAdapter;
import app.net.request.ServerConfig;
import app.net.request.SdkRequestHelper;
import app.sdk.plugin.SDKConfig;
import app.util.DeviceInfo;
import app.util.RequestUtil;

import android.app.Activity;
import android.content.Context;

import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.base.ILoginPlugin;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.model.RCRoleInfo;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.dialog.DwExitGameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelLoginPlugin implements ILoginPlugin {

    /**
     * Set in init; thirdPartyLogin and onRoleChecked reach the server through its requestHelper,
     * so calling them before init throws a NullPointerException.
     */
    public SdkDataManager dataManager;
    /**
     * Comes from init and is used even when a method receives its own activity: for the stored
     * isLogout flag, the device id lookup and the toast in findLoginPlugin.
     */
    public Activity activity;
    public IPluginCallback callback;

    /**
     * Reads the stored "loginPluginName" value and returns "" when nothing is saved;
     * hasLoginPluginSaved checks the same key.
     */
    public final String getLoginPluginName(Context context) {
        return (String) SdkUtils.getValue(context, "loginPluginName", "");
    }


    /**
     * Loads the saved account list, which is kept as one JSON string under "loginUserList" with
     * the accounts in its "userList" array.
     */
    @Override
    public void init(Activity activity, IPluginCallback callback) {
        this.activity = activity;

        dataManager = RCSDK.getInstance().getSdkDataManager();

        List<AccountRecord> userList = new ArrayList<>();
        String loginUserJson = (String) SdkUtils.getValue(this.activity, "loginUserList", "");
        RGameLog.i("load loginUserList");
        JSONObject userListObject = SdkUtils.parseJsonObject(loginUserJson);
        JSONArray loginUserJsonList = SdkUtils.getJsonArray(userListObject, "userList");
        // An element without a "username" or "password" string makes getString throw, and the
        // empty catch skips that element and moves on to the next.
        for (int i = 0; i < loginUserJsonList.length(); i++) {
            try {
                JSONObject object = loginUserJsonList.getJSONObject(i);
                AccountRecord record = new AccountRecord();

                String username = object.getString("username");
                String password = object.getString("password");

                userList.add(record);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void login(Activity activity, IPluginCallback callback, RCRoleInfo roleInfo) {

        final String pluginName = RCSDK.getInstance().getSdkBaseInfo().pluginName;

        // The built-in branch is taken only when pluginName equals builtinChannel;
        // LoginManager.autoLogin then reports to the caller's callback itself.
        if (RCSDK.getInstance().getSdkBaseInfo().builtinChannel.equals(pluginName)) {
            if (this.isBuiltinChannel()) {
                LoginManager.getInstance().autoLogin(activity, callback);
            }
        } else {
            // A plugin name left in storage only produces a warning in the log, and the
            // third-party login still goes ahead.
            if (hasLoginPluginSaved(activity)) {
                RGameLog.e(TextBuilder.start("thirdPluginLogin warning : has logged by ").append(getLoginPluginName(activity)).toString());
            }
            PluginRegistry registry = RCSDK.getInstance().getPluginRegistry();
            final int loginPluginIndex = registry.indexOfLoginPlugin(pluginName);
            // An unregistered plugin gets both a toast and a 10001 callback carrying the same
            // localized message.
            if (loginPluginIndex == -1) {
                SdkUtils.showToastOnMainThread(activity, SdkUtils.getStringResource("msg_unsupported_login_channel"));
                if (callback != null) {
                    callback.onFinished(10001, SdkUtils.getStringResource("msg_unsupported_login_channel"));
                }
                return;
            }
            // The delegate receives the SDK's current role info, or a new one with an empty game
            // server id when none has been set yet.
            RCRoleInfo info = RCSDK.getInstance().getRoleInfo();
            if (info == null) {
                info = new RCRoleInfo();
                info.setGameServerId("");
            }
            ((ILoginPlugin) registry.loginPlugins.get(loginPluginIndex)).login(activity, new ThirdLoginCallback(this, pluginName,callback), info);
        }
    }


    /**
     * Null-safe comparison: a null builtinChannel gives false instead of throwing. For example,
     * builtinChannel "abc" with pluginName "abc" gives true, and "abc" with "xyz" gives false.
     */
    public boolean isBuiltinChannel() {
        String pluginName = RCSDK.getInstance().getSdkBaseInfo().pluginName;

        String builtinChannel = RCSDK.getInstance().getSdkBaseInfo().builtinChannel;

        return builtinChannel != null && builtinChannel.equals(pluginName);

    }

    @Override
    public void logout(Activity activity, IPluginCallback callback) {
        String pluginName = RCSDK.getInstance().getSdkBaseInfo().pluginName;
        // Built-in logout marks the user as logged out in storage, removes the float view and
        // clears LoginManager.loginData. After this, buildPayRequest leaves token and userId
        // unset.
        if (RCSDK.getInstance().getSdkBaseInfo().builtinChannel.equals(pluginName)) {

            SdkUtils.saveValue(this.activity, "isLogout", true);

            LoginManager.getInstance().destroyFloatView();

            LoginManager.getInstance().loginData = null;

            if (callback != null) {
                callback.onFinished(10000, "logout success");
                return;
            }
        } else {
            PluginRegistry registry = RCSDK.getInstance().getPluginRegistry();
            int index = registry.indexOfLoginPlugin(pluginName);
            // A missing delegate is reported as 10001 with the plugin name in the message; nothing
            // is shown to the user.
            if (index == -1) {
                if (callback != null) {
                    callback.onFinished(10001, pluginName + " login plugin not found.");
                }
                return;
            }
            ((ILoginPlugin) registry.loginPlugins.get(index)).logout(activity, callback);
        }
    }



    /**
     * Only a null flag stops the call. Boolean.TRUE and Boolean.FALSE both send createRole, with
     * the result going to a CreateRoleListener.
     */
    public void onRoleChecked(Boolean created, RCRoleInfo info) {
        if (created == null) {
            return;
        }
        dataManager.requestHelper.createRole(info, new CreateRoleListener(this));
    }


    public void dismissLoading() {
        RCSDK.getInstance().dismissLoadingDialog();
    }

    @Override
    public int getAgeType() {
        // Stays 0 for the built-in channel and when no delegate is registered; in the second case
        // findLoginPlugin also shows a toast.
        int ageType = 0;
        //判断是否是自家渠道
        if (isBuiltinChannel()) {
            return 0;
        }

        ILoginPlugin loginPlugin = findLoginPlugin();
        if (loginPlugin != null) {
            ageType = loginPlugin.getAgeType();
        }

        return ageType;
    }

    @Override
    public boolean isVerify() {
        //判断是否是自家渠道
        if (isBuiltinChannel()) {
            return false;
        }

        ILoginPlugin loginPlugin = findLoginPlugin();
        // False both for the built-in channel and when no delegate is found.
        return loginPlugin != null && loginPlugin.isVerify();
    }

    @Override
    public void realNameVerify(Activity activity, int mode, IPluginCallback callback) {
        //判断是否是自家渠道
        if (isBuiltinChannel()) {
            // The built-in channel returns here without ever invoking the callback.
            return;
        }

        final String pluginName = RCSDK.getInstance().getSdkBaseInfo().pluginName;
        PluginRegistry registry = RCSDK.getInstance().getPluginRegistry();
        int loginPluginIndex;

        loginPluginIndex = registry.indexOfLoginPlugin(pluginName);

        if (loginPluginIndex == -1) {
            SdkUtils.showToastOnMainThread(activity, SdkUtils.getStringResource("msg_unsupported_login_channel"));
            if (callback != null) {
                callback.onFinished(10001, SdkUtils.getStringResource("msg_unsupported_login_channel"));
            }
            return;
        }
        ((ILoginPlugin) registry.loginPlugins.get(loginPluginIndex)).realNameVerify(activity, mode, callback);
    }

    @Override
    public void exit(Activity activity, IPluginCallback callback) {
        String pluginName = RCSDK.getInstance().getSdkBaseInfo().pluginName;
        String builtinChannel = RCSDK.getInstance().getSdkBaseInfo().builtinChannel;

        RGameLog.i("exit:" + pluginName);

        // On the built-in channel the exit dialog is shown under the fragment tag "exitGame", and
        // the callback is not invoked on that path.
        boolean isInner = builtinChannel.equals(pluginName);
        if (isInner) {
            DwExitGameDialog exitDlg = new DwExitGameDialog();
            exitDlg.show(activity.getFragmentManager(), "exitGame");
        } else {
            PluginRegistry registry = RCSDK.getInstance().getPluginRegistry();
            int index = registry.indexOfLoginPlugin(pluginName);

            // Same missing-plugin handling as in logout: a 10001 callback with the plugin name and
            // no toast.
            if (index == -1) {
                if (callback != null) {
                    callback.onFinished(10001, pluginName + " login plugin not found.");
                }
                return;
            }

            RGameLog.i("doExit:" + pluginName);

            ((ILoginPlugin) registry.loginPlugins.get(index)).exit(activity, callback);
        }
    }

    public void thirdPartyLogin(String userName, String uid, String token, String extra,
                                String loginPluginName, IPluginCallback callback) {
        int index = -1;
        index = RCSDK.getInstance().getPluginRegistry().indexOfLoginPlugin(loginPluginName);

        // The callback is invoked without a null check here, so callers must pass one.
        if (index == -1) {
            callback.onFinished(10001, loginPluginName + " login plugin not found.");
            return;
        }

        // The server reply reaches this listener through a NetworkListenerAdapter, and the
        // listener carries the caller's callback.
        ThirdLoginListener listener = new ThirdLoginListener(this, loginPluginName, callback);
        SDKConfig baseInfo = RCSDK.getInstance().getSdkBaseInfo();
        ThirdLoginParams params = new ThirdLoginParams();
        // The init helper fills the shared request fields first; the partner token, uid and user
        // name are set on top of them afterwards.
        RCSDK.getInstance().getSdkInitHelper().fillRequestParams(params);
        String gameId = baseInfo.gameId;
        DeviceInfo.getDeviceId(activity);
        MellaRelSDK.getInstance().getSDKVersion();
        try {
            baseInfo.getChannelId();
            RCRoleInfo roleInfo = RCSDK.getInstance().getRoleInfo();
            if (roleInfo != null) {
                roleInfo.getGameServerId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.setPartnerUid("");
        params.token = token;
        // This second call replaces the empty value set just above, so partnerUid ends up as the
        // uid argument.
        params.setPartnerUid(uid);
        params.partnerUserName = userName;

        // init params plus the partner account as "ext"
        SdkRequestHelper requestHelper = dataManager.requestHelper;
        // The three partner fields are sent together as one "ext" entry. For example, token "t1",
        // uid "42" and name "bob" become a map of token, partner_uid and partner_uname that
        // RequestUtil.getGameInfo encodes before it is added to the init params.
        Map requestParams = requestHelper.getInitParams();
        Map<String, Object> ext = new HashMap<>();
        ext.put("token", params.token);
        ext.put("partner_uid", params.partnerUid);
        ext.put("partner_uname", params.partnerUserName);
        requestParams.put("ext", RequestUtil.getGameInfo(ext));
        String url = SdkUtils.concat(ServerConfig.baseUrl, "/auth/ktgame");
        // Only the key set is logged, so the token value is kept out of the log.
        RGameLog.i("thirdLogin \u8bf7\u6c42\u53c2\u6570\uff1a" + requestParams.keySet());
        requestHelper.postRequest(url, requestParams, new NetworkListenerAdapter(listener));
    }

    /**
     * True whenever a non-empty plugin name is stored; a missing key defaults to "" and gives
     * false.
     */
    public boolean hasLoginPluginSaved(Context context) {
        String savedPluginName = (String) SdkUtils.getValue(context, "loginPluginName", "");
        RGameLog.e("loginPluginName:" + savedPluginName);
        return !"".equals(savedPluginName);
    }

    /**
     * Looks up the current pluginName in the registry. On -1 it shows a toast through the activity
     * from init and returns null, which getAgeType and isVerify both treat as "no delegate".
     */
    public final ILoginPlugin findLoginPlugin() {
        String pluginName = RCSDK.getInstance().getSdkBaseInfo().pluginName;

        PluginRegistry registry = RCSDK.getInstance().getPluginRegistry();
        int loginPluginIndex = registry.indexOfLoginPlugin(pluginName);
        if (loginPluginIndex == -1) {
            SdkUtils.showToastOnMainThread(activity, SdkUtils.getStringResource("msg_unsupported_login_channel"));
            return null;
        }

        return (ILoginPlugin) registry.loginPlugins.get(loginPluginIndex);
    }

}
