/*
 * Keeps a reference to the web activity for OrderChecker.PayCallback and declares no methods.
 */
package app.sdk.dialog;

import com.mellarel.sdk.external.dialog.KtWebActivity;

import app.sdk.login.impl.OrderChecker;

public class KtWebCallback implements OrderChecker.PayCallback {
    public final KtWebActivity activity;

    public KtWebCallback(KtWebActivity ktWebActivity) {
        this.activity = ktWebActivity;
    }
}
