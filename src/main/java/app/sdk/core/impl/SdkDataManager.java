/*
 * Each account and order call takes a fresh copy of the device and game params from
 * SdkRequestHelper, adds its own fields and posts them to ServerConfig.baseUrl plus a fixed path.
 * Replies pass through NetworkListenerAdapter, or through NetworkListenerV2Adapter where callers
 * need the reply code. baseInfo and pluginRegistry are only held here for other code to read; the
 * calls shown do not use them.
 */
package app.sdk.core.impl;

import com.mellarel.sdk.external.api.INetworkListener;
import com.mellarel.sdk.external.api.INetworkListenerV2;

import java.util.Map;

import app.net.request.NetworkListenerAdapter;
import app.net.request.NetworkListenerV2Adapter;
import app.net.request.SdkRequestHelper;
import app.net.request.ServerConfig;
import app.sdk.core.config.PluginRegistry;
import app.sdk.plugin.SDKConfig;
import sdk.http.core.request.util.SdkUtils;
import sdk.model.PayChannelInfo;

/**
 * Holds the SDK config and plugin registry of the running SDK and makes the account and order
 * calls to the game SDK server. Every call starts from the request helper's init params.
 */
public class SdkDataManager {

    public SDKConfig baseInfo;
    public PluginRegistry pluginRegistry;
    /**
     * SdkRequestHelper has no fields, so calls made through the one helper do not affect each
     * other.
     */
    public SdkRequestHelper requestHelper = new SdkRequestHelper();

    /**
     * Account and password login from the login dialog.
     */
    public void accountLogin(String uname, String pwd, INetworkListener listener) {
        Map<String, Object> params = requestHelper.getInitParams();
        params.put("uname", uname);
        params.put("pwd", pwd);
        // Wrapped so that a reply code other than 200 reaches onError with the server's msg.
        post("/sdk/ulogin", params, new NetworkListenerAdapter(listener));
    }

    /**
     * SMS code for binding a phone that no account has yet.
     */
    public void getVerifyCode(String phone, INetworkListener listener) {
        sendCode("/sdk/getcode/bind", phone, listener);
    }

    /**
     * SMS code to the phone bound now, to prove it before binding another.
     */
    public void getYetBindVerifyCode(String phone, INetworkListener listener) {
        sendCode("/sdk/getcode/verify", phone, listener);
    }

    /**
     * SMS code to a bound phone for setting a new password.
     */
    public void sendModifyPwdCode(String phone, INetworkListener listener) {
        sendCode("/sdk/getcode/resetpwd", phone, listener);
    }

    /**
     * Shared by the three code requests, which differ only in path; sendModifyPwdCode, for
     * example, posts the phone to /sdk/getcode/resetpwd.
     */
    public final void sendCode(String path, String phone, INetworkListener listener) {
        Map<String, Object> params = requestHelper.getInitParams();
        params.put("phone", phone);
        post(path, params, new NetworkListenerAdapter(listener));
    }

    public void bindPhone(String uname, String uid, String phone, String captcha, INetworkListenerV2 listener) {
        Map<String, Object> params = requestHelper.getInitParams();
        params.put("uname", uname);
        params.put("uid", uid);
        params.put("phone", phone);
        params.put("captcha", captcha);
        // The V2 adapter gives the caller the server's code together with msg on failure.
        post("/sdk/bindphone", params, new NetworkListenerV2Adapter(listener));
    }

    public void bindRealName(String token, String uid, String cardName, String cardId, INetworkListenerV2 listener) {
        Map<String, Object> params = requestHelper.getInitParams();
        params.put("token", token);
        params.put("uid", uid);
        params.put("card_name", cardName);
        params.put("card_id", cardId);
        // As with bindPhone, failures keep their reply code.
        post("/sdk/bindcard", params, new NetworkListenerV2Adapter(listener));
    }

    /**
     * Creates the server order; the reply gives order_id, switch_pay and the pay_channel list.
     */
    public void createOrder(PayChannelInfo payInfo, INetworkListener listener) {
        // Values are put as given; null fields stay in the map as null entries.
        Map<String, Object> params = requestHelper.getInitParams();
        params.put("token", payInfo.token);
        params.put("user_id", payInfo.userId);
        params.put("pay_money", payInfo.payMoney);
        params.put("cp_order_id", payInfo.cpOrderId);
        params.put("product_id", payInfo.productId);
        params.put("product_name", payInfo.productName);
        params.put("product_desc", payInfo.productDesc);
        // extraParams is sent under the key ext, and vipLevel and level keep their own separate
        // keys.
        params.put("ext", payInfo.extraParams);
        params.put("server_id", payInfo.serverId);
        params.put("server_name", payInfo.serverName);
        params.put("role_id", payInfo.roleId);
        params.put("role_name", payInfo.roleName);
        params.put("vip_level", payInfo.vipLevel);
        params.put("level", payInfo.level);
        post("/order/create", params, new NetworkListenerAdapter(listener));
    }

    public final void post(String path, Map<String, Object> params, INetworkListener listener) {
        // The path is appended to baseUrl at call time, so a changed baseUrl applies from the next
        // call.
        requestHelper.postRequest(SdkUtils.concat(ServerConfig.baseUrl, path), params, listener);
    }
}
