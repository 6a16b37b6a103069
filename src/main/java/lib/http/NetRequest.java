/*
 * Base of queued requests. Subclasses supply parsing and success delivery; failure delivery is
 * shared and goes to the listener given at construction.
 */
package lib.http;

import app.net.http.client.NetworkResponse;

import com.mellarel.sdk.external.api.HttpParam;
import com.torrinor.android.volley.VolleyError;

/**
 * A request for HttpDispatcher's queue: the HttpParam says what to send, parseResponse turns the
 * reply into T on the worker thread, and the deliver methods run on the main thread.
 */
public abstract class NetRequest<T> {
    public final HttpParam param;
    public final NetResponse.FailureListener failureListener;

    protected NetRequest(HttpParam param, NetResponse.FailureListener failureListener) {
        this.param = param;
        this.failureListener = failureListener;
    }

    /**
     * BitmapRequest, for example, throws a ParseError when the bytes cannot be decoded or memory
     * runs out.
     */
    public abstract T parseResponse(NetworkResponse response) throws VolleyError;

    public abstract void deliverResponse(T result);

    public void deliverError(VolleyError error) {
        // With no failure listener, an error is dropped without any call.
        if (failureListener != null) {
            failureListener.onFailure(error);
        }
    }
}
