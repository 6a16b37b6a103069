/*
 * A process-wide singleton whose RequestQueue hands each NetRequest to a four-thread pool. On the
 * worker, performRequest opens an HttpURLConnection from the request's HttpParam, sends it, and
 * returns a NetworkResponse or throws a VolleyError. The worker then parses the reply with the
 * request's own parseResponse and posts either deliverResponse or deliverError to the main looper,
 * so callers' listeners run on the UI thread. init only stores the application context; the shown
 * queue and request code never read it.
 */
package app.net.request;

import app.net.http.client.NetworkResponse;
import lib.http.NetRequest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.external.api.HttpParam;
import com.torrinor.android.volley.NetworkError;
import com.torrinor.android.volley.ServerError;
import com.torrinor.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued requests on worker threads over HttpURLConnection and hands each result or error
 * back on the main thread.
 */
public class HttpDispatcher {
    /** Used when the HttpParam gives no timeout. */
    public static final int DEFAULT_TIMEOUT_MS = 10000;

    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still share
     * one instance.
     */
    private static HttpDispatcher instance;

    public Context context;
    public final RequestQueue requestQueue = new RequestQueue();

    public static synchronized HttpDispatcher getInstance() {
        if (instance == null) {
            instance = new HttpDispatcher();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the one passed in, so an Activity handed in
        // is not held for the singleton's lifetime.
        this.context = context.getApplicationContext();
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static class RequestQueue {
        /**
         * At most four requests are in flight at once; further ones wait in the executor's queue
         * in submission order.
         */
        public final ExecutorService executor = Executors.newFixedThreadPool(4);
        /**
         * Bound to the main looper, so every delivery runs on the UI thread in the order it was
         * posted.
         */
        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        public <T> NetRequest<T> add(final NetRequest<T> request) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Parsing runs here on the worker, so a slow JSON or bitmap decode does
                        // not block the UI; a parse failure thrown as VolleyError takes the same
                        // error path as a network failure.
                        final T result = request.parseResponse(performRequest(request.param));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.deliverResponse(result);
                            }
                        });
                    } catch (final VolleyError error) {
                        // Logged on the worker thread before the error is handed to the main
                        // thread.
                        RGameLog.e("request failed: " + request.param.uri + " " + error);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.deliverError(error);
                            }
                        });
                    }
                }
            });
            // The same request is returned at once, before it has run, so the caller can keep a
            // reference to it.
            return request;
        }
    }

    /**
     * Sends the request the HttpParam describes. A string body goes as JSON, a body map as a
     * URL-encoded form; any reply outside 2xx is a ServerError, and no reply a NetworkError.
     */
    public static NetworkResponse performRequest(HttpParam param) throws VolleyError {
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it
            // surfaces as a NetworkError.
            connection = (HttpURLConnection) new URL(param.getFullUrlByUri()).openConnection();
            // Zero or a negative value means unset: 0 gives 10000 ms for both connect and read,
            // and 3000 gives 3000 ms for each.
            int timeoutMs = param.getInitialTimeoutMs() > 0 ? param.getInitialTimeoutMs() : DEFAULT_TIMEOUT_MS;
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // Caching is off so every call reaches the server.
            connection.setUseCaches(false);
            connection.setDoInput(true);
            Map<String, String> headers = param.getHeadersWithStrMap();
            // A null header map only skips the custom headers.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Method type 0 is sent as GET with no body; every other value is sent as POST.
            if (param.getMethodType() == 0) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                String body;
                String contentType;
                // A non-null string body, even an empty one, wins over the body params.
                if (param.strBody != null) {
                    body = param.getStrBody();
                    contentType = "application/json; charset=UTF-8";
                } else {
                    body = param.getBodyParams2Str();
                    contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                }
                // A Content-Type already given in the caller's headers is kept; the default
                // applies only when none was set, which is why the headers loop runs before this
                // check.
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                connection.setDoOutput(true);
                // getOutputStream starts the connection, so all request properties must be set
                // before this point.
                OutputStream out = connection.getOutputStream();
                // The body is encoded as UTF-8, matching the charset in the default content types.
                out.write(body.getBytes("UTF-8"));
                out.close();
            }

            // getResponseCode reads the status line; -1 means the reply was not valid HTTP, so it
            // is turned into an IOException and reported as a NetworkError.
            int statusCode = connection.getResponseCode();
            if (statusCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // Case-insensitive keys let parsers find a header such as Content-Type however the
            // server spells it.
            Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // The status line arrives under a null key and is skipped; a header repeated
                // several times keeps only its last value, so of two Set-Cookie lines the second
                // wins.
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    responseHeaders.put(field.getKey(), field.getValue().get(field.getValue().size() - 1));
                }
            }
            // Replies of 400 and above carry their body on the error stream, because
            // getInputStream throws for them; getErrorStream can return null, which gives an empty
            // array.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in == null ? new byte[0] : readFully(in);
            NetworkResponse response = new NetworkResponse(statusCode, data, responseHeaders);
            // A non-2xx reply, such as 304 or 500, still has its body and headers read, so the
            // ServerError carries the full response.
            if (statusCode < 200 || statusCode > 299) {
                throw new ServerError(response);
            }
            return response;
        } catch (IOException e) {
            // Covers connect, write and read failures, including timeouts.
            throw new NetworkError(e);
        } finally {
            if (connection != null) {
                // Runs on success and on every exception, so the connection is released even when
                // a ServerError is thrown.
                connection.disconnect();
            }
        }
    }

    /**
     * Reads in 4 KB chunks until the end of the stream and always closes the stream, even when a
     * read fails.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
