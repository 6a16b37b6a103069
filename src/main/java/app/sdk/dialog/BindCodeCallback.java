/*
 * Handles the server reply to a request for a phone-binding verification code. When the reply's
 * msg contains 成功, a 60-second countdown starts on the dialog's code button and the tip text is
 * hidden. Every reply's msg and every error text is toasted.
 */
package app.sdk.dialog;

import android.view.View;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.api.INetworkListener;
import com.mellarel.sdk.external.dialog.DwBindPhoneDialog;

import org.json.JSONObject;

import app.sdk.support.VerifyCodeTimer;
import sdk.http.core.request.util.SdkUtils;

public class BindCodeCallback implements INetworkListener {

    public final DwBindPhoneDialog bindPhoneDialog;
    
    public BindCodeCallback(DwBindPhoneDialog bindPhoneDialog) {
        this.bindPhoneDialog = bindPhoneDialog;
    }

    @Override
    public void onFinished(JSONObject jsonObject) {
        RGameLog.i("getBindCode 手机绑定获取验证码接口返回参数：" + jsonObject);
        SdkUtils.getJsonInt(jsonObject, "code");
        String resultMsg = SdkUtils.getJsonString(jsonObject, "msg");
        SdkUtils.showToast(bindPhoneDialog.mContext, resultMsg);
        // Success is judged from the message text, not from the code field.
        if(resultMsg.contains("成功")) {
            // 60000 ms with 1000 ms ticks gives 60 one-second steps, and the new timer replaces
            // the dialog's stored reference.
            bindPhoneDialog.timer = new VerifyCodeTimer(60000L, 1000L, bindPhoneDialog.codeButton);
            bindPhoneDialog.timer.start();
            bindPhoneDialog.tipText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String errMsg) {
        SdkUtils.showToast(bindPhoneDialog.mContext, errMsg);
    }
}
