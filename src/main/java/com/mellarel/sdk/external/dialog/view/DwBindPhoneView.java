/*
 * Phone-binding screen for the user-center dialog. One layout holds three panels: an unbound panel
 * for entering a number and a code, panel one for a user who already has a phone, and panel two
 * for entering a replacement number. initView picks the starting panel from LoginManager's login
 * data. onClick sends each button to a request method, and its callbacks update that login data,
 * the panels or the dialog. Rebinding has to go in order: get a code for the old phone, verify it,
 * then request and submit a code for the new number.
 */
package com.mellarel.sdk.external.dialog.view;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;
import app.sdk.core.impl.SdkDataManager;
import app.net.request.NetworkListenerV2Adapter;
import app.net.request.SdkRequestHelper;
import app.net.request.ServerConfig;
import app.sdk.login.impl.LoginManager;
import app.sdk.support.VerifyCodeTimer;
import sdk.model.LoginData;

import android.app.Activity;
import android.text.InputType;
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
import com.mellarel.sdk.external.api.INetworkListenerV2;
import com.mellarel.sdk.external.dialog.DwUserCenterDialog;

import java.util.Map;

import org.json.JSONObject;

public class DwBindPhoneView extends FrameLayout implements View.OnClickListener{

    /**
     * Since inflate is given this view as the parent, it returns that parent, so mView is this
     * FrameLayout itself and not a separate child.
     */
    public View mView;
    public DwUserCenterDialog mDialog;
    public Activity mActivity;
    /**
     * This title view belongs to the dialog, and initView overwrites its text, so building this
     * view changes the dialog header.
     */
    public TextView mTitleText;


    //账户id
    public TextView accountTv;
    //未绑定视图
    public EditText phone, code;
    /**
     * These hold the last values read from whichever fields the clicked button uses. Every onClick
     * branch that uses them assigns them first, so they never carry input from one action to the
     * next.
     */
    public String phoneNum, codeNum;
    public Button getCode, bind;
    public LinearLayout unBindLinear;
    public TextView bindPhoneTv;

    //已绑定视图
    public LinearLayout bindLinearView1;
    public TextView bindPhoneNumTv;
    public EditText yetBindPhoneCode;//老手机绑定验证码
    public Button yetBindCode;// 绑定老手机验证码按钮
    public Button changeBindBtn;

    public LinearLayout bindLinearView2;
    public EditText changeBindNumEt;//换绑新手机手机号码
    public EditText changeBindCodeEt;//换绑新手机验证码
    public Button changeBindBtnCode;//换绑新手机获取验证码按钮
    public TextView yetBindTv;
    public Button changeBindBtn2;//换绑按钮

    /**
     * This field holds only the most recently started countdown; getCode and getYetBindCode both
     * overwrite it when a code is sent.
     */
    public VerifyCodeTimer mCodeCountDown;

    /**
     * When true, a successful bind opens the change-password screen after returning to the main
     * view. Nothing but setFromChangePwd changes it.
     */
    public boolean isFromChangePwd = false;

    public DwBindPhoneView(DwUserCenterDialog dialog, Activity activity, TextView titleText) {
        super(activity);
        this.mActivity = activity;
        mDialog = dialog;
        mTitleText = titleText;
        // initView must run after the inflate call, because it looks up every child in the
        // inflated layout.
        mView = FrameLayout.inflate(activity, SdkUtils.getResourceIdOfType("layout", "ddddw_view_bind_phone"), this);
        initView(mView);
    }

