package sdk.model;

/**
 * Plain public-field holder. Nothing is validated or defaulted, so unset fields stay null.
 */
public class OrderInfo {

    public String loginPluginName;

    public String uname;

    public String uid;

    public String accessToken;

    public String ext;
}
