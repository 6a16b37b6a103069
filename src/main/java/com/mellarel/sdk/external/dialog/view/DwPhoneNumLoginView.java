/*
 * Runs the phone-number login form of the login dialog. On start it fills the number field from
 * the saved login history or, failing that, a stored phone preference, and it keeps a non-null
 * history list that a dropdown popup under the number row shows and edits. The get-code button
 * posts the number to the login-code endpoint and starts a 60-second countdown on success. The
 * login button checks the number, the code and the agreement box before phoneLogin posts them. A
 * finished login saves credentials, reports an event, hands the data to LoginManager and dismisses
 * the dialog.
 */
package com.mellarel.sdk.external.dialog.view;

import app.base.lang.text.TextBuilder;
import app.sdk.core.impl.SdkDataManager;
import app.net.request.NetworkListenerAdapter;
import app.net.request.SdkRequestHelper;
import app.net.request.ServerConfig;
import app.sdk.login.impl.LoginManager;
import app.sdk.support.VerifyCodeTimer;
import app.util.AgreementLinks;
import sdk.http.core.request.util.SdkUtils;
import sdk.model.LoginData;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListener;
import com.mellarel.sdk.external.dialog.DwLoginDialog;
import com.mellarel.sdk.external.model.LoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机登录注册
 */
public class DwPhoneNumLoginView extends FrameLayout implements View.OnClickListener{

    public Activity mActivity;
    public DwLoginDialog mDialog;

    public View mView;

    public VerifyCodeTimer mCodeCountDown;
    /**
     * Mirrors the agreement checkbox through its change listener; login is allowed only while it
     * is true.
     */
    public boolean isCheck = false;

    public EditText mCode;
    public EditText mPhoneNum;
    public TextView user_agreement;

    public Button mGetCode;
    public Button mPhoneLogin;
    public CheckBox mAgreement;
    public RelativeLayout relativeLayout;
    public ImageView switchPhone;
    /**
     * True while the history popup is showing; clickLoginMore, the row click handler and deletion
     * of the last row keep it in step with pop.
     */
    public boolean isShow = false;

    /**
     * Set by loadAccountList and never null after it, which the adapter's getCount relies on; rows
     * deleted in the popup are removed from this same list.
     */
    public List<LoginInfo> mLoginInfoList;
    public PopupWindow pop;

    public ListView mListView;

    public AccountHistoryAdapter mAdapter;

    public DwPhoneNumLoginView(DwLoginDialog dialog, Activity activity) {
        super(activity);
        this.mActivity = activity;
        this.mDialog = dialog;
        mView = inflate(mActivity, SdkUtils.getResourceIdOfType("layout", "ddddw_login_phonenum"), this);

        initView();
    }

