/*
 * Holds the SDK's start-up settings as public fields, so callers may use the fields directly or go
 * through the few setters. Most setters write one field. setPackageChannel writes three and keeps
 * packageChannel, subjectKey and builtinChannel equal, so a direct write to one of those fields
 * lets them differ. getBaseInfo only reads.
 */
package app.sdk.plugin;

import java.util.Map;

/**
 * SDK settings read at start-up from the manifest meta-data, MellaRelSDKConfig.txt and
 * adv_cfg.properties (see MellaRelSDKApplication.attach); RCSDK.applyInitConfig later overrides
 * the ids with the server's migt values.
 */
public class SDKConfig {

    public String gameId;
    public String subGameId;
    public String channelId;
    public String advCid;
    public String pkgId;
    public String os;

    public String appId;
    public String appKey;
    public String gameName;
    public String serverId;
    public String serverName;
    public String extra;

    public boolean sandbox;
    public String sdkVersion;
    /** Full name of the SDK class MellaRelSDK forwards to, e.g. com.mellarel.sdk.external.RCSDK. */
    public String sdkClassName;
    public boolean logoutEnabled;
    public boolean pluginInitNotify;
    /** DW or KT; picks the server (ServerConfig) only. */
    public String sdkSubject;
    public String defaultPackageName;

    /** The package channel, "RC" by default. */
    public String packageChannel;
    /** Names the SDK class: capitalize(subjectKey) + "SDK". Same as packageChannel. */
    public String subjectKey;
    /** The login plugin name served by the SDK itself rather than a channel plugin. Same as packageChannel. */
    public String builtinChannel;
    /** The login plugin (packagePluginName in the config). */
    public String pluginName;

    public String supportPackageName;
    public String loginSupport;
    public String paySupport;
    public String analyticSupport;
    public String packageId;
    public Map<String, Object> configMap;

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setSubGameId(String subGameId) {
        this.subGameId = subGameId;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * The setter's name differs from its field: setAdvId writes advCid, the value getBaseInfo
     * prints under that name.
     */
    public void setAdvId(String advId) {
        this.advCid = advId;
    }

    /**
     * setDefaultSdk fills sdkClassName; no other setter writes that field.
     */
    public void setDefaultSdk(String sdkClassName) {
        this.sdkClassName = sdkClassName;
    }

    public void setLogoutEnabled(boolean logoutEnabled) {
        this.logoutEnabled = logoutEnabled;
    }

    public void setPluginInitNotify(boolean pluginInitNotify) {
        this.pluginInitNotify = pluginInitNotify;
    }

    public void setSubject(String sdkSubject) {
        this.sdkSubject = sdkSubject;
    }

    public void setPackageChannel(String packageChannel) {
        this.packageChannel = packageChannel;
        // All three fields take the same argument, so a null package channel leaves all three
        // null.
        this.subjectKey = packageChannel;
        this.builtinChannel = packageChannel;
    }

    /**
     * The ids in one line, for the log.
     */
    public String getBaseInfo() {
        // Null fields print as the word null through string concatenation. For example, with only
        // gameId set to 100 the result is gameId=100, subGameId=null, channelId=null, advCid=null,
        // pkgId=null.
        return "gameId=" + gameId + ", subGameId=" + subGameId + ", channelId=" + channelId
                + ", advCid=" + advCid + ", pkgId=" + pkgId;
    }
}
