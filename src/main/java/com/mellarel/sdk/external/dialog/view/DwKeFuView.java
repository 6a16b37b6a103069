/*
 * Customer-service screen shown inside KtStartPayDialog. It shows the QQ id and the name from
 * getMpName in the SDK's init config, each with a copy-to-clipboard button. Back navigation uses
 * KtStartPayDialog's static controlView and originalView rather than the stored dialog instance:
 * it empties the control view and shows the original content again.
 */
package com.mellarel.sdk.external.dialog.view;

import sdk.http.core.request.util.SdkUtils;
import app.sdk.dialog.model.SdkConfig;
import app.sdk.login.impl.LoginManager;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.dialog.KtStartPayDialog;

public class DwKeFuView extends FrameLayout implements View.OnClickListener {

    public View mView;
    public Activity mActivity;
    public KtStartPayDialog mDialog;

    public ImageView backIv;

    public TextView qqContentTv;
    public TextView wechatContentTv;

    public Button copyQQ;
    public Button weChatCopy;

    public DwKeFuView(KtStartPayDialog dialog, Activity activity) {
        super(activity);
        this.mActivity = activity;
        mDialog = dialog;
        // Inflating into this FrameLayout makes mView this view, and initView then looks up its
        // children.
        mView = FrameLayout.inflate(activity, SdkUtils.getResourceIdOfType("layout", "ddddw_dialog_kf"), this);
        initView(mView);
    }

    public void initView(View view) {
        backIv = (ImageView)view.findViewById(SdkUtils.getResourceIdOfType("id","kkkkt_kf_iv_back"));

        qqContentTv = (TextView) view.findViewById(SdkUtils.getResourceIdOfType("id", "kf_qq_content_tv"));
        copyQQ = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "kf_qq_cy_btn"));

        wechatContentTv = (TextView) view.findViewById(SdkUtils.getResourceIdOfType("id", "kf_wechat_content_tv"));
        weChatCopy = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "kf_wc_copy_btn"));

        backIv.setOnClickListener(this);
        copyQQ.setOnClickListener(this);
        weChatCopy.setOnClickListener(this);
        SdkConfig rcInitData = RCSDK.getInstance().getRcInitData();
        qqContentTv.setText(rcInitData.getQqId());
        // Both texts are set when the view is built, so each copy button copies what is on screen,
        // not a fresh value from the config.
        wechatContentTv.setText(rcInitData.getMpName());
    }

    @Override
    public void onClick(View view) {
        if (view == backIv) {
            // Removing the views detaches this screen first; then originalView is shown before
            // controlView is hidden.
            KtStartPayDialog.controlView.removeAllViews();
            KtStartPayDialog.originalView.setVisibility(VISIBLE);
            KtStartPayDialog.controlView.setVisibility(GONE);
        } else if (view == copyQQ) {
            String copy = qqContentTv.getText().toString();
            LoginManager.getInstance().copyToClipboard(copy, mActivity);
            SdkUtils.showToast(mActivity, "复制成功");
        } else if (view == weChatCopy) {
            // Same copy path as the QQ button, using the WeChat text view.
            String copy = wechatContentTv.getText().toString();
            LoginManager.getInstance().copyToClipboard(copy, mActivity);
            SdkUtils.showToast(mActivity, "复制成功");
        }
    }
}
