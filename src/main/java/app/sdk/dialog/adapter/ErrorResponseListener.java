/*
 * Logs the message of a failed request and leaves the view untouched, so the row's cleared icon
 * stays empty.
 */
package app.sdk.dialog.adapter;

import lib.http.NetResponse;

import com.torrinor.android.volley.VolleyError;
import com.mellarel.sdk.base.RGameLog;

public class ErrorResponseListener implements NetResponse.FailureListener {
    public ErrorResponseListener(PayChannelAdapter payChannelAdapter) {
    }

    @Override
    public void onFailure(VolleyError error) {
        RGameLog.i("onErrorResponse:" + error.getMessage());
    }
}
