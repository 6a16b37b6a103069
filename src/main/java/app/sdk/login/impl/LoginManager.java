/*
 * Drives the SDK login flow from saved credentials through to the prompts shown after login.
 * autoLogin either opens the auto-login dialog with stored credentials or falls back to the login
 * dialog. The phone and username login methods post credentials, parse the reply into LoginData
 * and call verifyToken, which runs a second server check and reports 10000 or 10001 to the
 * caller's IPluginCallback. checkBindState then decides whether to ask for phone binding or
 * identity verification, or to just show the floating view. The single shared instance keeps
 * loginData and the dialogs between these calls.
 */
package app.sdk.login.impl;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;
import app.sdk.core.impl.SdkDataManager;
import sdk.model.LoginData;
import app.net.request.NetworkListenerAdapter;
import app.net.request.SdkRequestHelper;
import app.net.request.ServerConfig;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListener;
import com.mellarel.sdk.external.dialog.DwBindCardDialog;
import com.mellarel.sdk.external.dialog.DwBindPhoneDialog;
import com.mellarel.sdk.external.dialog.DwLoginDialog;
import com.mellarel.sdk.external.dialog.KtAutoLoginDialog;
import com.mellarel.sdk.external.dialog.view.FloatView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    /**
     * Shared instance returned by getInstance; callbacks in this class also reach state through
     * it, so they all act on the same loginData.
     */
    public static LoginManager instance;

    // 是否已自动登录启动过
    public boolean autoLoginStarted = false;

    // 登录 Dialog
    public DwLoginDialog loginDialog;

    public Fragment fragment;

    // 登录结果数据
    public LoginData loginData;

    // 实名认证 Dialog
    public DwBindCardDialog bindCardDialog;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * 自动登录入口
     * 检查本地存储的账号密码，如果存在则尝试自动登录，否则显示登录 Dialog
     */
    public void autoLogin(final Activity activity, final IPluginCallback callback) {
        // Auto-login is opt-in: the kkkkt_auto_login flag in this private preferences file must be
        // true, otherwise the method falls through to the ordinary login dialog.
        final SharedPreferences preferences = activity.getSharedPreferences("baizesdk.xml", Context.MODE_PRIVATE);
        if (preferences.getBoolean("kkkkt_auto_login",false)) {
            this.autoLoginStarted = true;
            // The stored login type picks which credential pair is read: a phone user gets
            // kkkkt_phone and kkkkt_phone_pwd, anyone else gets kkkkt_account and kkkkt_password.
            boolean isPhone = isPhoneLoginType(activity);
            String passwordKey = isPhone ? "kkkkt_phone_pwd" : "kkkkt_password";
            String accountKey = isPhone ? "kkkkt_phone" : "kkkkt_account";
            String account = SdkUtils.getPrefString(activity, accountKey);
            String password = SdkUtils.getPrefString(activity, passwordKey);
            // The dialog gets the whole request plus the account separately; this method sends no
            // login request itself.
            KtAutoLoginDialog dialog = new KtAutoLoginDialog(new AutoLoginRequest(this, isPhone, activity, callback, account, password), account);
            FragmentManager fragmentManager = activity.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Tagged with the activity's simple class name; commitAllowingStateLoss lets the
            // commit proceed even after the activity has saved its state.
            transaction.add(dialog, activity.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
        } else {
            RCSDK.getInstance().getRcInitData();
            showLoginDialog(activity);
        }
    }



    /**
     * 显示登录 Dialog
     */
    public void showLoginDialog(Activity activity) {

        // Acts as a toggle once a dialog exists. The first call creates it and shows it under the
        // tag loginDialog. Later calls show it again when no fragment with that tag is attached,
        // and dismiss it when one is. Example: show, then call again while it is open, and the
        // second call closes it.
        if (loginDialog == null) {
            loginDialog = new DwLoginDialog();
            loginDialog.show(activity.getFragmentManager(), "loginDialog");
        } else {
            fragment = activity.getFragmentManager().findFragmentByTag("loginDialog");
            if (fragment == null) {
                loginDialog.show(activity.getFragmentManager(), "loginDialog");
            } else {
                loginDialog.dismissAllowingStateLoss();
            }
        }

    }

    /**
     * 手机号自动登录
     */
    public final void loginWithPhone(final Activity activity, final IPluginCallback callback, String phoneNumber, final String password) {
        SdkDataManager dataManager = RCSDK.getInstance().getSdkDataManager();
        INetworkListener networkListener = new INetworkListener() {
            @Override
            public void onFinished(JSONObject data) {
                RGameLog.i("autoLogin 手机自动登录接口返回参数:" + data.toString());
                // 解析登录数据
                LoginData loginData = LoginManager.this.parseLoginData(data);
                loginData.pwd = password;
                RGameLog.i("loginData:" + data.toString());
                // 验证 Token
                LoginManager.this.verifyToken(loginData, callback);
                // 显示欢迎信息
                LoginManager.this.showWelcomeToast(activity, loginData.uname);
                // Unlike loginWithUsername, this path stores the result on the shared instance and
                // goes through showFloatView, which reads that shared loginData back before
                // checking the bind state.
                LoginManager.getInstance().loginData = loginData;
                LoginManager.getInstance().showFloatView();
            }

            @Override
            public void onError(String message) {
                RGameLog.d("sdk login fail:" + message);
                // A failed phone auto-login sends the user back to the login dialog instead of
                // reporting failure to the callback.
                LoginManager.this.showLoginDialog(activity);
            }
        };
        SdkRequestHelper requestHelper = dataManager.requestHelper;
        Map<String, Object> params = TextBuilder.buildParams(requestHelper, "phone", phoneNumber, "pwd", password);
        RGameLog.i("oauthPhoneLogin 手机自动登录参数:" + withoutPassword(params));
        String loginUrl = SdkUtils.concat(ServerConfig.baseUrl, "/sdk/againPhoneLogin");
        requestHelper.postRequest(loginUrl, params, new NetworkListenerAdapter(networkListener));
    }

    /**
     * 销毁浮动窗口
     */
    public void destroyFloatView() {
        FloatView.getInstance(RCSDK.getInstance().getContext()).destroy();
    }

    /**
     * 账号密码自动登录
     */
    public final void loginWithUsername(final Activity activity, final IPluginCallback callback, String username, final String password) {
        SdkDataManager dataManager = RCSDK.getInstance().getSdkDataManager();
        INetworkListener networkListener = new INetworkListener() {
            @Override
            public void onFinished(JSONObject data) {
                RGameLog.i("autoLogin 自动登录接口返回参数:" + data.toString());
                LoginData loginData = LoginManager.this.parseLoginData(data);
                loginData.pwd = password;
                RGameLog.i("loginData:" + data.toString());
                LoginManager.this.verifyToken(loginData, callback);
                LoginManager.this.showWelcomeToast(activity, loginData.uname);
                // The bind check uses the activity given here, and the phone-binding prompt is
                // never skipped on this path.
                LoginManager.this.checkBindState(activity, loginData,false);
            }

            @Override
            public void onError(String message) {
                RGameLog.d("sdk login fail:" + message);
                // Failure is reported with code 10001 and a fixed message, not the server's
                // message.
                callback.onFinished(10001, "sdk login fail");
            }
        };
        SdkRequestHelper sdkRequestHelper = dataManager.requestHelper;
        Map<String, Object> params = TextBuilder.buildParams(sdkRequestHelper, "uname", username, "pwd", password);
        RGameLog.i("autoLogin 自动登录参数:" + withoutPassword(params));
        String loginUrl = SdkUtils.concat(ServerConfig.baseUrl, "/sdk/ulogin/f");
        sdkRequestHelper.postRequest(loginUrl, params, new NetworkListenerAdapter(networkListener));
    }

    /**
     * 验证 Token
     */
    public void verifyToken(final LoginData loginData, final IPluginCallback callback) {

        // Stored before the request, so the shared instance holds this login data even if
        // verification later fails or never returns.
        this.loginData = loginData;
        String partnerUId = loginData.uid;
        String partnerUname = loginData.uname;
        String token = loginData.token;
        // The ext parameter is a JSON string of partner_uid, partner_uname and token, taken from
        // the first login's reply.
        JSONObject data = new JSONObject();

        try {
            data.put("partner_uid", partnerUId);
            data.put("partner_uname", partnerUname);
            data.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ext = data.toString();
        SdkDataManager dataManager = RCSDK.getInstance().getSdkDataManager();
        INetworkListener networkListener = new INetworkListener() {
            @Override
            public void onError(String message) {
                callback.onFinished(10001, message);
            }

            @Override
            public void onFinished(JSONObject data) {
                RGameLog.i("authToken 渠道二次验签接口返回参数:" + data.toString());
                RGameLog.i("doAuth onFinished:" + data.toString());
                // Success is judged by the suc flag alone. The reply JSON is then extended with
                // username, uid, loginPluginName and the access_token as token, and the caller
                // receives that whole object as a string with code 10000.
                boolean success = SdkUtils.getJsonBoolean(data, "suc");
                if (success) {
                    String uid = SdkUtils.getJsonString(data, "uid");
                    String token = SdkUtils.getJsonString(data, "access_token");


                    try {
                        data.put("username", loginData.uname);
                        data.put("uid", uid);
                        data.put("loginPluginName", RCSDK.class.getSimpleName());
                        data.put("token", token);
                    } catch (JSONException e) {
                    }

                    // 登录成功事件参数
                    Map<String, Object> eventParams = new HashMap<>();
                    eventParams.put("accountId", uid);

                    // 上报登录成功事件
                    MellaRelSDK.getInstance().trackEvent("loginSuccess", eventParams);

                    callback.onFinished(10000, data.toString());
                } else {
                    // A reply without suc reports 10001 with a null message, unlike network
                    // errors, which pass their message through.
                    callback.onFinished(10001, null);
                }

            }
        };
        SdkRequestHelper sdkRequestHelper = dataManager.requestHelper;
        // Starts from the helper's common init parameters and adds only ext.
        Map<String, Object> params = sdkRequestHelper.getInitParams();
        params.put("ext", ext);
        RGameLog.i("authToken 渠道二次验签参数:" + params);
        String authUrl = SdkUtils.concat(ServerConfig.baseUrl, "/auth/ktgame");
        sdkRequestHelper.postRequest(authUrl, params, new NetworkListenerAdapter(networkListener));
    }

    /**
     * 解析登录数据
     */
    public LoginData parseLoginData(JSONObject data) {
        // Builds a new LoginData from the reply field by field; channel comes from the SDK base
        // info rather than from the reply.
        LoginData loginData = new LoginData();
        loginData.bindPhone = SdkUtils.getJsonInt(data, "bind_phone");
        loginData.idCard = SdkUtils.getJsonInt(data, "id_card");
        loginData.token = SdkUtils.getJsonString(data, "token");
        loginData.uname = SdkUtils.getJsonString(data, "uname");
        loginData.uid = SdkUtils.getJsonString(data, "uid");
        SdkUtils.getJsonInt(data, "exists");
        loginData.pwd = SdkUtils.getJsonString(data, "pwd");
        SdkUtils.getJsonInt(data, "status");
        loginData.cardId = SdkUtils.getJsonString(data, "card_id");
        loginData.cardName = SdkUtils.getJsonString(data, "card_name");
        loginData.phone = SdkUtils.getJsonString(data, "phone");
        loginData.phoneHide = SdkUtils.getJsonString(data, "phone_hide");
        loginData.channel = RCSDK.getInstance().getSdkBaseInfo().channelId;
        return loginData;
    }

    /**
     * 显示欢迎 Toast
     */
    public void showWelcomeToast(Context context, String uname) {
        SdkUtils.showToast(context, uname + ",欢迎进入游戏");
    }

    /**
     * 显示浮动窗口
     */
    public void showFloatView() {

        // Checks binding with the phone prompt enabled, using the SDK context and the shared
        // loginData.
        RCSDK.getInstance().getRcInitData();
        LoginData loginData = LoginManager.getInstance().loginData;
        this.checkBindState(RCSDK.getInstance().getContext(), loginData,false);
    }


    /**
     * 根据绑定状态展示相应界面
     */
    public void showFloatViewWithCheck(boolean skipBindPhone) {

        RCSDK.getInstance().getRcInitData();
        LoginData loginData = LoginManager.getInstance().loginData;
        this.checkBindState(RCSDK.getInstance().getContext(), loginData,skipBindPhone);

    }

    /**
     * 根据绑定状态展示相应界面
     */
    public final void checkBindState(Activity activity, LoginData loginData, boolean skipBindPhone) {
        // Value 2 marks a missing binding, and phone is checked first. With bindPhone 2 and
        // skipBindPhone false, the phone dialog and the float view show, and identity is not
        // checked in this call. If the phone prompt is skipped or not needed and idCard is 2, only
        // the card dialog shows, without the float view. Otherwise only the float view shows.
        if (loginData.bindPhone == 2 && !skipBindPhone) {
            // 手机号未绑定 弹出手机绑定界面
            DwBindPhoneDialog bindPhoneDialog = new DwBindPhoneDialog();
            // Not cancelable, so back presses and outside touches cannot dismiss it.
            bindPhoneDialog.setCancelable(false);
            bindPhoneDialog.show(activity.getFragmentManager(), "bindPhoneDialog");

            // 显示浮动窗口
            FloatView.getInstance(RCSDK.getInstance().getContext()).show();
            return;
        }
        if (loginData.idCard == 2) {
            // 实名未绑定 弹出实名绑定界面
            showBindCardDialog(activity);
            return;
        }
        // 显示浮动窗口
        FloatView.getInstance(RCSDK.getInstance().getContext()).show();
    }

    /**
     * 是否是手机登录类型
     */
    public boolean isPhoneLoginType(Context context) {
        // Phone login applies only when the stored kkkkt_login_type equals the string 2; a missing
        // value compares false because the constant is on the left.
        return "2".equals(SdkUtils.getPrefString(context, "kkkkt_login_type"));
    }

    /**
     * 显示实名认证 Dialog
     */
    public void showBindCardDialog(Activity activity) {
        // A new dialog replaces the previous reference on every call, so bindCardDialog points at
        // the most recently shown one.
        bindCardDialog = new DwBindCardDialog();
        bindCardDialog.setCancelable(false);
        bindCardDialog.show(activity.getFragmentManager(), "bindCardDialog");
    }

    /**
     * 日志用参数，不含密码
     */
    private static Map<String, Object> withoutPassword(Map<String, Object> params) {
        // Copies first, so removing pwd affects only the logged map; the map posted to the server
        // still carries the password.
        Map<String, Object> copy = new HashMap<>(params);
        copy.remove("pwd");
        return copy;
    }

    /**
     * 复制到剪贴板
     */
    public void copyToClipboard(String text, Context context) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }
}
