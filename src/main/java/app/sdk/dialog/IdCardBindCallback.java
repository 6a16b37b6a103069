/*
 * Completes real-name binding. On any finished reply it toasts a fixed success message, stores
 * masked forms of the entered name and id number in the shared login data, and closes the dialog.
 * An error with a code toasts its message.
 */
package app.sdk.dialog;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.api.INetworkListenerV2;
import com.mellarel.sdk.external.dialog.DwBindCardDialog;

import org.json.JSONObject;

import app.sdk.login.impl.LoginManager;
import sdk.http.core.request.util.SdkUtils;
import sdk.model.LoginData;

public class IdCardBindCallback implements INetworkListenerV2 {

    public final DwBindCardDialog bindCardDialog;
    public final String realName;
    public final String idNumber;

    public IdCardBindCallback(DwBindCardDialog bindCardDialog, String realName, String idNumber) {
        this.bindCardDialog = bindCardDialog;
        this.realName = realName;
        this.idNumber = idNumber;
    }

    @Override
    public void onFinished(JSONObject jsonObject) {
        RGameLog.i("bindCard 实名绑定接口返回参数:" + jsonObject.toString());
        // The reply is only logged; its content does not decide success.
        SdkUtils.showToast(bindCardDialog.mContext, "身份证绑定成功");
        LoginData loginData = LoginManager.getInstance().loginData;
        // Only the masked forms from SdkUtils reach loginData; the raw values stay in this
        // callback's fields.
        loginData.cardName = SdkUtils.maskAllButLast(this.realName);
        loginData.cardId = SdkUtils.maskIdCard(this.idNumber);
        bindCardDialog.dismiss();
    }

    @Override
    public void onError(String errMsg) {

    }

    @Override
    public void onError(int errorCode, String msg) {
        SdkUtils.showToast(bindCardDialog.mContext, msg);
    }
}
