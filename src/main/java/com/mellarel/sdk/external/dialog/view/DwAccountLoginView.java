/*
 * Account-and-password login panel shown inside DwLoginDialog. The constructor inflates
 * ddddw_login_account, wires the inputs and prefills them from stored login records or from the
 * kkkkt_account/kkkkt_password preferences. The drop-down icon toggles a PopupWindow whose
 * LoginHistoryAdapter lists the stored records. Tapping a row fills the fields; deleting a row
 * removes it from storage and from the adapter's copy. The login button submits only while the
 * agreement box is ticked. A successful accountLogin saves the record, hands the parsed LoginData
 * to LoginManager and closes the dialog.
 */
package com.mellarel.sdk.external.dialog.view;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;
import app.sdk.core.impl.SdkDataManager;
import app.sdk.login.impl.LoginManager;
import sdk.model.LoginData;
import app.util.AgreementLinks;
import app.util.PasswordToggleListener;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListener;
import com.mellarel.sdk.external.dialog.DwLoginDialog;
import com.mellarel.sdk.external.model.LoginInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 账号密码登录
 */
public class DwAccountLoginView extends FrameLayout implements View.OnClickListener {
    public View mView;
    public Activity mActivity;
    public DwLoginDialog mDialog;
    public LinearLayout mBaseChildView;
    public TextView mAccountLogin;
    public TextView user_agreement;
    public CheckBox mAgreement;
    public EditText mAccount;
    public EditText mPassword;
    public ImageView switchAccount;
    public RelativeLayout relativeLayout;
    public Button accountLogin;
    /**
     * Created lazily on the first drop-down click and reused afterwards; onDetachedFromWindow
     * dismisses it.
     */
    public PopupWindow pop;
    /**
     * Tracks whether pop is on screen, so that one click handler can toggle it; every path that
     * shows or dismisses pop updates this flag.
     */
    public boolean isShow = false;
    /**
     * Mirrors mAgreement through its change listener and starts false, so login is refused until
     * the box is ticked.
     */
    public boolean isCheck = false;
    /**
     * Stored records for the current sub game; after loadAccountList it is never null, only
     * possibly empty.
     */
    public List<LoginInfo> mLoginInfoList;
    /**
     * Holds its own copy of mLoginInfoList, so row deletions must update both lists.
     */
    public LoginHistoryAdapter mAdapter;
    public ListView mListView;
    public CheckBox pwdCheckBox;

    /**
     * Everything is built eagerly here: the layout is inflated into this FrameLayout, and initView
     * runs and loads saved accounts before the view is attached.
     */
    public DwAccountLoginView(DwLoginDialog parentDialog, Activity activity, LinearLayout parentView, TextView accountLogin) {
        super(activity);
        mActivity = activity;
        this.mDialog = parentDialog;
        this.mBaseChildView = parentView;
        this.mAccountLogin = accountLogin;
        // Resources are looked up by name at runtime rather than through generated R constants.
        int layout = SdkUtils.getResourceIdOfType("layout", "ddddw_login_account");
        mView = FrameLayout.inflate(activity, layout, this);
        initView(mView);
    }

