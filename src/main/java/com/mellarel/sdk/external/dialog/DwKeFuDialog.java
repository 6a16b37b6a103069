/*
 * Builds a support panel: QQ id and getMpName texts with copy buttons, plus an online-support
 * entry whose page URL is fetched from the server. initView fills the texts from the SDK config
 * and, when that config exists, starts loadOnlineKfUrl, whose callback stores the result in kfUrl.
 * onClick reads kfUrl later, so the online button opens DwOnlineKFActivity only after that request
 * has returned a non-empty url. Until then it shows a toast instead.
 */
package com.mellarel.sdk.external.dialog;

import sdk.http.core.request.util.SdkUtils;
import app.sdk.core.impl.SdkDataManager;
import app.sdk.dialog.model.SdkConfig;
import app.sdk.login.impl.LoginManager;
import app.net.request.NetworkListenerAdapter;
import app.net.request.SdkRequestHelper;
import app.net.request.ServerConfig;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.api.INetworkListener;

import java.util.Map;

import org.json.JSONObject;

public class DwKeFuDialog extends BaseDialogFragment implements View.OnClickListener {

    public Button qqCopyButton, onlineKfButton, wechatCopyButton;
    public ImageView backImage;
    public TextView qqText, wechatText;
    /**
     * Stays null until the request succeeds; it is written from the network callback and read in
     * onClick.
     */
    public String kfUrl;
    public LinearLayout onlineKfLayout;

    @Override
    public String getLayoutId() {
        return "ddddw_dialog_kf";
    }

    /**
     * Posts the SDK init params to ServerConfig.baseUrl plus /sdk/kfUrl, with the listener wrapped
     * in NetworkListenerAdapter. On success the response's url field goes into kfUrl; on error it
     * is only logged.
     */
    public void loadOnlineKfUrl() {
        SdkDataManager sdkDataManager = RCSDK.getInstance().getSdkDataManager();
        INetworkListener networkListener = new INetworkListener() {
            @Override
            public void onFinished(JSONObject response) {
                RGameLog.i("onlineKF 返回数据：" + response);
                kfUrl = SdkUtils.getJsonString(response, "url");
            }

            @Override
            public void onError(String msg) {
                // An error leaves kfUrl as it was, so if it was still null the online button keeps
                // showing the unavailable toast.
                RGameLog.i("onlineKF 接口错误数据：" + msg);
            }
        };
        SdkRequestHelper requestHelper = sdkDataManager.requestHelper;
        Map params = requestHelper.getInitParams();
        RGameLog.i("onlineKF 在线客服请求参数:" + params);
        String url = SdkUtils.concat(ServerConfig.baseUrl, "/sdk/kfUrl");
        requestHelper.postRequest(url, params, new NetworkListenerAdapter(networkListener));
    }

    @Override
    public void initView(View view) {
        backImage = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_kf_iv_back"));
        qqText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kf_qq_content_tv"));
        qqCopyButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "kf_qq_cy_btn"));
        wechatText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kf_wechat_content_tv"));
        wechatCopyButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "kf_wc_copy_btn"));
        onlineKfLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "onlinekf_linear"));
        onlineKfButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "onlinekf_btn"));

        onlineKfButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        qqCopyButton.setOnClickListener(this);
        wechatCopyButton.setOnClickListener(this);

        SdkConfig sdkConfig = RCSDK.getInstance().getRcInitData();
        // With no config, the texts stay as the layout has them and no kfUrl request is made, so
        // the online button can only show the toast.
        if (sdkConfig != null) {
            qqText.setText(sdkConfig.getQqId());
            wechatText.setText(sdkConfig.getMpName());

            // 2是关闭
            if (sdkConfig.getOnline_kf() == 2) {
                onlineKfLayout.setVisibility(View.GONE);
            }
            // Hiding the online layout does not skip the request; loadOnlineKfUrl runs for any
            // online_kf value.
            loadOnlineKfUrl();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            dismiss();
        } else if (v == qqCopyButton) {
            String qqId = qqText.getText().toString();
            LoginManager.getInstance().copyToClipboard(qqId, mContext);
            SdkUtils.showToast(mContext, "复制成功");
        } else if (v == wechatCopyButton) {
            String wechatName = wechatText.getText().toString();
            LoginManager.getInstance().copyToClipboard(wechatName, mContext);
            SdkUtils.showToast(mContext, "复制成功");
        } else if (v == onlineKfButton) {
            // Empty covers a request that has not returned or has failed (null) and also a server
            // reply with no usable url.
            if (TextUtils.isEmpty(kfUrl)) {
                SdkUtils.showToast(mContext, "在线客服目前正在维护升级中，暂时无法打开");
            } else {
                Intent intent = new Intent(getActivity(), DwOnlineKFActivity.class);
                // DwOnlineKFActivity reads this same kf_url extra in onCreate and loads it.
                intent.putExtra("kf_url", kfUrl);
                startActivity(intent);
            }
        }
    }

}