    public void initView(View view) {
        mTitleText.setText(SdkUtils.getStringResource("kkkkt_bind_phone_title_text"));
        accountTv = (TextView) view.findViewById(SdkUtils.getResourceIdOfType("id", "bind_ph_accout_tv"));
        unBindLinear = (LinearLayout) view.findViewById(SdkUtils.getResourceIdOfType("id", "unbind_ll"));
        phone = (EditText) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_bind_phone_number"));
        code = (EditText) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_bind_phone_code"));
        getCode = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_bind_phone_getcode"));
        bindPhoneTv = (TextView) view.findViewById(SdkUtils.getResourceIdOfType("id", "bindPhone_tv"));
        // Both hint views start hidden. getCode hides the one passed to it again after a code is
        // sent, and nothing in this class makes them visible.
        bindPhoneTv.setVisibility(View.GONE);
        bind = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_bind_phone"));

        phone.setInputType(InputType.TYPE_CLASS_NUMBER);//设置输入框的样式为纯数字

        getCode.setOnClickListener(this);
        bind.setOnClickListener(this);

        bindLinearView1 = (LinearLayout) view.findViewById(SdkUtils.getResourceIdOfType("id", "ch_bind_ll_view1"));
        bindPhoneNumTv = (TextView) view.findViewById(SdkUtils.getResourceIdOfType("id", "bind_p_num_tv"));
        yetBindPhoneCode = (EditText) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_ybind_phone_code"));
        yetBindCode = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_ybind_phone_getcode"));
        changeBindBtn = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_ch_bind_phone"));

        yetBindCode.setOnClickListener(this);
        changeBindBtn.setOnClickListener(this);

        bindLinearView2 = (LinearLayout) view.findViewById(SdkUtils.getResourceIdOfType("id", "ch_bind_ll_view2"));
        changeBindNumEt = (EditText) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_bind_phone_number_ch"));
        changeBindCodeEt = (EditText) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_bind_phone_code_ch"));
        changeBindBtnCode = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_bind_phone_getcode_ch"));
        yetBindTv = (TextView) view.findViewById(SdkUtils.getResourceIdOfType("id", "bindPhone_tv_ver"));
        yetBindTv.setVisibility(View.GONE);
        changeBindBtn2 = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_ch_bind_phone_view2"));

        changeBindBtnCode.setOnClickListener(this);
        changeBindBtn2.setOnClickListener(this);

        changeBindNumEt.setInputType(InputType.TYPE_CLASS_NUMBER);//设置输入框的样式为纯数字

        // Both bound panels start hidden, so a user with no stored phone sees only the unbound
        // panel, whose visibility is left as the layout sets it.
        bindLinearView1.setVisibility(View.GONE);
        bindLinearView2.setVisibility(View.GONE);

        LoginData loginData = LoginManager.getInstance().loginData;
        // The label is the literal prefix followed by the uid; for example, uid 1024 gives
        // 账户ID:1024.
        accountTv.setText(TextBuilder.of("账户ID:").append(loginData.uid).toString());

        // A null or empty phone means no phone is bound. Otherwise panel one shows the masked
        // number in phoneHide, which bindPhone fills after a bind.
        if (!TextUtils.isEmpty(LoginManager.getInstance().loginData.phone)) {
            bindLinearView1.setVisibility(View.VISIBLE);
            bindLinearView2.setVisibility(View.GONE);
            unBindLinear.setVisibility(View.GONE);
            bindPhoneNumTv.setText(LoginManager.getInstance().loginData.phoneHide);
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by identity against the fields found in initView, so each branch
        // handles exactly one button.
        if (view == getCode) {
            phoneNum = TextBuilder.textOf(phone);
            if (TextUtils.isEmpty(phoneNum)) {
                SdkUtils.showToast(mActivity, "电话号码不能为空");
                return;
            } else if (phoneNum.length() < 11){
                SdkUtils.showToast(mActivity, "请您输入正确的手机号码");
                return;
            }
            getCode(phoneNum, getCode, bindPhoneTv);
        } else if (view == bind) {
            phoneNum = TextBuilder.textOf(phone);
            codeNum = TextBuilder.textOf(code);
            // The bind path checks only that the fields are not empty, not the 11-character
            // minimum used when requesting a code.
            if (TextUtils.isEmpty(phoneNum)) {
                SdkUtils.showToast(mActivity, "电话号码不能为空");
                return;
            } else if (TextUtils.isEmpty(codeNum)) {
                SdkUtils.showToast(mActivity, "验证码不能为空");
                return;
            }
            bindPhone(phoneNum, codeNum, false);
        } else if (view == yetBindCode) {
            // The code goes to the stored bound number, not to anything typed, so the user must
            // have the old phone to continue.
            getYetBindCode(LoginManager.getInstance().loginData.phone, yetBindCode);
        } else if (view == changeBindBtn) {
            String verifyCode = TextBuilder.textOf(yetBindPhoneCode);
            if (TextUtils.isEmpty(verifyCode)) {
                SdkUtils.showToast(mActivity, "验证码不能为空");
                return;
            }
            // This verifies the old phone's code. On a finished reply, changeBindPhone switches to
            // panel two for the new number.
            changeBindPhone(LoginManager.getInstance().loginData.phone, verifyCode);
        } else if (view == changeBindBtnCode) {
            phoneNum = TextBuilder.textOf(changeBindNumEt);
            if (TextUtils.isEmpty(phoneNum)) {
                SdkUtils.showToast(mActivity, "电话号码不能为空");
                return;
            } else if (phoneNum.length() < 11){
                SdkUtils.showToast(mActivity, "请您输入正确的手机号码");
                return;
            }
            // Panel two reuses getCode with its own button and hint view, so its countdown runs on
            // changeBindBtnCode and not on the unbound panel's button.
            getCode(phoneNum, changeBindBtnCode, yetBindTv);
        } else if (view == changeBindBtn2) {
            phoneNum = TextBuilder.textOf(changeBindNumEt);
            codeNum = TextBuilder.textOf(changeBindCodeEt);
            if (TextUtils.isEmpty(phoneNum)) {
                SdkUtils.showToast(mActivity, "电话号码不能为空");
                return;
            } else if (TextUtils.isEmpty(codeNum)) {
                SdkUtils.showToast(mActivity, "验证码不能为空");
                return;
            }
            // The new number goes through the same bind request as a first-time bind.
            bindPhone(phoneNum, codeNum, true);
        }
    }

    /**
     * 绑定手机
     */
    private void bindPhone(final String phoneNumber, final String verifyCode, final boolean fromChangePwd) {
        // Sends uname, uid, number and code through SdkDataManager.bindPhone. On onFinished it
        // updates the shared login data in place, so initView shows the new masked number the next
        // time this view is built.
        SdkDataManager sdkDataManager = RCSDK.getInstance().getSdkDataManager();
        LoginData loginData = LoginManager.getInstance().loginData;
        sdkDataManager.bindPhone(loginData.uname, loginData.uid, phoneNumber, verifyCode, new INetworkListenerV2() {
            @Override
            public void onFinished(JSONObject jsonObject) {
                RGameLog.i("bindPhone 手机绑定接口返回参数" + jsonObject);
                String msg = SdkUtils.getJsonString(jsonObject, "msg");
                SdkUtils.showToast(mActivity, msg);
                LoginData loginDataNow = LoginManager.getInstance().loginData;
                // The number is stored whatever msg says, and the toast just before shows the
                // server's own wording.
                loginDataNow.phone = phoneNumber;
                // Keeps the first three and last three word characters and puts exactly five
                // asterisks between them; for example, 13812345678 becomes 138*****678. A string
                // with fewer than six such characters does not match and is stored unchanged.
                loginDataNow.phoneHide = TextUtils.isEmpty(phoneNumber)
                        ? phoneNumber
                        : phoneNumber.replaceAll("(\\w{3})\\w*(\\w{3})", "$1*****$2");
                // Branches on the field set through setFromChangePwd. resetToMain runs first in
                // both branches, so the change-password screen opens on top of the main view.
                if (DwBindPhoneView.this.isFromChangePwd) {
                    mDialog.resetToMain();
                    mDialog.openChangePwd();
                } else {
                    mDialog.resetToMain();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                SdkUtils.showToast(mActivity, msg);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Verifies the old phone and its captcha by posting straight to /sdk/verifyphone under
     * ServerConfig.baseUrl, not through an SdkDataManager method.
     */
    private void changeBindPhone(String phoneNumber, String verifyCode) {
        SdkDataManager sdkDataManager = RCSDK.getInstance().getSdkDataManager();
        LoginData loginData = LoginManager.getInstance().loginData;
        String uname = loginData.uname;
        String uid = loginData.uid;
        INetworkListenerV2 listener =  new INetworkListenerV2() {
            @Override
            public void onFinished(JSONObject jsonObject) {
                RGameLog.i("changeBindPhone 手机换绑接口返回参数" + jsonObject);
                // Every onFinished call swaps panel one for panel two. Errors reported through
                // onError(int, String) only show a toast and leave panel one in place.
                bindLinearView2.setVisibility(View.VISIBLE);
                unBindLinear.setVisibility(View.GONE);
                bindLinearView1.setVisibility(View.GONE);
            }

            @Override
            public void onError(int errorCode, String msg) {
                SdkUtils.showToast(mActivity, msg);
            }

            @Override
            public void onError(String msg) {
            }
        };
        SdkRequestHelper sdkRequestHelper = sdkDataManager.requestHelper;
        // phone and captcha are passed to buildParams together with the request helper, then uname
        // and uid are added to the same map before the post.
        Map<String, Object> params = TextBuilder.buildParams(sdkRequestHelper,
                "phone", phoneNumber, "captcha", verifyCode);
        params.put("uname", uname);
        params.put("uid", uid);
        String url = SdkUtils.concat(ServerConfig.baseUrl, "/sdk/verifyphone");
        RGameLog.i("changeBindPhone 手机换绑接口请求参数" + params);
        // The adapter wraps the V2 listener above so that it receives this request's result.
        sdkRequestHelper.postRequest(url, params, new NetworkListenerV2Adapter(listener));
    }

    /**
     * 获取手机验证码
     */
    private void getCode(String phoneNumber, final Button codeBtn, final TextView hintTv) {
        RCSDK.getInstance().getSdkDataManager().getVerifyCode(phoneNumber, new INetworkListener() {
            @Override
            public void onFinished(JSONObject jsonObject) {
                RGameLog.i("getBindCode 手机绑定获取验证码接口返回参数：" + jsonObject);
                SdkUtils.getJsonInt(jsonObject, "code");
                String msg = SdkUtils.getJsonString(jsonObject, "msg");
                SdkUtils.showToast(mActivity, msg);
                // Success is judged by whether msg contains 成功. Only then does the countdown start
                // and the hint view hide; any other message just shows as a toast.
                if (msg.indexOf("成功") != -1) {
                    // Each send makes a new timer for the button passed in, so whichever panel's
                    // button was pressed is the one that counts down.
                    mCodeCountDown = new VerifyCodeTimer(60000, 1000, codeBtn);
                    mCodeCountDown.start();
                    hintTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String msg) {
                SdkUtils.showToast(mActivity, msg);
            }
        });
    }

    /**
     * 获取手机验证码
     */
    private void getYetBindCode(String phoneNumber, final Button codeBtn) {
        RCSDK.getInstance().getSdkDataManager().getYetBindVerifyCode(phoneNumber, new INetworkListener() {
            @Override
            public void onFinished(JSONObject jsonObject) {
                RGameLog.i("手机换绑验证获取验证码接口返回参数:" + jsonObject);
                SdkUtils.getJsonInt(jsonObject, "code");
                String msg = SdkUtils.getJsonString(jsonObject, "msg");
                SdkUtils.showToast(mActivity, msg);
                // Same success test and countdown as getCode, but panel one has no hint view to
                // hide.
                if (msg.indexOf("成功") != -1) {
                    mCodeCountDown = new VerifyCodeTimer(60000, 1000, codeBtn);
                    mCodeCountDown.start();
                }
            }

            @Override
            public void onError(String msg) {
                SdkUtils.showToast(mActivity, msg);
            }
        });
    }

    /**
     * This must be set before the bind reply arrives for bindPhone to open the change-password
     * screen afterwards.
     */
    public void setFromChangePwd(boolean fromChangePwd) {
        isFromChangePwd = fromChangePwd;
    }
}