    public void initView(View view) {
        relativeLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_rl_login_account"));
        mAccount = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_account"));
        mPassword = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_password"));
        switchAccount = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_iv_login_drop_down"));
        mAgreement = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_account_cb_agreement"));
        user_agreement = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_account_tv_agreement"));
        accountLogin = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_login"));
        pwdCheckBox = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_cb_login_pwd"));
        mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        switchAccount.setOnClickListener(this);
        accountLogin.setOnClickListener(this);
        // The pwdCheckBox state drives mPassword through PasswordToggleListener.
        pwdCheckBox.setOnCheckedChangeListener(new PasswordToggleListener(mPassword));
        mAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;
            }
        });
        // Runs after mAccount and mPassword are bound, because loadAccountList writes into them.
        loadAccountList();

        //协议
        AgreementLinks.setAgreementText(mActivity, "kkkkt_text_agreement", user_agreement, mAgreement);
    }

    /**
     * Fills mLoginInfoList and prefills the two fields. The saved preference pair wins when both
     * parts are non-empty. Otherwise the first stored record whose getSubId equals the current sub
     * game id is used.
     */
    private void loadAccountList() {
        mLoginInfoList = SdkUtils.loadLoginList(mActivity, RCSDK.getInstance().getSubGameId());
        // With no stored records, the fields are filled only if both preference values exist. The
        // list is then replaced by an empty ArrayList so that later size checks never see null.
        if (mLoginInfoList == null || mLoginInfoList.size() == 0) {
            String username = SdkUtils.getPrefString(mActivity, "kkkkt_account");
            String pwd = SdkUtils.getPrefString(mActivity, "kkkkt_password");
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
                mAccount.setText(username);
                mPassword.setText(pwd);
            }
            mLoginInfoList = new ArrayList<>();
        } else {
            // saved account first, otherwise the first record of the current sub game
            String subGameId = RCSDK.getInstance().getSubGameId();
            // Starts as a blank LoginInfo; if neither the preferences nor any record matches, this
            // blank item's getU and getP values are what get written below.
            LoginInfo hotItem = new LoginInfo();
            String username = SdkUtils.getPrefString(mActivity, "kkkkt_account");
            String pwd = SdkUtils.getPrefString(mActivity, "kkkkt_password");
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
                hotItem.setU(username);
                hotItem.setP(pwd);
            } else if (mLoginInfoList.size() > 0) {
                // Stops at the first match. For example, with records for sub ids "1", "2", "2"
                // and current id "2", the second record is used.
                for (LoginInfo info : mLoginInfoList) {
                    if (subGameId.equals(info.getSubId())) {
                        hotItem = info;
                        break;
                    }
                }
            }
            mAccount.setText(hotItem.getU());
            mPassword.setText(hotItem.getP());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == switchAccount) {
            clickLoginMore();
        } else if (v == accountLogin) {
            // Fields are read at click time, so any edits made after prefilling are included.
            String account = TextBuilder.textOf(mAccount);
            String password = TextBuilder.textOf(mPassword);
            // Only the agreement flag gates the request; empty account or password text is passed
            // through to loginGame unchecked here.
            if (isCheck) {
                loginGame(account, password);
            } else {
                SdkUtils.showToast(mActivity, "请勾选用户协议");
            }
        }
    }


    /**
     * Toggles the history popup. With no stored records it returns without creating anything.
     */
    private void clickLoginMore() {
        //判断是否存在记录
        if (mLoginInfoList == null || mLoginInfoList.size() < 1) return;

        // pop and mAdapter are created together on the first click, which also shows the popup
        // immediately.
        if (pop == null) {
            if (mAdapter == null) {
                mAdapter = new LoginHistoryAdapter(mActivity, mLoginInfoList);
                mListView = new ListView(mActivity);
                // The width is read from relativeLayout at click time, after layout has run, so
                // the popup matches the input row's width; the height wraps the list.
                pop = new PopupWindow(mListView, relativeLayout.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
                mListView.setAdapter(mAdapter);
                pop.showAsDropDown(relativeLayout);
                isShow = true;
            }
        } else {
            // Later clicks flip between dismiss and showAsDropDown according to isShow.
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


    /**
     * 用户名密码登录
     */
    private void loginGame(final String username, final String pwd) {
        // The callback is fetched once and captured, so the error path reports to the login
        // callback current at the time of the request.
        final SdkDataManager sdkDataManager = RCSDK.getInstance().getSdkDataManager();
        final IPluginCallback callback = RCSDK.getInstance().getLoginCallback();
        sdkDataManager.accountLogin(username, pwd, new INetworkListener() {
            @Override
            public void onError(String msg) {
                // Failure is shown to the user and reported to the callback with code 10001; the
                // dialog stays open so the user can retry.
                SdkUtils.showToast(mActivity, msg);
                callback.onFinished(10001, msg);
            }

            @Override
            public void onFinished(JSONObject jsonObject) {
                // Success path: parse the response, persist the credentials for this sub game,
                // verify the token, greet, store the LoginData, show the float view and finally
                // close the dialog.
                final LoginData loginData = LoginManager.getInstance().parseLoginData(jsonObject);
                RGameLog.e("账号密码登录返回参数:" + jsonObject.toString());
                RGameLog.e("loginGame:" + username);
                // Saving here is what makes this account appear in the history list and the
                // prefill on the next launch.
                SdkUtils.saveLoginRecord(mActivity, username, pwd, RCSDK.getInstance().getSubGameId());
                LoginManager.getInstance().verifyToken(loginData, RCSDK.getInstance().getLoginCallback());
                LoginManager.getInstance().showWelcomeToast(mActivity, loginData.uname);
                // Assigned before showFloatView is called and before the dialog is dismissed.
                LoginManager.getInstance().loginData = loginData;
                LoginManager.getInstance().showFloatView();
                mDialog.dismiss();
            }
        });
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The popup lives in its own window, so it is dismissed here to keep it from staying on
        // screen after this view is detached.
        if (pop != null) {
            pop.dismiss();
        }
    }

    /**
     * Inner class, so its row listeners can reach pop, isShow, mAccount, mPassword and mAdapter of
     * the enclosing view.
     */
    public class LoginHistoryAdapter extends BaseAdapter {

        public Context context;
        public List<LoginInfo> loginInfoList;

        public LoginHistoryAdapter(Context context, List<LoginInfo> loginInfoList) {
            this.context = context;
            // Copies the list, so removing a row here does not change mLoginInfoList; the delete
            // handler updates both.
            this.loginInfoList = new ArrayList<>(loginInfoList);
        }

        @Override
        public int getCount() {
            return loginInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return loginInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The record is read before the view is recycled, so the listeners below capture the
            // data for this position.
            final LoginInfo info = loginInfoList.get(position);
            if (convertView == null) {
                int layoutId = SdkUtils.getResourceIdOfType("layout", "kkkkt_list_login_history");
                convertView = LayoutInflater.from(context).inflate(layoutId, null);
                holder = new ViewHolder();
                holder.accountText = convertView.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_list_account"));
                holder.deleteButton = convertView.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_iv_delete"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Listeners are reattached on every bind, because a recycled convertView would
            // otherwise keep the position and info of an earlier row.
            if (holder != null) {
                convertView.setId(position);
                holder.accountText.setId(position);
                holder.deleteButton.setId(position);
                holder.accountText.setText(info.getU());

                holder.deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String subGameId = RCSDK.getInstance().getSubGameId();
                        // SdkUtils.removeLoginAt removes the stored record at this position for
                        // the current sub game. The next line then removes the matching entry from
                        // the adapter's separate copy.
                        SdkUtils.removeLoginAt(mLoginInfoList, subGameId, position, true);
                        loginInfoList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        // Once the last record is deleted, the popup closes and isShow is reset so
                        // that the next click state stays consistent.
                        if (loginInfoList.isEmpty()) {
                            pop.dismiss();
                            isShow = false;
                        }
                    }
                });

                // Choosing an account closes the popup and copies that record's getU and getP
                // values into the inputs; login still needs the button press.
                holder.accountText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        mAccount.setText(info.getU());
                        mPassword.setText(info.getP());
                        isShow = false;
                        mAdapter.notifyDataSetChanged();
                    }
                });

            }

            return convertView;
        }

        public class ViewHolder {
            public TextView accountText;
            public ImageView deleteButton;
        }
    }
}
