/*
 * Account registration panel shown inside DwLoginDialog. On construction it wires the inputs and
 * the agreement text. When no account or phone login records exist for the current sub game, it
 * prefills a generated account name and password. The register button validates lengths, the
 * agreement box and the server's can_reg flag, then posts to /sdk/acctreg/2. On success it saves
 * the credentials, records a registerSuccess event, installs the new LoginData in LoginManager and
 * swaps this dialog for KtQuickLoginDialog.
 */
package com.mellarel.sdk.external.dialog.view;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;
import app.sdk.core.impl.SdkDataManager;
import app.net.request.NetworkListenerAdapter;
import app.net.request.SdkRequestHelper;
import app.net.request.ServerConfig;
import app.sdk.login.impl.LoginManager;
import app.util.AgreementLinks;
import app.util.PasswordToggleListener;
import app.util.RequestUtil;
import sdk.model.LoginData;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListener;
import com.mellarel.sdk.external.dialog.DwLoginDialog;
import com.mellarel.sdk.external.dialog.KtQuickLoginDialog;
import com.mellarel.sdk.external.model.LoginInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号注册
 */
public class DwAccountRegisterView extends FrameLayout implements View.OnClickListener {
    public View mView;
    public Activity mActivity;
    public DwLoginDialog mDialog;
    public LinearLayout mBaseChildView;
    public TextView mAccountLogin;
    public TextView user_agreement;
    public CheckBox mAgreement;
    public Button mRegister;
    public EditText mAccount;
    public EditText mPassword;
    public LoginData lastLoginData;
    public String lastUsername;
    public String lastPwd;
    /**
     * Kept in sync with mAgreement by its change listener; registration is refused while it is
     * false.
     */
    public boolean isCheck = false;
    public CheckBox pwdCheckBox;

    public DwAccountRegisterView(DwLoginDialog parentDialog, Activity activity, LinearLayout parentView, TextView accountLogin) {
        super(activity);
        this.mActivity = activity;
        this.mDialog = parentDialog;
        this.mBaseChildView = parentView;
        this.mAccountLogin = accountLogin;

        int layout = SdkUtils.getResourceIdOfType("layout", "ddddw_register_account");
        mView = FrameLayout.inflate(activity, layout, this);

        initView(mView);
    }


    public void initView(View view) {
        mAccount = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_register_account"));
        mPassword = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_register_password"));
        mAgreement = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_register_cb_agreement"));
        user_agreement = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_register_tv_agreement"));
        mRegister = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_register"));
        pwdCheckBox = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_regist_pwd_cb"));
        mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        user_agreement.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        pwdCheckBox.setOnCheckedChangeListener(new PasswordToggleListener(mPassword));

        mAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;
            }
        });

        //协议
        AgreementLinks.setAgreementText(mActivity, "kkkkt_text_agreement", user_agreement, mAgreement);

        // Prefilling happens only for a first-time user: both the account list and the phone list
        // must be empty, otherwise the fields stay blank.
        List<LoginInfo> accountLogins = SdkUtils.loadLoginList(mActivity, RCSDK.getInstance().getSubGameId());
        List<LoginInfo> phoneLogins = SdkUtils.readLoginList(RCSDK.getInstance().getSubGameId(), false);
        if (RequestUtil.isEmptyCollection(accountLogins) && RequestUtil.isEmptyCollection(phoneLogins)) {
            doQuickLogin();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mRegister) {
            String username = TextBuilder.textOf(mAccount);
            String pwd = TextBuilder.textOf(mPassword);
            // The username must be 6 to 12 characters inclusive; for example, "abc12" (5) and
            // "abcdefghijklm" (13) are rejected here before any network call.
            if (TextUtils.isEmpty(username) || username.length() < 6 || username.length() > 12) {
                SdkUtils.showToast(mActivity, "用户名不能少于6位或者大于12位");
                return;
            }
            // The password needs at least 6 characters and has no upper limit.
            if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                SdkUtils.showToast(mActivity, "密码不能少于6位");
                return;
            }
            if (isCheck) {
                // The checks run in this order: length, then agreement, then the init data's
                // can_reg value. A value of 2 blocks registration with a long toast; any other
                // value proceeds.
                if (RCSDK.getInstance().getRcInitData().getCan_reg() == 2) {
                    Toast.makeText(mActivity, "不可注册，请联系客服", Toast.LENGTH_LONG).show();
                } else {
                    register(username, pwd);
                }
            } else {
                SdkUtils.showToast(mActivity, "请勾选用户协议");
            }
        }
    }

    /**
     * 一键登录
     */
    private void doQuickLogin() {
        // The generated list is used only when it has at least two entries. The first entry
        // becomes the account after ServerConfig.accountPrefix, and the second becomes the
        // password after "u".
        List<String> quickAccount = RequestUtil.generateNonces(mActivity);
        if (quickAccount.size() >= 2) {
            mAccount.setText(ServerConfig.accountPrefix + quickAccount.get(0));
            mPassword.setText("u" + quickAccount.get(1));
        }
    }


    /**
     * 注册游戏
     */
    private void register(final String username, final String pwd) {
        SdkDataManager sdkDataManager = RCSDK.getInstance().getSdkDataManager();
        // onError only shows the message; unlike the login view, it does not notify the login
        // callback.
        INetworkListener listener = new INetworkListener() {
            @Override
            public void onError(String msg) {
                SdkUtils.showToast(mActivity, msg);
            }

            @Override
            public void onFinished(JSONObject jsonObject) {
                RGameLog.i("register 账号密码注册接口返回参数：" + jsonObject.toString());
                LoginData loginData = LoginManager.getInstance().parseLoginData(jsonObject);
                // The raw password is kept on the LoginData, since the parsed response is not
                // relied on to carry it.
                loginData.pwd = pwd;
                // Saving the credentials puts the new account into the login view's history list
                // for this sub game.
                SdkUtils.saveLoginRecord(mActivity, username, pwd, RCSDK.getInstance().getSubGameId());
                //埋点-账号注册成功统计
                Map<String, Object> params = new HashMap<>();
                // Uses the uid from the parsed response as the accountId for the registerSuccess
                // event.
                params.put("accountId",loginData.uid);
                MellaRelSDK.getInstance().trackEvent("registerSuccess",params);

                LoginManager.getInstance().verifyToken(loginData, RCSDK.getInstance().getLoginCallback());
                LoginManager.getInstance().showWelcomeToast(mActivity, loginData.uname);
                LoginManager.getInstance().loginData = loginData;
                // Shows the new account and password; its button leads to KtSaveScreensDialog,
                // whose countdown then brings up the float view.
                new KtQuickLoginDialog().show(mActivity.getFragmentManager(), "quickLoginDialog");
                mDialog.dismiss();
            }
        };
        SdkRequestHelper requestHelper = sdkDataManager.requestHelper;
        String url = SdkUtils.concat(ServerConfig.baseUrl, "/sdk/acctreg/2");
        // Request parameters are built with requestHelper from the uname and pwd pairs.
        Map params = TextBuilder.buildParams(requestHelper, "uname", username, "pwd", pwd);
        // Only the parameter keys are logged, so the username and password values are not written
        // to the log.
        RGameLog.i("register 账号密码注册参数:" + params.keySet());
        requestHelper.postRequest(url, params, new NetworkListenerAdapter(listener));
    }


}
