/*
 * Shows a panel with the config's getMpName and getMpId, plus an image loaded from
 * getFollow_wechat_url that the user can save. initView binds the views, fills both texts and
 * starts the asynchronous image request. onClick handles three views: the back image dismisses,
 * the copy button copies the name text, and the save button passes the image view itself to
 * ImageSaver.
 */
package com.mellarel.sdk.external.dialog;

import lib.http.NetResponse;
import sdk.http.core.request.util.SdkUtils;
import app.sdk.dialog.model.SdkConfig;
import app.sdk.login.impl.LoginManager;
import app.net.request.HttpRequestHelper;
import app.sdk.core.impl.support.ImageSaver;
import app.util.DeviceInfo;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinor.android.volley.VolleyError;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.RCSDK;

import java.io.IOException;

public class DwGiftDialog extends BaseDialogFragment implements View.OnClickListener {

    public ImageView backImage, giftImage;
    public TextView nameText, nameEgText;
    public Button copyNameButton, saveButton;


    @Override
    public String getLayoutId() {
        return "ddddw_dialog_gift";
    }


    @Override
    public void initView(View view) {
        backImage = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_gift_iv_back"));
        nameText = view.findViewById(SdkUtils.getResourceIdOfType("id", "gift_tv_name"));
        nameEgText = view.findViewById(SdkUtils.getResourceIdOfType("id", "gift_tv_name_eg"));
        copyNameButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "copy_name_btn"));
        giftImage = view.findViewById(SdkUtils.getResourceIdOfType("id", "gift_iv"));
        saveButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "save_btn"));

        backImage.setOnClickListener(this);
        copyNameButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        SdkConfig sdkConfig = RCSDK.getInstance().getRcInitData();
        nameText.setText(sdkConfig.getMpName());
        nameEgText.setText(sdkConfig.getMpId());

        String followWeChatUrl = sdkConfig.getFollow_wechat_url();
        // Same square request as the exit dialog: 600 dp converted to pixels, used for both width
        // and height.
        int px = DeviceInfo.dpToPx(mContext, 600.0f);
        HttpRequestHelper.getInstance().getImage(followWeChatUrl, px, px,
                new NetResponse.ResultListener() {
                    @Override
                    public void onResult(Object response) {
                        Bitmap bitmap = (Bitmap) response;
                        // The bitmap goes into giftImage, the same view the save button later
                        // passes to ImageSaver.
                        giftImage.setImageBitmap(bitmap);
                    }
                },
                new NetResponse.FailureListener() {
                    @Override
                    public void onFailure(VolleyError error) {
                        // Failure is only logged; giftImage keeps its layout content.
                        RGameLog.e(new StringBuilder("onErrorResponse :")
                                .append(error.toString()).toString());
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            dismiss();
        } else if (v == copyNameButton) {
            // Copies the displayed name, which initView set from getMpName.
            String mpName = nameText.getText().toString();
            LoginManager.getInstance().copyToClipboard(mpName, mContext);
            SdkUtils.showToast(mContext, "复制公众号成功");
        } else if (v == saveButton) {
            try {
                // saveImage may throw IOException. The success toast shows only if it returns
                // normally; otherwise the catch prints the stack trace and shows the failure
                // toast.
                new ImageSaver(mContext).saveImage(giftImage);
                SdkUtils.showToast(mContext, "保存二维码成功");
            } catch (IOException e) {
                e.printStackTrace();
                SdkUtils.showToast(mContext, "保存二维码失败");
            }
        }
    }

}
