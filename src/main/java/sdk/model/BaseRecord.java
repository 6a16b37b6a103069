/*
 * Holds the client, game-server and device fields that report records share. The fields are public
 * and carry no checks, so callers set them directly and they are read back exactly as written.
 */
package sdk.model;

/**
 * Client and device fields of a report, filled by RCSDKInitHelper.fillRequestParams.
 */
public class BaseRecord extends ReportSink {
    public String appId;
    public String appKey;
    public String gameName;
    public String serverId;
    public String serverName;
    public String extra;
    public String model;
    public String mac;
    public String osVersion;
    public String phoneId;
    public String version;
    public int networkStatus;
    public String screenOption;
    public String wifi;
    public String tag;
    public String androidId;
}
