/*
 * Wraps an INetworkListenerV2 so that server-level failures keep their numeric code, while
 * transport failures, which have no reply body, keep only their text.
 */
package app.net.request;

import com.mellarel.sdk.external.api.INetworkListenerV2;

import org.json.JSONObject;

import sdk.http.core.request.util.SdkUtils;

/**
 * Like NetworkListenerAdapter, but a reply whose code is not 200 reaches onError(code, msg);
 * failures without a reply (network, HTTP status) reach onError(msg).
 */
public class NetworkListenerV2Adapter implements INetworkListenerV2 {

    public final INetworkListenerV2 listener;

    public NetworkListenerV2Adapter(INetworkListenerV2 listener) {
        this.listener = listener;
    }

    @Override
    public void onError(int errorCode, String msg) {
        // Forwarded unchanged to the wrapped listener.
        listener.onError(errorCode, msg);
    }

    @Override
    public void onError(String msg) {
        listener.onError(msg);
    }

    @Override
    public void onFinished(JSONObject result) {
        // Read once and reused, so the code passed to onError is the same one that was tested; a
        // reply with code 409 from uploadRecord reaches onError(409, msg), which lets the caller
        // tell an already recorded device apart from other failures.
        int code = SdkUtils.getJsonInt(result, "code");
        if (code == 200) {
            listener.onFinished(result);
        } else {
            listener.onError(code, SdkUtils.getJsonString(result, "msg"));
        }
    }
}
