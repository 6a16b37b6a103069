/*
 * Filters JSON replies by their code field before the wrapped listener sees them; transport errors
 * are passed straight through.
 */
package app.net.request;

import com.mellarel.sdk.external.api.INetworkListener;

import org.json.JSONObject;

import sdk.http.core.request.util.SdkUtils;

/**
 * Reads the server's reply {"code":..,"msg":..,...}: code 200 hands the whole reply (msg and the
 * result fields) to the inner listener, any other code hands on msg as an error.
 */
public class NetworkListenerAdapter implements INetworkListener {

    public final INetworkListener listener;

    public NetworkListenerAdapter(INetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String msg) {
        listener.onError(msg);
    }

    @Override
    public void onFinished(JSONObject result) {
        // For code 200 the whole reply, code field included, goes on unchanged; for any other
        // code, for example 401, only the msg string reaches the caller and the code is dropped.
        if (SdkUtils.getJsonInt(result, "code") == 200) {
            listener.onFinished(result);
        } else {
            listener.onError(SdkUtils.getJsonString(result, "msg"));
        }
    }
}