    /**
     * Toggles the history dropdown and does nothing when there is no history. The first click
     * builds the adapter, the list and the popup together and shows it, sizing the popup to
     * relativeLayout's width at that moment. Later clicks alternate between dismiss and
     * showAsDropDown on the same popup.
     */
    private void clickLoginMore() {
        if (mLoginInfoList != null && mLoginInfoList.size() >= 1) {
            if (pop == null) {
                if (mAdapter == null) {
                    mAdapter = new AccountHistoryAdapter();
                    mListView = new ListView(mActivity);
                    pop = new PopupWindow(mListView, relativeLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    mListView.setAdapter(mAdapter);
                    pop.showAsDropDown(relativeLayout);
                    isShow = true;
                }
            } else {
                if (isShow) {
                    pop.dismiss();
                    isShow = false;
                } else {
                    if (!isShow) {
                        pop.showAsDropDown(relativeLayout);
                        isShow = true;
                    }
                }
            }
        }
    }

    /**
     * Fills the number field before any user input. With history, entry 0's user name is shown.
     * Otherwise the "kkkkt_phone" preference is used if it is not empty, and the list becomes an
     * empty ArrayList so later size and get calls work.
     */
    private void loadAccountList() {
        //获取登录历史
        mLoginInfoList = SdkUtils.readLoginList(RCSDK.getInstance().getSubGameId(), false);
        if (mLoginInfoList == null || mLoginInfoList.isEmpty()) {
            String phone = SdkUtils.getPrefString(mActivity, "kkkkt_phone");
            if (!TextUtils.isEmpty(phone)) {
                mPhoneNum.setText(phone);
            }
            mLoginInfoList = new ArrayList<LoginInfo>();
        } else {
            //有登录列表信息，取最新一个显示
            mPhoneNum.setText(mLoginInfoList.get(0).getU());
        }
    }

    /**
     * Posts the phone with the helper's initial params to baseUrl + /sdk/getcode/login. The
     * reply's msg is always toasted, and the countdown on mGetCode runs for 60000 ms in 1000 ms
     * ticks only when msg contains 成功.
     */
    private void sendLoginCode(String phone) {
        SdkDataManager sdkDataManager = RCSDK.getInstance().getSdkDataManager();
        INetworkListener networkListener = new INetworkListener() {
            @Override
            public void onError(String msg) {
                SdkUtils.showToast(mActivity, msg);
            }

            @Override
            public void onFinished(JSONObject json) {
                SdkUtils.getJsonInt(json, "code");
                String msg = SdkUtils.getJsonString(json, "msg");
                SdkUtils.showToast(mActivity, msg);
                //提示信息包含“成功”时开始倒计时
                if (msg.indexOf("成功") != -1) {
                    mCodeCountDown = new VerifyCodeTimer(60 * 1000, 1000, mGetCode);
                    mCodeCountDown.start();
                }
            }
        };


        SdkRequestHelper requestHelper = sdkDataManager.requestHelper;
        Map<String, Object> params = requestHelper.getInitParams();
        params.put("phone",phone);

        String url = SdkUtils.concat(ServerConfig.baseUrl, "/sdk/getcode/login");

        NetworkListenerAdapter listenerAdapter = new NetworkListenerAdapter(networkListener);

        requestHelper.postRequest(url, params, listenerAdapter);

    }

    /**
     * Binds views by resource name and wires the three buttons to onClick; the number field gets a
     * number input type. loadAccountList runs after mPhoneNum is found, since it writes into that
     * field.
     */
    private void initView() {
        relativeLayout = (RelativeLayout) mView.findViewById(SdkUtils.getResourceIdOfType("id","rl_phone_list"));
        switchPhone = (ImageView) mView.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_iv_phone_drop_down"));
        mPhoneNum = (EditText) mView.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_et_phone_number"));
        mCode = (EditText) mView.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_et_phone_code"));
        mGetCode = (Button) mView.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_btn_phone_getcode"));
        mAgreement = (CheckBox) mView.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_phone_cb_agreement"));
        user_agreement = (TextView) mView.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_phone_tv_agreement"));
        mPhoneLogin = (Button) mView.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_btn_phone_login"));

        switchPhone.setOnClickListener(this);

        mGetCode.setOnClickListener(this);

        mPhoneLogin.setOnClickListener(this);
        mPhoneNum.setInputType(InputType.TYPE_CLASS_NUMBER);

        mAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;
            }
        });
        loadAccountList();
        AgreementLinks.setAgreementText(mActivity, "kkkkt_text_agreement", user_agreement, mAgreement);
    }

    /**
     * Posts phone and captcha to baseUrl + /sdk/phonelogin; onError only toasts.
     */
    private void phoneLogin(final String phone, String code) {
        SdkDataManager sdkDataManager = RCSDK.getInstance().getSdkDataManager();
        INetworkListener networkListener = new INetworkListener() {
            @Override
            public void onError(String msg) {
                SdkUtils.showToast(mActivity, msg);
            }

            @Override
            public void onFinished(JSONObject json) {
                RGameLog.i(TextBuilder.newBuilder("phoneLogin 手机登录接口返回参数:").append(json.toString()).toString());
                // The parsed data drives the rest of this handler: its pwd is saved under the
                // typed phone, its uid goes into the registerSuccess event, and it is passed to
                // verifyToken with the SDK's login callback before it becomes the current login
                // data.
                LoginData loginData = LoginManager.getInstance().parseLoginData(json);
                //保存密码
                SdkUtils.saveLoginCredentials(mActivity, phone, loginData.pwd, RCSDK.getInstance().getSubGameId(), true);
                //上报注册成功事件
                Map<String,Object> map = new HashMap<>();
                map.put("accountId",loginData.uid);
                MellaRelSDK.getInstance().trackEvent("registerSuccess", map);

                LoginManager.getInstance().verifyToken(loginData, RCSDK.getInstance().getLoginCallback());
                // 显示登录成功的欢迎Toast
                LoginManager.getInstance().showWelcomeToast(mActivity, loginData.uname);
                //保存为当前登录数据
                LoginManager.getInstance().loginData = loginData;
                //显示悬浮窗
                LoginManager.getInstance().showFloatView();
                mDialog.dismiss();
            }
        };

        SdkRequestHelper requestHelper = sdkDataManager.requestHelper;
        Map<String,Object> params = TextBuilder.buildParams(requestHelper, "phone", phone, "captcha", code);

        String url = SdkUtils.concat(ServerConfig.baseUrl, "/sdk/phonelogin");
        RGameLog.i("phoneRegister 手机登录:" + params);

        NetworkListenerAdapter listenerAdapter = new NetworkListenerAdapter(networkListener);

        requestHelper.postRequest(url, params, listenerAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == mGetCode) { //获取验证码
            String phone = TextBuilder.getText(mPhoneNum);
            // Getting a code needs exactly 11 characters, as login does.
            if(phone.length () != 11){
                SdkUtils.showToast(mActivity,"请您输入正确的手机号码");
            }else{
                sendLoginCode(phone);
            }
        } else if (v == mPhoneLogin) { //快速手机登录
            // Login checks run in order: number, then code, then the agreement box, so an
            // unchecked box is reported only after both fields pass. Example: 11 digits and a
            // filled code with isCheck false show the agreement toast.
            String phone = TextBuilder.getText(mPhoneNum);
            String code = TextBuilder.getText(mCode);

            if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                SdkUtils.showToast(mActivity, "手机号不能为空或者不合法");
            } else if (TextUtils.isEmpty(code)) {
                SdkUtils.showToast(mActivity, "验证码不能为空");
            } else {
                if (isCheck) {
                    phoneLogin(phone, code);
                } else {
                    SdkUtils.showToast(mActivity, "请勾选用户协议");
                }
            }
        }else if (v == switchPhone){ //历史帐号点击事件
            RGameLog.i("点击了历史手机");
            clickLoginMore();
        }
    }

    /**
     * Lists mLoginInfoList rows for the dropdown and reads the live list on every call, so
     * deletions show after notifyDataSetChanged.
     */
    public class AccountHistoryAdapter extends BaseAdapter {
        public LayoutInflater inflater  = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return mLoginInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLoginInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through its ViewHolder tag, but rebinds the text and both click
         * listeners on every call, so each listener captures the row's current position and name.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String username = mLoginInfoList.get(position).getU();
            mLoginInfoList.get(position).getP();
            ViewHolder holder;
            if (convertView == null) {// 当视图为空时，初始化视图和ViewHolder
                convertView = inflater.inflate(SdkUtils.getResourceIdOfType("layout", "ddddw_list_phone_history"), null);
                holder = new ViewHolder();
                holder.accountText = (TextView) convertView
                        .findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_list_account"));
                holder.deleteIcon = (ImageView) convertView
                        .findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_iv_delete"));
                convertView.setTag(holder);
            } else {// 当视图存在时，通过convertView获取之前初始化的ViewHolder
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                convertView.setId(position);
                holder.accountText.setId(position);
                holder.deleteIcon.setId(position);

                holder.accountText.setText(username);
                holder.deleteIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String subGameId = RCSDK.getInstance().getSubGameId();
                        // Removes the entry at this position; the refresh then rebinds the
                        // remaining rows with shifted positions. Example: deleting row 0 of three
                        // makes the old row 1 bind as position 0.
                        SdkUtils.removeLoginAt(mLoginInfoList, subGameId, position, false);
                        //刷新数据
                        mAdapter.notifyDataSetChanged();
                        //数据为空，移除popupwindow
                        if (mLoginInfoList.isEmpty()) {
                            isShow = false;
                            pop.dismiss();
                        }
                    }
                });

                holder.accountText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking a row closes the popup and copies that user name into the number
                        // field.
                        pop.dismiss();
                        mPhoneNum.setText(username);
                        isShow = false;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView accountText;
            public ImageView deleteIcon;
        }
    }

    /**
     * Dismisses the dropdown when this view leaves its window, so the popup does not stay on
     * screen without its anchor.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(pop != null){
            pop.dismiss();
        }

    }

}
