/*
 * Shows the exit prompt with an image loaded from the config's getFollow_wechat_url and the
 * getMpName text. The copy button copies that text, the think button only dismisses, and the exit
 * button ends the whole app. initView sets the view fields that onClick compares against and
 * reads, so clicks rely on initView having run first.
 */
package com.mellarel.sdk.external.dialog;

import lib.http.NetResponse;
import sdk.http.core.request.util.SdkUtils;
import app.sdk.dialog.model.SdkConfig;
import app.sdk.login.impl.LoginManager;
import app.net.request.HttpRequestHelper;
import app.util.DeviceInfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinor.android.volley.VolleyError;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.RCSDK;

public class DwExitGameDialog extends BaseDialogFragment implements View.OnClickListener {

    public ImageView exitImage;
    public TextView exitText;
    public Button copyExitButton, exitGameButton, thinkButton;

    @Override
    public String getLayoutId() {
        return "ddddw_dialog_exitgame";
    }

    @Override
    public void initView(View view) {
        exitImage = view.findViewById(SdkUtils.getResourceIdOfType("id", "exit_iv"));
        exitText = view.findViewById(SdkUtils.getResourceIdOfType("id", "exit_tv"));
        copyExitButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "copy_exit_btn"));
        exitGameButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "eixt_game"));
        thinkButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "thinkBtn"));

        copyExitButton.setOnClickListener(this);
        exitGameButton.setOnClickListener(this);
        thinkButton.setOnClickListener(this);

        SdkConfig sdkConfig = RCSDK.getInstance().getRcInitData();
        String followWeChatUrl = sdkConfig.getFollow_wechat_url();
        // The requested bitmap is square: 600 dp converted to pixels by DeviceInfo.dpToPx is
        // passed as both the width and the height limit.
        int px = DeviceInfo.dpToPx(mContext, 600.0f);
        HttpRequestHelper.getInstance().getImage(followWeChatUrl, px, px,
                new NetResponse.ResultListener() {
                    @Override
                    public void onResult(Object response) {
                        // The success listener casts the response straight to Bitmap and shows it
                        // in exitImage.
                        Bitmap bitmap = (Bitmap) response;
                        exitImage.setImageBitmap(bitmap);
                    }
                },
                new NetResponse.FailureListener() {
                    @Override
                    public void onFailure(VolleyError error) {
                        // On failure only the error is logged; exitImage keeps whatever the layout
                        // gave it.
                        RGameLog.e(new StringBuilder("onErrorResponse :")
                                .append(error.toString()).toString());
                    }
                }
        );
        // The name is set right away, not in the image callback, so the copy button has text to
        // copy even before the image arrives.
        exitText.setText(sdkConfig.getMpName());
    }

    @Override
    public void onClick(View v) {
        if (v == copyExitButton) {
            // Copies the text the view shows, which initView set from getMpName.
            String weChat = exitText.getText().toString();
            LoginManager.getInstance().copyToClipboard(weChat, mContext);
            SdkUtils.showToast(mContext, "复制公众号成功");
        } else if (v == exitGameButton) {
            // Exit order: finish the host activity, start the home screen in a new task so the
            // user lands on the launcher, then kill this process and stop the VM. The home intent
            // comes before killProcess because code after the kill cannot be counted on to run.
            mContext.finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else if (v == thinkButton) {
            dismiss();
        }
    }

}
