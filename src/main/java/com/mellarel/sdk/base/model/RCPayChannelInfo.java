/*
 * Two public string fields read through getters. There are no setters, so values are written
 * straight to the fields.
 */
package com.mellarel.sdk.base.model;

/**
 * What a third-party pay plugin offers: its channel type and display name.
 */
public class RCPayChannelInfo {

    public String channelType;
    public String displayName;

    public String getChannelType() {
        return channelType;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        // Both fields are quoted, so a null shows as 'null'.
        return "RCPayChannelInfo{channelType='" + channelType + '\''
                + ", displayName='" + displayName + '\''
                + '}';
    }
}
