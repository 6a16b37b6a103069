/*
 * Countdown that shows the remaining whole seconds on a button next to a switch-account label. It
 * leaves the button as it is when the countdown finishes.
 */
package app.sdk.support;

import android.os.CountDownTimer;
import android.widget.Button;

import app.base.lang.text.TextBuilder;

public class SwitchAccountTimer extends CountDownTimer {

    public Button button;

    public SwitchAccountTimer(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4999 ms left shows as 4 on the button.
        this.button.setText(TextBuilder.of("切换帐号(").append(millisUntilFinished / 1000).append(")S").toString());
    }
}
