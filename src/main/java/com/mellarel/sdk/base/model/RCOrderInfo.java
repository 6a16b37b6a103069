/*
 * Holds one purchase as string fields with getters, setters and a toString for logs. The fields
 * are public, so a setter and a direct write have the same effect, and nothing checks or converts
 * a value.
 */
package com.mellarel.sdk.base.model;

/**
 * An order from the game. itemJson carries the server's order reply to the pay plugin.
 */
public class RCOrderInfo {

    public String cpOrderId;
    /**
     * The spelling prodectId is used in the field, the getter, the setter and toString; keep that
     * spelling when reading or writing it.
     */
    public String prodectId;
    public String productName;
    public String productDesc;
    /**
     * Kept as a string; this class does no parsing or unit conversion.
     */
    public String payMoney;
    public String extraParams;
    /**
     * Server id and server name are separate fields, each with its own getter and setter.
     */
    public String cpServerId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String vipLv;
    public String level;
    /**
     * itemId has a getter but no setter, so it can be filled only by writing the public field.
     */
    public String itemId;
    public String itemJson;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProdectId() {
        return prodectId;
    }

    public void setProdectId(String prodectId) {
        this.prodectId = prodectId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public String getCpServerId() {
        return cpServerId;
    }

    public void setCpServerId(String cpServerId) {
        this.cpServerId = cpServerId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getVipLv() {
        return vipLv;
    }

    public void setVipLv(String vipLv) {
        this.vipLv = vipLv;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemJson() {
        return itemJson;
    }

    public void setItemJson(String itemJson) {
        this.itemJson = itemJson;
    }

    @Override
    public String toString() {
        // Prints every field, itemJson included, with each value in quotes. A null shows as
        // 'null'. For example, an order with only cpOrderId "A1" set prints cpOrderId='A1',
        // prodectId='null', and so on.
        return "RCOrderInfo{cpOrderId='" + cpOrderId + '\''
                + ", prodectId='" + prodectId + '\''
                + ", productName='" + productName + '\''
                + ", productDesc='" + productDesc + '\''
                + ", payMoney='" + payMoney + '\''
                + ", extraParams='" + extraParams + '\''
                + ", cpServerId='" + cpServerId + '\''
                + ", serverName='" + serverName + '\''
                + ", roleId='" + roleId + '\''
                + ", roleName='" + roleName + '\''
                + ", vipLv='" + vipLv + '\''
                + ", level='" + level + '\''
                + ", itemId='" + itemId + '\''
                + ", itemJson='" + itemJson + '\''
                + '}';
    }
}
