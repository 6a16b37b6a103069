/*
 * Hosts the login screen as three tabs (account login, phone login, account register) and a help
 * view reached from the contact text. selectTab puts a freshly built child view into
 * loginControlLayout for each tab, restyles the old and new tab buttons, and tracks the selection
 * in currentTabButton. initView picks the first tab from saved preferences and cached login lists.
 * The child views receive this dialog and mContext; the account login and register views also get
 * the layout and the title view.
 */
package com.mellarel.sdk.external.dialog;

import sdk.http.core.request.util.SdkUtils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarel.sdk.external.RCSDK;
import com.mellarel.sdk.external.dialog.view.DwAccountLoginView;
import com.mellarel.sdk.external.dialog.view.DwAccountRegisterView;
import com.mellarel.sdk.external.dialog.view.DwHelpView;
import com.mellarel.sdk.external.dialog.view.DwPhoneNumLoginView;

import java.util.List;

public class DwLoginDialog extends BaseDialogFragment implements View.OnClickListener {

    public LinearLayout baseLayout, controlLayout, loginControlLayout;
    /**
     * currentTabButton is null until the first selectTab and then holds the selected tab.
     */
    public Button currentTabButton, quickLoginButton, phoneLoginButton, registerButton;
    public TextView contactText, titleText;

    /**
     * Rebuilds the current tab's child view from scratch; a tab must already have been selected,
     * as initView does.
     */
    public void refreshTab() {
        selectTab(currentTabButton);
    }

    /**
     * Returns a new params object on each call: full width, with the height wrapping the child.
     */
    public final LinearLayout.LayoutParams createMatchWrapParams() {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public String getLayoutId() {
        return "ddddw_login_child";
    }

    @Override
    public void initView(View view) {
        contactText = view.findViewById(SdkUtils.getResourceIdOfType("id", "title_contact"));
        titleText = view.findViewById(SdkUtils.getResourceIdOfType("id", "title_tv"));
        loginControlLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_ll_login_control"));

        phoneLoginButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_phone_login"));
        quickLoginButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_quick_login"));
        registerButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_account_register"));

        phoneLoginButton.setOnClickListener(this);
        quickLoginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        contactText.setOnClickListener(this);

        // Both layouts are bound before the tab choice below, because that choice can return early
        // and the contactText branch of onClick needs them.
        baseLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "base_ll_view"));
        controlLayout = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_ll_control"));

        // The first tab is the first match: saved login type 2 gives phone login; otherwise a
        // non-empty cached account list gives account login; otherwise a non-empty cached phone
        // list gives phone login; otherwise a saved account and password, both non-empty, give
        // account login; otherwise register. For example, with no saved type, no cached lists and
        // an account saved but no password, the register tab opens.
        String loginType = SdkUtils.getPrefString(mContext, "kkkkt_login_type");
        if ("2".equals(loginType)) {
            selectTab(phoneLoginButton);
            return;
        }

        List accountLoginList = SdkUtils.readLoginList(
                RCSDK.getInstance().getSubGameId(), true);
        if (accountLoginList != null && accountLoginList.size() != 0) {
            // 有缓存账号列表
            selectTab(quickLoginButton);
            return;
        }

        List phoneLoginList = SdkUtils.readLoginList(
                RCSDK.getInstance().getSubGameId(), false);
        if (phoneLoginList != null && phoneLoginList.size() != 0) {
            // 有缓存手机号列表
            selectTab(phoneLoginButton);
            return;
        }

        String account = SdkUtils.getPrefString(mContext, "kkkkt_account");
        String pwd = SdkUtils.getPrefString(mContext, "kkkkt_password");
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
            selectTab(quickLoginButton);
        } else {
            selectTab(registerButton);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == contactText) {
            // Contact swaps in the help screen: both child hosts are cleared, baseLayout is
            // hidden, and controlLayout gets a new DwHelpView.
            controlLayout.removeAllViews();
            loginControlLayout.removeAllViews();
            controlLayout.setVisibility(View.VISIBLE);
            baseLayout.setVisibility(View.GONE);

            DwHelpView dwHelpView = new DwHelpView(this, mContext);
            controlLayout.addView(dwHelpView);
        } else if (v == quickLoginButton) {
            selectTab(quickLoginButton);
        } else if (v == phoneLoginButton) {
            selectTab(phoneLoginButton);
        } else if (v == registerButton) {
            selectTab(registerButton);
        }
    }

    public final void selectTab(Button tabButton) {
        // The old child is cleared first, so one tab view at a time sits in loginControlLayout.
        loginControlLayout.removeAllViews();

        Drawable activeTabDrawable = mContext.getResources().getDrawable(SdkUtils
                .getDrawableResource("kkkkt_shape_gray_round"));
        Drawable idleTabDrawable = mContext.getResources().getDrawable(SdkUtils
                .getDrawableResource("kkkkt_shape_orange_round"));
        // The previous tab is re-enabled with the orange shape and deep blue text. The chosen tab
        // gets the gray shape and hint color and is disabled, so clicking it again fires nothing
        // until another tab is chosen.
        if (currentTabButton != null) {
            currentTabButton.setEnabled(true);
            currentTabButton.setBackgroundDrawable(idleTabDrawable);
            currentTabButton.setTextColor(mContext.getResources()
                    .getColor(SdkUtils.getColorResource("ddddw_deep_blue")));
        }
        tabButton.setTextColor(mContext.getResources()
                .getColor(SdkUtils.getColorResource("kkkkt_hint")));
        tabButton.setBackgroundDrawable(activeTabDrawable);
        tabButton.setEnabled(false);

        // The title is set before each view is built, and the account login and register views get
        // titleText as well.
        if (tabButton == quickLoginButton) {
            titleText.setText("帐号登录");
            DwAccountLoginView view = new DwAccountLoginView(this,
                    mContext, loginControlLayout, titleText);
            loginControlLayout.addView(view, createMatchWrapParams());
        } else if (tabButton == phoneLoginButton) {
            titleText.setText("手机登录");
            DwPhoneNumLoginView view = new DwPhoneNumLoginView(this, mContext);
            loginControlLayout.addView(view, createMatchWrapParams());
        } else if (tabButton == registerButton) {
            titleText.setText("帐号注册");
            DwAccountRegisterView view = new DwAccountRegisterView(this,
                    mContext, loginControlLayout, titleText);
            loginControlLayout.addView(view, createMatchWrapParams());
        }
        // Updated last so the restyling step above acts on the previously selected tab.
        currentTabButton = tabButton;
    }

}
