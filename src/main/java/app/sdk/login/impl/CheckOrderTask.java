/*
 * Runs a single order-status check later: the constructor captures all arguments and run() replays
 * them into OrderChecker.checkOrder, so a Handler can schedule the check and each retry carries
 * its own incremented retry count.
 */
package app.sdk.login.impl;

import sdk.model.OrderInfo;

/**
 * Runnable that runs one order status check.
 */
public class CheckOrderTask implements Runnable {
    public final OrderChecker checker;
    public final String orderId;
    public final OrderInfo info;
    public final int retryCount;
    public final OrderChecker.PayCallback callback;

    public CheckOrderTask(OrderChecker checker, String orderId, OrderInfo info, int retryCount, OrderChecker.PayCallback callback) {
        this.checker = checker;
        this.orderId = orderId;
        this.info = info;
        this.retryCount = retryCount;
        this.callback = callback;
    }

    @Override
    public void run() {
        checker.checkOrder(orderId, info, retryCount, callback);
    }
}
