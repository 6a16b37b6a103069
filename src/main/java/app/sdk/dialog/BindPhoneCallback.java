/*
 * Completes phone binding. On a finished reply it toasts the server's msg, records the phone and a
 * masked copy in the shared login data, closes the dialog and shows the bind prompt. An error with
 * a code only toasts its message.
 */
package app.sdk.dialog;

import android.text.TextUtils;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.api.INetworkListenerV2;
import com.mellarel.sdk.external.dialog.DwBindPhoneDialog;

import org.json.JSONObject;

import app.sdk.login.impl.LoginManager;
import sdk.http.core.request.util.SdkUtils;
import sdk.model.LoginData;

public class BindPhoneCallback implements INetworkListenerV2 {

    public final DwBindPhoneDialog bindPhoneDialog;
    public final String phone;

    public BindPhoneCallback(DwBindPhoneDialog bindPhoneDialog, String phone) {
        this.bindPhoneDialog = bindPhoneDialog;
        this.phone = phone;
    }

    @Override
    public void onFinished(JSONObject jsonObject) {
        RGameLog.i("bindPhone 手机绑定接口返回参数" + jsonObject);
        String msg = SdkUtils.getJsonString(jsonObject, "msg");
        SdkUtils.showToast(this.bindPhoneDialog.mContext, msg);
        // loginData belongs to the LoginManager singleton and is changed in place, so every holder
        // of it sees the new phone.
        LoginData loginData = LoginManager.getInstance().loginData;
        loginData.phone = this.phone;
        // keep the first and last three characters, hide the rest
        loginData.phoneHide = !TextUtils.isEmpty(this.phone) ? this.phone.replaceAll("(\\w{3})\\w*(\\w{3})", "$1*****$2") : this.phone;
        // The dialog is dismissed first, and showBindPromptFor then receives the dismissed dialog.
        this.bindPhoneDialog.dismiss();
        DwBindPhoneDialog.showBindPromptFor(this.bindPhoneDialog);
    }

    @Override
    public void onError(String errMsg) {

    }

    @Override
    public void onError(int errorCode, String msg) {
        SdkUtils.showToast(this.bindPhoneDialog.mContext, msg);
    }
}
