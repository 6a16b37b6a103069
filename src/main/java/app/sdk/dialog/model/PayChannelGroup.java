package app.sdk.dialog.model;

import java.util.List;

/**
 * Named group of pay channels. getName is its only accessor.
 */
public class PayChannelGroup {
    public List<PayChannel> channels;
    public String name;
    public int type;

    public String getName() {
        return this.name;
    }
}
