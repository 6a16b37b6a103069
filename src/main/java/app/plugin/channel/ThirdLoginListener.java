/*
 * Handles the server's reply to a third-party login. On success it dismisses the loading dialog,
 * makes uid and uname the current login data, and saves the token, plugin name and login type 3 to
 * local storage. It adds those values to the response JSON, tracks a loginSuccess event with the
 * uid as accountId, passes the JSON to the callback with code 10000, then starts real-name
 * verification if the plugin reports the user unverified. On error it dismisses the dialog and
 * reports 10001 with the error text.
 */
package app.plugin.channel;

import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.http.core.request.util.SdkUtils;
import app.sdk.login.impl.LoginManager;
import app.base.lang.text.TextBuilder;
import sdk.model.LoginData;

public class ThirdLoginListener implements INetworkListener {
    public final ChannelLoginPlugin loginPlugin;
    public final String pluginName;
    public final IPluginCallback callback;

    public ThirdLoginListener(ChannelLoginPlugin loginPlugin, String pluginName, IPluginCallback callback) {
        this.loginPlugin = loginPlugin;
        this.pluginName = pluginName;
        this.callback = callback;
    }

    @Override
    public void onFinished(JSONObject response) {
        // The response carries the access token, so only the uid is logged
        StringBuilder message = TextBuilder.start("thirdLogin listener数据:");
        message.append(response.optString("uid"));
        RGameLog.i(message.toString());

        RCSDK.getInstance().dismissLoadingDialog();

        String uid = SdkUtils.getJsonString(response, "uid");
        String uname = SdkUtils.getJsonString(response, "uname");
        SdkUtils.getJsonString(response, "partner_uid");
        SdkUtils.getJsonString(response, "partner_uname");
        String token = SdkUtils.getJsonString(response, "access_token");

        LoginData data = new LoginData();
        data.uid = uid;
        data.uname = uname;
        LoginManager.getInstance().loginData = data;
        SdkUtils.saveValue(loginPlugin.activity, "token", token);
        SdkUtils.saveValue(loginPlugin.activity, "loginPluginName", this.pluginName);
        SdkUtils.saveValue(loginPlugin.activity, "userLoginType", 3);

        try {
            // Added before the callback is notified so the JSON passed on carries token,
            // loginPluginName and userLoginType; putting a null value removes that key instead.
            response.put("uid", uid);
            response.put("token", token);
            response.put("loginPluginName", this.pluginName);
            response.put("userLoginType", 3);
        } catch (JSONException e) {
        }

        Map<String, Object> args = new HashMap<>();
        args.put("accountId", uid);
        MellaRelSDK.getInstance().trackEvent("loginSuccess", args);
        if (this.callback != null) {
            this.callback.onFinished(10000, response.toString());
        }
        // Runs after the callback, with the plugin's activity and no callback of its own.
        if (!loginPlugin.isVerify()) {
            loginPlugin.realNameVerify(loginPlugin.activity, 3, null);
        }
    }

    /**
     * No login data is stored and no event is tracked on failure.
     */
    @Override
    public void onError(String error) {
        RCSDK.getInstance().dismissLoadingDialog();
        if (this.callback != null) {
            this.callback.onFinished(10001, error);
        }
    }
}
