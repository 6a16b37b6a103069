/*
 * Groups the account, order, product and role fields of a pay request as plain public fields.
 * userId is a boxed Integer, so it can stay null, while every other field is text.
 */
package sdk.model;

/**
 * The pay request built from an order (see ChannelPayPlugin.buildPayRequest). Plain public fields.
 */
public class PayChannelInfo {

    public String token;

    public Integer userId;

    public String userName;

    public String payMoney;

    public String cpOrderId;

    public String productName;

    public String productId;

    public String productDesc;

    public String extraParams;

    public String serverName;

    public String roleName;

    public String serverId;

    public String roleId;

    public String vipLevel;

    public String level;
}
