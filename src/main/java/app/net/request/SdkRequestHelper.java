/*
 * Collects game ids from the SDK config and device facts into a fresh param map for every server
 * call, adds the fields of that call, and POSTs to ServerConfig.baseUrl plus a path. The body
 * comes from RequestUtil.getGameInfo, given a copy of the params, and is sent with the SDK headers
 * through HttpRequestHelper. Replies reach callers through the listener adapters, which filter on
 * the reply code. getInitParams reads RCSDK's context and PluginManager's config on every call, so
 * both must be set before any request is built.
 */
package app.net.request;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mellarel.sdk.base.model.RCRoleInfo;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListener;
import com.mellarel.sdk.external.api.INetworkListenerV2;

import java.util.HashMap;
import java.util.Map;

import app.sdk.login.impl.LoginManager;
import app.sdk.plugin.PluginManager;
import app.sdk.plugin.SDKConfig;
import app.util.AgreementLinks;
import app.util.RequestUtil;
import sdk.game.core.base.model.DeviceInfo;
import sdk.http.core.request.util.SdkUtils;
import sdk.main.core.util.NetworkUtils;
import sdk.model.BaseRecord;
import sdk.model.LoginData;
import sdk.model.LoginRecord;

/**
 * Builds the requests to the game SDK server: the device and game params every call starts from,
 * and the calls the SDK core makes (init, install record, role reports).
 */
public class SdkRequestHelper {

