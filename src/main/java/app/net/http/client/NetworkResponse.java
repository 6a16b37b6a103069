/*
 * Holds one reply that HttpDispatcher builds and hands to request parsers and error types; the
 * fields are final, but the array and map are stored as passed, not copied.
 */
package app.net.http.client;

import java.util.Map;

/**
 * Status, body bytes and headers of one HTTP reply. Header names are matched without regard to
 * case.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    /**
     * HttpDispatcher fills this with a TreeMap that keeps one value per header name.
     */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
