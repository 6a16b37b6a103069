/*
 * Adds a token and the partner account id and name to the fields inherited from BaseRecord; only
 * partnerUid has a setter, and the other fields are set directly.
 */
package app.sdk.core.data.model;

import sdk.model.BaseRecord;

/**
 * A channel account handed to the server's third-party login.
 */
public class ThirdLoginParams extends BaseRecord {
    public String token;
    public String partnerUid;
    public String partnerUserName;

    public void setPartnerUid(String partnerUid) {
        this.partnerUid = partnerUid;
    }
}
