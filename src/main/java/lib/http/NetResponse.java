/*
 * Groups the two listener types a NetRequest uses, one for a typed result and one for an error, as
 * nested interfaces.
 */
package lib.http;

import com.torrinor.android.volley.VolleyError;

/**
 * Callbacks of a queued request; HttpDispatcher calls them on the main thread.
 */
public class NetResponse {

    /** Receives the parsed result of a successful request. */
    public interface ResultListener<T> {
        void onResult(T result);
    }

    /** Receives the error of a failed request. */
    public interface FailureListener {
        void onFailure(VolleyError error);
    }
}