    /**
     * Game ids from the SDK config and this device's data, as the server expects them in every
     * request. A new map on each call, so callers may add their own pairs.
     */
    public Map<String, Object> getInitParams() {
        // The context and config are read on every call, so a change in either shows in the next
        // request.
        Context context = RCSDK.getInstance().getContext();
        SDKConfig config = PluginManager.getInstance().sdkConfig;
        DeviceInfo info = new DeviceInfo();
        info.gid = config.gameId;
        info.subGid = config.subGameId;
        info.oprCid = config.getChannelId();
        info.advCid = config.advCid;
        info.pkgId = config.pkgId;
        // An empty os value in the config is sent as "android".
        info.os = TextUtils.isEmpty(config.os) ? "android" : config.os;
        info.modelType = Build.MODEL;
        info.osVer = Build.VERSION.RELEASE;
        // app.util.DeviceInfo is written out in full because the imported DeviceInfo is the model
        // being filled, and the two names clash.
        info.deviceCode = app.util.DeviceInfo.getDeviceCode(context);
        String oaid = app.util.DeviceInfo.getOaid(context);
        // The oaid is preferred; when it is empty, the Android ID fills deviceUniq as well, and
        // deviceUniq then equals uuid.
        info.deviceUniq = TextUtils.isEmpty(oaid) ? app.util.DeviceInfo.getAndroidId(context) : oaid;
        info.uuid = app.util.DeviceInfo.getAndroidId(context);
        info.gameVer = AgreementLinks.getAppVersion(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The short side comes first, so the value does not depend on orientation: a screen 1080
        // wide and 2340 high, and one 2340 wide and 1080 high, both give "1080x2340".
        info.resolution = Math.min(metrics.widthPixels, metrics.heightPixels) + "x"
                + Math.max(metrics.widthPixels, metrics.heightPixels);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a Wi-Fi service or connection info, mac and wifiName are left unset.
        WifiInfo wifiInfo = wifi != null ? wifi.getConnectionInfo() : null;
        if (wifiInfo != null) {
            info.mac = wifiInfo.getMacAddress();
            info.wifiName = wifiInfo.getSSID();
        }
        info.net = NetworkUtils.getNetworkType(context);
        Map<String, Object> params = new HashMap<>();
        // Flattens the model into the new map, which the caller may then extend.
        SdkUtils.fillDeviceParams(info, params);
        return params;
    }

    /**
     * POSTs the params as a JSON body with the SDK headers; the listener gets the raw reply.
     */
    public void postRequest(String url, Map<String, ?> params, INetworkListener listener) {
        // The copy hands getGameInfo a Map<String, Object> even when the caller's map has a
        // narrower value type, and it keeps the caller's map out of body building.
        String body = RequestUtil.getGameInfo(new HashMap<String, Object>(params));
        // Headers are built fresh for each call.
        HttpRequestHelper.getInstance().postRequest(url, SdkUtils.buildHttpHeaders(), body, listener);
    }

    /**
     * SDK init; the reply carries the init data (h5_url, load_pic_url, qqId, mpName, ...).
     */
    public void requestInit(LoginRecord record, String clipToken, INetworkListener listener) {
        Map<String, Object> params = getInitParams();
        // The record fields are put after the init params, so a key present in both ends with the
        // record's value.
        putRecord(record, params);
        // HashMap accepts a null clipToken, which is then stored under clip_token like any other
        // value.
        params.put("clip_token", clipToken);
        // Wrapped so that only a reply with code 200 reaches the listener's onFinished.
        postRequest(SdkUtils.concat(ServerConfig.baseUrl, "/sdk/init"), params, new NetworkListenerAdapter(listener));
    }

    /**
     * Install record of a first start; code 409 means this device is recorded already.
     */
    public void uploadRecord(BaseRecord record, INetworkListenerV2 listener) {
        Map<String, Object> params = getInitParams();
        putRecord(record, params);
        // The V2 adapter lets the caller see the reply code, such as 409, in onError(code, msg).
        postRequest(SdkUtils.concat(ServerConfig.baseUrl, "/sdk/install"), params, new NetworkListenerV2Adapter(listener));
    }

    /**
     * Role event (event_type login / create / lvup) of the logged-in account.
     */
    public void uploadCustomEvent(RCRoleInfo roleInfo, INetworkListener listener) {
        // roleParams builds the shared role fields; event_type is the only field added for an
        // event.
        Map<String, Object> params = roleParams(roleInfo);
        params.put("event_type", roleInfo.getEventType());
        postRequest(SdkUtils.concat(ServerConfig.baseUrl, "/sdk/role/event"), params, new NetworkListenerAdapter(listener));
    }

    /**
     * Registers the role with the server once it is created in the game.
     */
    public void createRole(RCRoleInfo roleInfo, INetworkListener listener) {
        // Sends the same params as a role event, but without event_type.
        postRequest(SdkUtils.concat(ServerConfig.baseUrl, "/sdk/role/create"), roleParams(roleInfo),
                new NetworkListenerAdapter(listener));
    }

    public final Map<String, Object> roleParams(RCRoleInfo roleInfo) {
        Map<String, Object> params = getInitParams();
        // With no login, uid and token are left out and the role fields are still sent.
        LoginData loginData = LoginManager.getInstance().loginData;
        if (loginData != null) {
            params.put("uid", loginData.uid);
            params.put("token", loginData.token);
        }
        params.put("role_id", roleInfo.getRoleId());
        params.put("role_name", roleInfo.getRoleName());
        params.put("role_level", roleInfo.getRoleLevel());
        params.put("vip_level", roleInfo.getVipLevel());
        // server_id carries the role's game server id.
        params.put("server_id", roleInfo.getGameServerId());
        params.put("server_name", roleInfo.getGameServerName());
        return params;
    }

    /**
     * Writes every record field into the caller's map in place, null ones included, and creates no
     * new map.
     */
    public final void putRecord(BaseRecord record, Map<String, Object> params) {
        params.put("app_id", record.appId);
        params.put("app_key", record.appKey);
        params.put("game_name", record.gameName);
        params.put("server_id", record.serverId);
        params.put("server_name", record.serverName);
        params.put("extra", record.extra);
        params.put("model", record.model);
        params.put("os_version", record.osVersion);
        params.put("phone_id", record.phoneId);
        params.put("version", record.version);
        params.put("network_status", record.networkStatus);
        params.put("screen", record.screenOption);
        params.put("wifi", record.wifi);
        params.put("tag", record.tag);
        params.put("android_id", record.androidId);
    }
}
