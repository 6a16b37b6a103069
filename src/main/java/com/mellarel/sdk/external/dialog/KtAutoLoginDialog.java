/*
 * Shows the account about to be logged in automatically and logs it in after a short countdown
 * unless the user switches account first. initView fills the label, starts SwitchAccountTimer on
 * the switch button and schedules an AutoLoginTask on a Timer every 1000 ms from now.
 * timeoutHandler takes 1000 ms off remainingMillis for each message and, once the value is below
 * zero, stops the timers, dismisses the dialog and logs in. Tapping switch also stops the timers,
 * then opens the login dialog.
 */
package com.mellarel.sdk.external.dialog;

import app.sdk.dialog.AutoLoginTask;
import app.sdk.login.action.LoginAction;
import app.sdk.login.impl.AutoLoginRequest;
import app.sdk.support.SwitchAccountTimer;
import sdk.http.core.request.util.SdkUtils;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动登录
 */
public class KtAutoLoginDialog extends BaseDialogFragment implements View.OnClickListener {

  public TextView accountText; // 自动登录帐号
  public Button switchButton; // 切换账号按钮

  /**
   * Counts down by 1000 for each handled message: 3000, 2000, 1000, 0, then -1000 on the fourth
   * message, which is the first value that starts the login.
   */
  public long remainingMillis = 3000L;

  public TimerTask countdownTask;
  public Timer countdownTimer;

  public String account;

  public LoginAction loginRequest;

  public KtAutoLoginDialog(LoginAction loginRequest, String account) {
    super();
    this.loginRequest = loginRequest;
    this.account = account;
  }

  /**
   * Built with the no-argument constructor, so it delivers messages on the Looper of the thread
   * that creates the dialog.
   */
  public Handler timeoutHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      remainingMillis -= 1000;

      if (remainingMillis < 0) {
        cancelTimers();
        KtAutoLoginDialog.this.dismissAllowingStateLoss();

        // loginRequest must be an AutoLoginRequest here or the cast throws; its phoneLogin flag
        // picks which manager call receives the stored account and password.
        AutoLoginRequest auto = (AutoLoginRequest) loginRequest;

        if (auto.phoneLogin) {
          auto.manager.loginWithPhone(auto.activity, auto.callback,
              auto.account, auto.password);
        } else {
          auto.manager.loginWithUsername(auto.activity, auto.callback,
              auto.account, auto.password);
        }
      }
    }

  };

  /**
   * Each field is nulled after cancelling, so a second call from the handler or the switch button
   * is a no-op.
   */
  public final void cancelTimers () {
    if (countdownTask != null) {
      countdownTask.cancel();
      countdownTask = null;
    }

    if (countdownTimer != null) {
      countdownTimer.cancel();
      countdownTimer = null;
    }
  }

  @Override
  public void initView(View view) {
    switchButton = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_btn_switch"));
    accountText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_auto_account"));
    accountText.setText(account);

    switchButton.setOnClickListener(this);

    new SwitchAccountTimer(3000L, 1000L, switchButton).start();

    countdownTimer = new Timer();
    countdownTask = new AutoLoginTask(this);
    countdownTimer.schedule(countdownTask, 0, 1000);
  }

  @Override
  public void onClick(View v) {

    if (v == switchButton) {
      cancelTimers();
      AutoLoginRequest auto = (AutoLoginRequest) loginRequest;

      auto.manager.showLoginDialog(auto.activity);

      this.dismiss();
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    DisplayMetrics metric = new DisplayMetrics();

    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

    if (getDialog() != null && getDialog().getWindow() != null) {
      // Both sides come from the shorter screen edge, so the dialog keeps the same size in either
      // orientation; for example, 1920x1080 and 1080x1920 both give 864x540.
      if (metric.widthPixels > metric.heightPixels) {
        Window window = getDialog().getWindow();
        window.setLayout((int) (metric.heightPixels * 0.8), (int) (metric.heightPixels * 0.5));
      } else {
        Window window = getDialog().getWindow();
        window.setLayout((int) (metric.widthPixels * 0.8), (int) (metric.widthPixels * 0.5));
      }
    }
  }


  @Override
  public String getLayoutId() {
    return "kkkkt_dialog_auto_login";
  }
}
