/*
 * Dialog for binding a phone number to the logged-in account: it shows the account uid, requests a
 * verification code for the entered number, and submits number and code with the login's uname and
 * uid to bindPhone. Code requests and binding each go through the SDK data manager with a callback
 * that holds this dialog. Leaving by the back image dismisses the dialog and may lead on to
 * ID-card binding through showBindPrompt.
 */
package com.mellarel.sdk.external.dialog;

import app.base.lang.text.TextBuilder;
import sdk.http.core.request.util.SdkUtils;
import app.sdk.dialog.BindCodeCallback;
import app.sdk.dialog.BindPhoneCallback;
import app.sdk.login.impl.LoginManager;
import app.sdk.support.VerifyCodeTimer;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.sdk.external.RCSDK;

public class DwBindPhoneDialog extends BaseDialogFragment implements View.OnClickListener {
    public ImageView backImage;
    public TextView accountText;
    public EditText phoneEdit, codeEdit;
    public Button codeButton, bindButton;
    public String phone;
    public VerifyCodeTimer timer;
    public TextView tipText;

    /**
     * Static entry that lets code holding a dialog reference trigger its bind prompt.
     */
    public static void showBindPromptFor(DwBindPhoneDialog dialog) {
        dialog.showBindPrompt();
    }

    @Override
    public String getLayoutId() {
        return "ddddw_dialog_bind_phone";
    }

    @Override
    public void initView(View view) {
        backImage = (ImageView) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_bind_iv_back"));
        accountText = (TextView) view.findViewById(SdkUtils.getResourceIdOfType("id", "bind_ph_accout_tv"));
        phoneEdit = (EditText) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_bind_phone_number"));
        codeEdit = (EditText) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_et_bind_phone_code"));
        codeButton = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_bind_phone_getcode"));
        tipText = (TextView) view.findViewById(SdkUtils.getResourceIdOfType("id", "bindPhone_tv"));
        tipText.setVisibility(View.GONE);
        bindButton = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_bind_phone"));
        // Only the phone field is forced to numeric input here.
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        backImage.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        // Needs loginData already set, since its uid is read while the views are wired.
        accountText.setText(TextBuilder.start("账户ID:").append(LoginManager.getInstance().loginData.uid).toString());
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            // Dismisses first, then showBindPrompt uses the kept mContext to open the ID-card
            // dialog when needed.
            dismiss();
            showBindPrompt();
        } else if (v == codeButton) {
            phone = TextBuilder.textOf(phoneEdit);
            if (TextUtils.isEmpty(phone)) {
                SdkUtils.showToast(mContext, "电话号码不能为空");
                return;
            }
            // Code requests need at least 11 characters: "1380013800" (10) is rejected, 11 or more
            // passes. The number is kept in the phone field, not a local.
            if (phone.length() < 11) {
                SdkUtils.showToast(mContext, "请您输入正确的手机号码");
                return;
            }

            RCSDK.getInstance().getSdkDataManager().getVerifyCode(phone, new BindCodeCallback(this));
        } else if (v == bindButton) {
            phone = TextBuilder.textOf(phoneEdit);
            String code = TextBuilder.textOf(codeEdit);
            // Binding checks only that number and code are non-empty, not the 11-character length.
            if (TextUtils.isEmpty(phone)) {
                SdkUtils.showToast(mContext, "电话号码不能为空");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                SdkUtils.showToast(mContext, "验证码不能为空");
                return;
            }
            // Copied to a final local so the callback gets the number as of this click even if the
            // phone field is overwritten later.
            final String phoneNumber = phone;
            RCSDK.getInstance().getSdkDataManager()
                    .bindPhone(LoginManager.getInstance().loginData.uname, LoginManager.getInstance().loginData.uid,
                            phoneNumber, code, new BindPhoneCallback(this, phoneNumber));
        }
    }

    public final void showBindPrompt() {
        // Only an unbound real name (idCard 2) leads on to ID-card binding; otherwise going back
        // just closes the dialog.
        if (LoginManager.getInstance().loginData.idCard == 2) {
            LoginManager.getInstance().showBindCardDialog(mContext);
        }
    }

    
}
