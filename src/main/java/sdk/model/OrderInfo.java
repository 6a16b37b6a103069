/*
 * Holds an order's payType, uname, uid, payMoney and extraParams, all as strings.
 */
package sdk.model;

public class OrderInfo {

    public String payType;

    public String uname;

    public String uid;

    public String payMoney;

    public String extraParams;
}
