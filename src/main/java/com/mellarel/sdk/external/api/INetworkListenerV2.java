/*
 * Extends the request callback with an error variant that also carries a numeric code.
 */
package com.mellarel.sdk.external.api;

public interface INetworkListenerV2 extends INetworkListener {
    void onError(int errorCode, String msg);
}
