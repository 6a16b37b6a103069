/*
 * Prompts the user to keep a screenshot of their credentials. It shows the app icon, app name,
 * saved account and password, saves a screenshot after the first layout, and counts down six
 * seconds before closing. The countdown lives in the inner SaveScreensCountdownTimer, which writes
 * each remaining time back into remainingMillis; onStop cancels and drops the timer, and onStart
 * makes a new one from that stored value. When the countdown ends, the dialog dismisses itself and
 * asks LoginManager to show the float view.
 */
package com.mellarel.sdk.external.dialog;

import app.sdk.login.impl.LoginManager;
import sdk.model.LoginData;
import app.sdk.support.ScreenshotUtil;
import sdk.http.core.request.util.SdkUtils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

/**
 * 提示用户如何截屏
 */
public class KtSaveScreensDialog extends BaseDialogFragment {

  public TextView countdownText;
  public TextView accountText; // 帐号
  // 密码
  public TextView passwordText;
  public ImageView iconView;
  // 应用名
  public TextView appNameText;
  public SaveScreensCountdownTimer countdownTimer;
  /**
   * Updated by every onTick; it is the only countdown state carried across onStop and onStart.
   */
  public long remainingMillis = 6000L;

  /**
   * 获取应用名称
   */
  public String getAppName() {
    PackageManager pm = null;
    ApplicationInfo ai = null;

    try {
      pm = this.getActivity().getPackageManager();
      ai = pm.getApplicationInfo(this.getActivity().getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      // 忽略，沿用空的应用信息
    }

    // Returns the label the PackageManager reports for the host package's ApplicationInfo.
    return (String) pm.getApplicationLabel(ai);
  }


  @Override
  public void initView(View view) {
    countdownText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_countdown"));

    iconView = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_icon"));
    // 通过包名获取应用图标
    String packageName = this.getActivity().getPackageName();
    Drawable drawable;
    try {
      PackageManager pm = getActivity().getPackageManager();
      drawable = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure while loading the icon leaves drawable null, which leaves the ImageView empty
      // instead of aborting initView.
      drawable = null;
    }
    iconView.setImageDrawable(drawable);

    accountText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_save_account"));
    passwordText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_save_password"));

    LoginData data = LoginManager.getInstance().loginData;

    if (data != null) {
      accountText.setText(data.uname);
      passwordText.setText(data.pwd);
    }

    //修改应用名
    appNameText = view.findViewById(SdkUtils.getResourceIdOfType("id", "kkkkt_tv_app_name"));
    appNameText.setText(getAppName());

    // Uses the fixed 6000 ms rather than remainingMillis, so every newly built view starts the
    // full countdown.
    countdownTimer = new SaveScreensCountdownTimer(countdownText, 6000L, 1000L);
    countdownTimer.start();

    accountText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public void onGlobalLayout() {
        try {
          ScreenshotUtil.saveScreenshot(mContext);
        } catch (IOException e) {
          e.printStackTrace();
        }

        accountText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });

  }

  /**
   * The countdown pauses while the dialog is stopped and goes on from there when it starts again.
   */
  @Override
  public void onStart() {
    super.onStart();
    // A timer is only created when none exists, so a timer already started by initView is not run
    // twice.
    if (countdownTimer == null) {
      countdownTimer = new SaveScreensCountdownTimer(countdownText, remainingMillis, 1000L);
      countdownTimer.start();
    }
  }

  @Override
  public void onStop() {
    // Cancelling and nulling here is what lets onStart tell a resumed dialog from one whose timer
    // is still running.
    countdownTimer.cancel();
    countdownTimer = null;
    super.onStop();
  }

  @Override
  public String getLayoutId() {
    return "kkkkt_dialog_save_screenshots";
  }

  public class SaveScreensCountdownTimer extends CountDownTimer {

    public TextView label;

    /**
     * @param label             显示倒计时的文本
     * @param millisInFuture    表示以毫秒为单位 倒计时的总数 例如 millisInFuture=1000 表示1秒
     * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick() 例如: countDownInterval =1000 ; 表示每1秒
     */
    public SaveScreensCountdownTimer(TextView label, long millisInFuture, long countDownInterval) {

      super(millisInFuture, countDownInterval);
      this.label = label;
    }

    //  指定时间间隔触发的事件
    @Override
    public void onTick(long millisUntilFinished) {
      remainingMillis = millisUntilFinished;
      // Integer division floors the seconds; for example, 5990 ms left shows 5S后登录.
      label.setText((millisUntilFinished / 1000) + "S" + "后登录");
    }

    //  总的倒计时的时间结束后，触发的事件
    @Override
    public void onFinish() {
      // Runs only when the full time has passed; a timer cancelled in onStop never reaches it.
      KtSaveScreensDialog.this.dismiss();
      LoginManager.getInstance().showFloatViewWithCheck(true);
    }
  }
}
