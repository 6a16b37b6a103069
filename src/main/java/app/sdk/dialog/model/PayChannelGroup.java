package app.sdk.dialog.model;

import java.util.List;

/**
 * The server's order with its pay channels. getOrderId is its only accessor.
 */
public class PayChannelGroup {
    public List<PayChannel> channels;
    public String orderId;
    public int switchPay;

    public String getOrderId() {
        return this.orderId;
    }
}
