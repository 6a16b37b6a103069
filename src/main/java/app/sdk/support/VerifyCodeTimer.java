/*
 * Countdown for a verification-code button. Each tick disables the button and shows a retry label
 * with the seconds left, and finishing restores the request label and enables the button again.
 */
package app.sdk.support;

import android.os.CountDownTimer;
import android.widget.Button;

import app.base.lang.text.TextBuilder;

public class VerifyCodeTimer extends CountDownTimer {

    public Button button;

    public VerifyCodeTimer(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onFinish() {
        this.button.setText("获取验证码");
        this.button.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Set on every tick, so the button stays disabled from the first tick until onFinish
        // re-enables it.
        this.button.setEnabled(false);
        // For example, 59500 ms left shows "(59)" after the retry label.
        this.button.setText(TextBuilder.of("重新获取(").append(millisUntilFinished / 1000).append(")").toString());
    }
}
