/*
 * Payment listener that reports order creation, payment success and payment failure as separate
 * calls.
 */
package com.mellarel.sdk.base.callback;

/**
 * Outcome of MellaRelSDK.pay, each with the game's order id.
 */
public interface RCPaymentCallback {

    void onCreateOrderSuccess(String cpOrderId);

    void onPaySuccess(String cpOrderId);

    void onPayFailed(String cpOrderId, String msg);

}
