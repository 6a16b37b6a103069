/*
 * Runs on the Timer's thread and only posts message 1 to the dialog's timeoutHandler, which
 * handles it on its own thread.
 */
package app.sdk.dialog;

import com.mellarel.sdk.external.dialog.KtAutoLoginDialog;

import java.util.TimerTask;

public class AutoLoginTask extends TimerTask {
    public final KtAutoLoginDialog dialog;

    public AutoLoginTask(KtAutoLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.timeoutHandler.sendEmptyMessage(1);
    }
}
