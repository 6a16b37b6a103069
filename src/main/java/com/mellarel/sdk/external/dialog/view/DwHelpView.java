/*
 * Help screen shown inside DwLoginDialog. It picks a logo based on ServerConfig.accountPrefix,
 * fills a text view with the QQ id from the SDK's init config, and has a button that copies that
 * text. The back button returns to the dialog's base layout by clearing and hiding controlLayout
 * and showing baseLayout again.
 */
package com.mellarel.sdk.external.dialog.view;

import sdk.http.core.request.util.SdkUtils;
import app.net.request.ServerConfig;
import app.sdk.dialog.model.SdkConfig;
import app.sdk.login.impl.LoginManager;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.dialog.DwLoginDialog;

public class DwHelpView extends FrameLayout implements View.OnClickListener {

    public View mView;
    public DwLoginDialog mDialog;
    public Context mContext;

    public ImageView logoImg;
    public ImageView back;

    public TextView qqContent;
    public Button qqCopyBtn;

    public DwHelpView(DwLoginDialog dialog, Context context) {
        super(context);
        mContext = context;
        mDialog = dialog;
        // Inflating into this FrameLayout makes mView this view. initView must run afterwards
        // because it looks up the inflated children.
        mView = FrameLayout.inflate(context, SdkUtils.getResourceIdOfType("layout", "kkkkt_dialog_help"), this);
        initView(mView);
    }

    public void initView(View view) {
        logoImg = (ImageView) view.findViewById(SdkUtils.getResourceIdOfType("id", "sub_logo"));
        // equals is called on accountPrefix, so it must not be null. Any value other than "DW" gets
        // the kkkkt logo.
        if (ServerConfig.accountPrefix.equals("DW")) {
            logoImg.setImageDrawable(getResources().getDrawable(SdkUtils.getResourceIdOfType("drawable", "ddddw_logo")));
        } else {
            logoImg.setImageDrawable(getResources().getDrawable(SdkUtils.getResourceIdOfType("drawable", "kkkkt_logo")));
        }
        back = (ImageView) view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_iv_back"));

        qqContent = (TextView) view.findViewById(SdkUtils.getResourceIdOfType("id", "qq_content"));
        qqCopyBtn = (Button) view.findViewById(SdkUtils.getResourceIdOfType("id", "copyQQBtn"));
        qqCopyBtn.setOnClickListener(this);

        back.setOnClickListener(this);
        SdkConfig rcInitData = RCSDK.getInstance().getRcInitData();
        // The QQ id is set once, when the view is built; later changes to the config do not reach
        // this text.
        qqContent.setText(rcInitData.getQqId());
    }

    @Override
    public void onClick(View view) {
        if (view == back) {
            // removeAllViews takes this screen out of controlLayout before the base layout is
            // shown and the tabs are refreshed.
            mDialog.controlLayout.removeAllViews();
            mDialog.controlLayout.setVisibility(View.GONE);
            mDialog.baseLayout.setVisibility(View.VISIBLE);
            mDialog.refreshTab();
        } else if (view == qqCopyBtn) {
            // This copies the displayed text, which is the QQ id set in initView.
            String copy = qqContent.getText().toString();
            LoginManager.getInstance().copyToClipboard(copy, mContext);
            SdkUtils.showToast(mContext, "复制成功");
        }
    }
}
