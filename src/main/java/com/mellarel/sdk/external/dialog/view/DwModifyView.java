/*
 * Runs the password-change page of the user center dialog: it sets the dialog's title, shows the
 * account uid, and picks one of two sections by whether the current login data has a phone. With a
 * phone, the user asks the data manager to send a code, then submits the code and the new password
 * twice; onClick checks them before modifyPwd posts them. Without a phone, only the bind button
 * works, and it hands control back to the dialog. Every phone value comes from LoginManager's
 * loginData, which modifyPwd also updates once the reset call finishes.
 */
package com.mellarel.sdk.external.dialog.view;

import app.base.lang.text.TextBuilder;
import app.sdk.core.impl.SdkDataManager;
import app.net.request.NetworkListenerAdapter;
import app.net.request.SdkRequestHelper;
import app.net.request.ServerConfig;
import app.sdk.login.impl.LoginManager;
import app.sdk.support.VerifyCodeTimer;
import sdk.http.core.request.util.SdkUtils;
import sdk.model.LoginData;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListener;
import com.mellarel.sdk.external.dialog.DwUserCenterDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class DwModifyView extends FrameLayout implements View.OnClickListener{

    /**
     * Owning dialog, used to close it after a reset and to switch it to the bind-phone page.
     */
    public DwUserCenterDialog mDialog;

    public Activity mActivity;
    public View mView;
    public TextView mTitleText;
    public EditText phoneEdit;
    public EditText password;
    public EditText passwordAgain;
    public EditText codeEdit;
    public Button getCodeButton;
    public Button modifyButton;
    public TextView accountText;
    /**
     * Overwritten from loginData.phone on each code or submit click, so it never holds what the
     * user typed.
     */
    public String phone;
    public LinearLayout modifyLinear, modifyBindLinear;
    public Button bindPhoneButton;
    /**
     * Replaced by a new timer each time a send reply's msg contains 成功.
     */
    public VerifyCodeTimer mCodeCountDown;

    /**
     * Inflates the layout into this FrameLayout and wires it; mTitleText must already be non-null
     * because initView writes the title into it.
     */
    public DwModifyView(DwUserCenterDialog mDialog, Activity activity, TextView mTitleText) {
        super(activity);
        this.mActivity = activity;
        this.mDialog = mDialog;
        this.mTitleText = mTitleText;
        mView = inflate(mActivity, SdkUtils.getResourceIdOfType("layout", "ddddw_view_modify_password"), this);
        initView(mView);
    }

    /**
     * Asks the data manager to send a reset code to phone; the reply's msg is always toasted and
     * only decides whether the countdown starts.
     */
    private void sendModifyCode(String phone) {
        SdkDataManager sdkDataManager = RCSDK.getInstance().getSdkDataManager();
        sdkDataManager.sendModifyPwdCode(phone, new INetworkListener() {
            @Override
            public void onError(String msg) {
                SdkUtils.showToast(mActivity, msg);
            }

            @Override
            public void onFinished(JSONObject json) {
                RGameLog.i("手机改密码获取验证码接口返回参数:" + json);
                SdkUtils.getJsonInt(json, "code");
                String msg = SdkUtils.getJsonString(json, "msg");
                SdkUtils.showToast(mActivity, msg);
                //提示信息包含“成功”时开始倒计时
                if (msg.indexOf("成功") != -1) {
                    // The countdown lasts 60 * 1000 = 60000 ms and ticks every 1000 ms, so the
                    // getCodeButton counts down 60 steps. It starts only when the message
                    // contains "成功", so a failed send leaves the button usable.
                    mCodeCountDown = new VerifyCodeTimer(60 * 1000, 1000, getCodeButton);
                    mCodeCountDown.start();
                }
            }
        });
    }

    /**
     * Posts phone, captcha and the new password to baseUrl + /sdk/resetpwd. When the call
     * finishes, the msg is toasted, the in-memory password is replaced, the credentials are saved
     * again under the current user name and subgame id, and the dialog closes; onError only
     * toasts.
     */
    private void modifyPwd(String phoneNum, String code, final String passwordStr) {
        SdkDataManager sdkDataManager = RCSDK.getInstance().getSdkDataManager();
        INetworkListener networkListener = new INetworkListener() {
            @Override
            public void onError(String msg) {
                SdkUtils.showToast(mActivity, msg);
            }

            @Override
            public void onFinished(JSONObject json) {
                RGameLog.i("modifyPassword 手机改密码请求接口返回数据：" + json);
                SdkUtils.getJsonInt(json, "code");
                String msg = SdkUtils.getJsonString(json, "msg");

                SdkUtils.showToast(mActivity, msg);
                //更新本地登录数据中的密码
                LoginManager.getInstance().loginData.pwd = passwordStr;
                // The name is read from the same loginData whose pwd was just set, so the saved
                // pair matches the in-memory one.
                String userName = LoginManager.getInstance().loginData.uname;
                //本地保存密码
                SdkUtils.saveLoginCredentials(mActivity, userName, passwordStr, RCSDK.getInstance().getSubGameId(), false);
                mDialog.closeDialog();
            }
        };

        SdkRequestHelper requestHelper = sdkDataManager.requestHelper;
        Map<String, Object> params = TextBuilder.buildParams(requestHelper, "phone", phoneNum, "captcha", code);
        // pwd is added after buildParams, so only phone and captcha pass through that helper.
        params.put("pwd",passwordStr);

        String url = SdkUtils.concat(ServerConfig.baseUrl, "/sdk/resetpwd");
        //日志中不输出密码
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("pwd");
        RGameLog.i("modifyPassword 手机改密码接口请求参数" + logParams);

        NetworkListenerAdapter listenerAdapter = new NetworkListenerAdapter(networkListener);
        requestHelper.postRequest(url, params, listenerAdapter);

    }

    /**
     * Looks up views by resource name through SdkUtils, so each id name must exist in the inflated
     * layout; findViewById returns null otherwise and the listener and visibility calls below
     * would fail.
     */
    public void initView(View view){
        mTitleText.setText(SdkUtils.getStringResource("ddddw_tv_modify_pwd_title"));

        accountText = view.findViewById(SdkUtils.getResourceIdOfType("id","account_tv"));
        phoneEdit = view.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_et_modify_phone_number"));
        codeEdit = view.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_et_modify_phone_code"));
        password = view.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_et_modify_pwd"));
        getCodeButton = view.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_btn_modify_phone_getcode"));
        passwordAgain = view.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_et_modify_pwd_again"));
        modifyButton = view.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_btn_modify_login"));
        modifyLinear = (LinearLayout) view.findViewById(SdkUtils.getResourceIdOfType("id","modify_pwd_ll"));
        modifyBindLinear = (LinearLayout) view.findViewById(SdkUtils.getResourceIdOfType("id","modify_unbind_ph_ll"));
        bindPhoneButton = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id","ddddw_modify_pwd_bind"));
        bindPhoneButton.setOnClickListener(this);

        // With a bound phone, the field shows phoneHide and is locked. Requests send
        // loginData.phone, not the field text.
        String phone = LoginManager.getInstance().loginData.phone;
        if (!TextUtils.isEmpty(phone)) {
            String maskedPhone = LoginManager.getInstance().loginData.phoneHide;
            phoneEdit.setEnabled(false);
            phoneEdit.setText(maskedPhone);
            modifyLinear.setVisibility(VISIBLE);
            modifyBindLinear.setVisibility(GONE);
        } else {
            modifyLinear.setVisibility(GONE);
            modifyBindLinear.setVisibility(VISIBLE);
        }

        getCodeButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);

        LoginData loginData = LoginManager.getInstance().loginData;
        // Shows the label followed by the uid, e.g. uid 1024 gives "账户ID:1024".
        accountText.setText(TextBuilder.newBuilder("账户ID:").append(loginData.uid).toString());
    }

    /**
     * Dispatches on the identity of the clicked view among the three buttons wired in initView;
     * any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == getCodeButton) { //获取手机验证码
            phone = LoginManager.getInstance().loginData.phone;
            if(TextUtils.isEmpty(phone)){
                SdkUtils.showToast(mActivity,"手机号码不能为空");
            }else{
                sendModifyCode(phone);
            }
        } else if (v == modifyButton) { //手机改密码

            // Checks run in order and stop at the first failure, so one click shows at most one
            // toast, and modifyPwd runs only when all five pass. Example: code "1234", pwd "abc"
            // and pwdAgain "abd" pass the empty checks and stop at the mismatch toast.
            String code = TextBuilder.getText(codeEdit);
            String pwd = TextBuilder.getText(password);
            phone = LoginManager.getInstance().loginData.phone.trim();
            String pwdAgain = TextBuilder.getText(passwordAgain);

            if (TextUtils.isEmpty(phone)) {
                SdkUtils.showToast(mActivity, "手机号码不能为空");
            } else if (TextUtils.isEmpty(code)) {
                SdkUtils.showToast(mActivity, "验证码不能为空");
            } else if (TextUtils.isEmpty(pwd)) {
                SdkUtils.showToast(mActivity, "密码不能为空");
            } else if (TextUtils.isEmpty(pwdAgain)) {
                SdkUtils.showToast(mActivity, "新密码不能为空");
            } else if (!pwd.equals(pwdAgain)){
                SdkUtils.showToast(mActivity, "两次密码输入不一致，请重新输入");
            }else {
                modifyPwd(phone,code,pwd);
            }
        } else if (v == bindPhoneButton) {
            // Only opens the bind-phone page; the user center stays showing it.
            mDialog.openBindPhone(true);
        }
    }

}
