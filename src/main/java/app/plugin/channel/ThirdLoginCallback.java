/*
 * Receives the result of a third-party login step and passes it on. On code 10000 it reads uid,
 * uname, token and ext from the JSON message and hands them, with the plugin name, to the login
 * plugin's thirdPartyLogin. On any other code it dismisses the loading indicator and reports 10001
 * with the original message to the wrapped callback, if there is one.
 */
package app.plugin.channel;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.callback.IPluginCallback;

import org.json.JSONObject;

import sdk.http.core.request.util.SdkUtils;

public class ThirdLoginCallback implements IPluginCallback {
    public final ChannelLoginPlugin loginPlugin;
    public final String pluginName;
    public final IPluginCallback callback;

    public ThirdLoginCallback(ChannelLoginPlugin loginPlugin, String pluginName, IPluginCallback callback) {
        this.loginPlugin = loginPlugin;
        this.pluginName = pluginName;
        this.callback = callback;
    }

    @Override
    public void onFinished(int errorCode, String message) {
        // The message carries the login token, so only the result code is logged
        RGameLog.i("startThirdLogin onFinished:" + errorCode);
        if (errorCode == 10000) {
            JSONObject data = SdkUtils.parseJsonObject(message);
            String uid = SdkUtils.getJsonString(data, "uid");
            String uname = SdkUtils.getJsonString(data, "uname");
            String token = SdkUtils.getJsonString(data, "token");
            String extra = SdkUtils.getJsonString(data, "ext");
            boolean isRefreshLogin = SdkUtils.getJsonBoolean(data, "isRefreshLogin");
            RGameLog.i("startThirdLogin isRefreshLogin:" + isRefreshLogin);
            // A refresh login passes null instead of the wrapped callback, so that callback is not
            // handed on; when isRefreshLogin is false it is passed through.
            this.loginPlugin.thirdPartyLogin(uname, uid, token, extra, this.pluginName, isRefreshLogin ? null : this.callback);
            return;
        }
        loginPlugin.dismissLoading();
        if (this.callback != null) {
            this.callback.onFinished(10001, message);
        }
    }

}
