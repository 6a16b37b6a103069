/*
 * Real-name binding panel shown in DwUserCenterDialog. It reads the current LoginData from
 * LoginManager. If a card id is already stored, the name and number fields show the stored values
 * and all inputs are locked. Otherwise, after non-empty checks, bindRealName is sent with the
 * stored token and uid. On success, masked copies of the name and number are written back into
 * LoginData so the panel opens locked next time. The dialog then returns to its main page and any
 * open bindCardDialog is closed.
 */
package com.mellarel.sdk.external.dialog.view;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;
import app.sdk.core.impl.SdkDataManager;
import app.sdk.login.impl.LoginManager;
import sdk.model.LoginData;

import android.app.Activity;
import android.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListenerV2;
import com.mellarel.sdk.external.dialog.DwUserCenterDialog;

import org.json.JSONObject;

public class DwBindCardView extends FrameLayout implements View.OnClickListener {
    public EditText nameEdit;
    public EditText numberEdit;
    public Button bindButton;
    public View mView;
    public Activity mActivity;
    public DwUserCenterDialog mDialog;
    public TextView mTitleText;

    /**
     * The shared title view is retitled here, so whoever restores the main page must also reset
     * its title.
     */
    public DwBindCardView(DwUserCenterDialog mDialog, Activity mActivity, TextView mTitleText) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mDialog = mDialog;
        this.mTitleText = mTitleText;
        mView = FrameLayout.inflate(mActivity, SdkUtils.getResourceIdOfType("layout", "ddddw_view_bind_card"), this);
        initView(mView);
    }

    public void initView(View view) {
        mTitleText.setText(SdkUtils.getStringResource("kkkkt_real_card_title_text"));
        nameEdit = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_bind_card_name"));
        numberEdit = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_bind_card_number"));
        bindButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_bind_card"));
        bindButton.setOnClickListener(this);

        // Reads LoginManager's loginData directly, so a user must already be logged in before this
        // panel is built.
        LoginData loginData = LoginManager.getInstance().loginData;
        String bindIdCardNumber = loginData.cardId;
        // A non-empty cardId means the account is already bound. The stored values, which are
        // masked when they were set by bindCard, are shown, and editing and submitting are
        // disabled.
        if (!TextUtils.isEmpty(bindIdCardNumber)) {
            String maskName = loginData.cardName;
            String maskIdCardNumber = loginData.cardId;
            nameEdit.setText(maskName);
            numberEdit.setText(maskIdCardNumber);
            nameEdit.setEnabled(false);
            numberEdit.setEnabled(false);
            bindButton.setEnabled(false);
            // The alpha of 100 out of 255 dims the disabled button's background.
            bindButton.getBackground().setAlpha(100);
            bindButton.setTextColor(mActivity.getResources().getColor(SdkUtils.getColorResource("kkkkt_white")));
        }
    }


    @Override
    public void onClick(View v) {
        if (v == bindButton) {
            String cardName = TextBuilder.textOf(nameEdit);
            String cardNumber = TextBuilder.textOf(numberEdit);
            // Only emptiness is checked on the client; the name and ID number formats are left to
            // the server.
            if (TextUtils.isEmpty(cardName)) {
                SdkUtils.showToast(mActivity, "身份证姓名不能为空");
                return;
            }
            if (TextUtils.isEmpty(cardNumber)) {
                SdkUtils.showToast(mActivity, "身份证号码不能为空");
                return;
            }

            bindCard(cardName, cardNumber);
        }
    }

    private void bindCard(final String cardName, final String cardNumber) {
        SdkDataManager sdkDataManager = RCSDK.getInstance().getSdkDataManager();
        LoginManager loginManager = LoginManager.getInstance();
        // Token and uid come from the current session's LoginData, so the binding applies to the
        // logged-in account.
        LoginData loginData = loginManager.loginData;//要绑定以前的登录信息
        String accessToken = loginData.token;
        String uid = loginData.uid;

        INetworkListenerV2 listener = new INetworkListenerV2() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onError(int code, String msg) {
                SdkUtils.showToast(mActivity, msg);
            }

            @Override
            public void onFinished(JSONObject jsonObject) {
                RGameLog.i("bindCard 实名绑定接口返回参数:" + jsonObject.toString());
                String msg = SdkUtils.getJsonString(jsonObject, "msg");
                // Two toasts follow: first the server's msg field, then a fixed success message.
                SdkUtils.showToast(mActivity, msg);
                SdkUtils.showToast(mActivity, "身份证绑定成功");
                LoginData data = LoginManager.getInstance().loginData;
                // Only the masked forms are kept in memory, which is what initView displays when
                // the panel is next opened.
                data.cardName = SdkUtils.maskAllButLast(cardName);
                data.cardId = SdkUtils.maskIdCard(cardNumber);
                mDialog.resetToMain();

                LoginManager loginManager = LoginManager.getInstance();
                DialogFragment bindCardDialog = loginManager.bindCardDialog;
                // Closes the standalone bind-card dialog only if LoginManager holds one that is
                // not detached.
                if (bindCardDialog != null && !bindCardDialog.isDetached()) {
                    loginManager.bindCardDialog.dismiss();
                }
            }
        };

        sdkDataManager.bindRealName(accessToken, uid, cardName, cardNumber, listener);
    }

}
