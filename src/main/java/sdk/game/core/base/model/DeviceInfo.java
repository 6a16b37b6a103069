/*
 * A holder of public fields with no logic. Every value is a string except net, which is an int, so
 * unset fields are null, or 0 for net.
 */
package sdk.game.core.base.model;

/**
 * Device and game values that SdkUtils.fillDeviceParams puts into each request.
 */
public class DeviceInfo {
    public String gid;
    public String subGid;
    public String oprCid;
    public String advCid;
    public String pkgId;
    public String modelType;
    public String deviceCode;
    public String deviceUniq;
    public String mac;
    public String resolution;
    public String osVer;
    public String gameVer;
    public String uuid;
    public String wifiName;
    /** NetworkUtils.getNetworkType. */
    public int net;
    public String os;
}
