/*
 * Logs the outcome of a create-role upload request: the error text at error level on failure, or
 * the response JSON prefixed with "uploadCreateRoleEvent:" at info level on success.
 */
package app.plugin.channel;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.api.INetworkListener;

import org.json.JSONObject;

import app.base.lang.text.TextBuilder;

public class CreateRoleListener implements INetworkListener {
    public CreateRoleListener(ChannelLoginPlugin loginManager) {

    }

    @Override
    public void onError(String error) {
        RGameLog.e(error);
    }

    @Override
    public void onFinished(JSONObject response) {
        StringBuilder message = TextBuilder.start("uploadCreateRoleEvent:");
        message.append(response.toString());
        RGameLog.i(message.toString());
    }
}
