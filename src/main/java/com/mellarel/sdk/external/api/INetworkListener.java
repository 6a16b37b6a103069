/*
 * Callback for a request, receiving either an error message or a JSON result.
 */
package com.mellarel.sdk.external.api;

import org.json.JSONObject;

public interface INetworkListener {
    void onError(String msg);

    void onFinished(JSONObject result);
}
