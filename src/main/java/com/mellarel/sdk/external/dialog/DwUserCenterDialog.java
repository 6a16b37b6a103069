/*
 * User center with a main menu (change password, bind phone, bind card, logout) and a content area
 * where one sub view at a time replaces the menu. showSubView hides the menu, fills
 * contentControlLayout and makes rootLayout visible; resetToMain undoes that, and a click on
 * rootLayout calls it. The sub views get this dialog, mContext and titleText. Public methods such
 * as openChangePwd, openBindPhone, resetToMain and closeDialog drive the same switches from
 * outside onClick.
 */
package com.mellarel.sdk.external.dialog;

import sdk.http.core.request.util.SdkUtils;
import app.sdk.login.impl.LoginManager;
import sdk.model.LoginData;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.external.dialog.view.DwBindCardView;
import com.mellarel.sdk.external.dialog.view.DwBindPhoneView;
import com.mellarel.sdk.external.dialog.view.DwModifyView;

public class DwUserCenterDialog extends BaseDialogFragment implements View.OnClickListener {

    public RelativeLayout rootLayout;
    public TextView titleText, accountText;
    public ImageView backImage;
    public LinearLayout changePwdLayout, bindPhoneLayout, bindCardLayout, logoutLayout;
    public LinearLayout contentControlLayout, contentLayout;

    /**
     * Restores the menu, drops the current sub view, resets the title, and makes rootLayout
     * invisible so it stops taking the clicks that lead here.
     */
    public void resetToMain() {
        contentLayout.setVisibility(View.VISIBLE);
        contentControlLayout.removeAllViews();
        contentControlLayout.setVisibility(View.GONE);

        rootLayout.setVisibility(View.INVISIBLE);
        titleText.setText(SdkUtils.getStringResource("ddddw_user_center"));
    }

    /**
     * Opens the password view without the phone-login check that onClick makes.
     */
    public void openChangePwd() {
        showSubView(changePwdLayout, false);
    }

    public void closeDialog() {
        dismiss();
    }

    @Override
    public String getLayoutId() {
        return "ddddw_dialog_usercenter";
    }

    @Override
    public void initView(View view) {
        rootLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "user_bk_real"));
        backImage = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_user_iv_back"));
        accountText = view.findViewById(SdkUtils.getResourceIdOfType("id", "account_tv"));
        titleText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_user_title"));
        changePwdLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "changePwdReal"));
        bindPhoneLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "bindPhReal"));
        bindCardLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "bindCardReal"));
        logoutLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "logoutReal"));
        contentControlLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_ll_control"));
        contentLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_ll_content"));

        rootLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        bindCardLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

        LoginManager loginManager = LoginManager.getInstance();
        LoginData loginData = loginManager.loginData;
        // Reads uid from LoginManager's loginData, so a login must have stored that data before
        // this dialog opens.
        accountText.setText(new StringBuilder("账户ID:").append(loginData.uid).toString());
        titleText.setText(SdkUtils.getStringResource("ddddw_user_center"));
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            closeDialog();
        } else if (v == rootLayout) {
            resetToMain();
        } else if (v == changePwdLayout) {
            // Phone-login users get a toast and no sub view for password change and phone binding;
            // bind card has no such check.
            if (LoginManager.getInstance().isPhoneLoginType(mContext)) {
                SdkUtils.showToast(mContext, "手机注册用户暂不支持修改密码！");
                return;
            }
            showSubView(v, false);
        } else if (v == bindPhoneLayout) {
            if (LoginManager.getInstance().isPhoneLoginType(mContext)) {
                SdkUtils.showToast(mContext, "手机注册用户暂不支持修改绑定！");
                return;
            }
            showSubView(v, false);
        } else if (v == bindCardLayout) {
            showSubView(v, false);
        } else if (v == logoutLayout) {
            // Logout order: close this dialog, close LoginManager's bindCardDialog if it exists
            // and is not detached, then call the SDK logout with mContext.
            dismiss();
            LoginManager loginManager = LoginManager.getInstance();
            if (loginManager.bindCardDialog != null &&
                    !loginManager.bindCardDialog.isDetached()) {
                loginManager.bindCardDialog.dismiss();
            }
            MellaRelSDK.getInstance().logout(mContext);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * fromChangePwd reaches only the phone-binding view, through setFromChangePwd.
     */
    public void openBindPhone(boolean fromChangePwd) {
        showSubView(bindPhoneLayout, fromChangePwd);
    }

    /**
     * A menu item other than the three sub-view items still hides the menu and leaves an empty
     * content area showing.
     */
    public final void showSubView(View menuItem, boolean fromChangePwd) {
        contentLayout.setVisibility(View.GONE);
        contentControlLayout.removeAllViews();
        contentControlLayout.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.VISIBLE);

        if (menuItem == changePwdLayout) {
            DwModifyView dwModifyView = new DwModifyView(this, mContext, titleText);
            contentControlLayout.addView(dwModifyView);
        } else if (menuItem == bindPhoneLayout) {
            DwBindPhoneView dwBindPhoneView = new DwBindPhoneView(this, mContext, titleText);
            dwBindPhoneView.setFromChangePwd(fromChangePwd);
            contentControlLayout.addView(dwBindPhoneView);
        } else if (menuItem == bindCardLayout) {
            DwBindCardView dwBindCardView = new DwBindCardView(this, mContext, titleText);
            contentControlLayout.addView(dwBindCardView);
        }
    }

}
