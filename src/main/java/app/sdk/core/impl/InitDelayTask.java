/*
 * A Runnable that only calls doInitOnCreate on the RCSDK it was built with, so init runs whenever,
 * and on whatever thread, the task is run.
 */
package app.sdk.core.impl;

import com.mellarel.sdk.external.RCSDK;

/**
 * Posted by RCSDK.checkOaidAndInit to start SDK init after a delay.
 */
public class InitDelayTask implements Runnable {
    public final RCSDK sdk;

    public InitDelayTask(RCSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.doInitOnCreate();
    }
}
