/*
 * Shows the saved account and password with the app name as the launch login screen, and saves a
 * screenshot once the layout is first drawn. The credentials come from LoginManager's loginData.
 * Tapping enter game replaces this dialog with KtSaveScreensDialog, which shows them again under
 * its countdown.
 */
package com.mellarel.sdk.external.dialog;

import app.sdk.login.impl.LoginManager;
import sdk.model.LoginData;
import app.sdk.support.ScreenshotUtil;
import sdk.http.core.request.util.SdkUtils;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.mellarel.sdk.external.RCSDK;

import java.io.IOException;

/**
 * 快捷登录窗口（游戏启动登录）
 */
public class KtQuickLoginDialog extends BaseDialogFragment implements View.OnClickListener {


  public TextView accountText; // 帐号
  // 密码
  public TextView passwordText;
  // 应用名
  public TextView appNameText;
  // 进入游戏
  public Button enterGameButton;

  @Override
  public void initView(View view) {
    enterGameButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_enter_game"));

    accountText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_quick_account"));
    passwordText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_quick_password"));
    appNameText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_quick_app_name"));

    int appNameId = SdkUtils.getResourceIdOfType("string", "app_name");
    // setText with an int treats it as a string resource id, so this shows the host app's app_name
    // string.
    appNameText.setText(appNameId);

    // 布局完成后保存一次截图
    enterGameButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        try {
          ScreenshotUtil.saveScreenshot(RCSDK.getInstance().getContext());
        } catch (IOException e) {
          e.printStackTrace();
        }

        // Removing the listener inside its first callback limits this to a single screenshot; an
        // IOException is only printed, so the dialog still opens.
        enterGameButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });

    LoginData data = LoginManager.getInstance().loginData;

    // With no loginData, the two labels keep whatever text the layout gives them.
    if (data != null) {
      accountText.setText(data.uname);
      passwordText.setText(data.pwd);
    }

    enterGameButton.setOnClickListener(this);
  }


  @Override
  public void onClick(View view) {
    if (view == enterGameButton) {
      KtSaveScreensDialog saveScreensDialog = new KtSaveScreensDialog();
      // The next dialog is shown through mContext's fragment manager under the tag
      // saveScreensDialog before this one is dismissed.
      saveScreensDialog.show(mContext.getFragmentManager(), "saveScreensDialog");
      this.dismiss();

    }
  }

  @Override
  public String getLayoutId() {
    return "kkkkt_dialog_quick";
  }
}
