/*
 * Turns a URL, headers and a JSON text into an HttpParam and queues a JsonRequest on
 * HttpDispatcher. On the worker thread, the reply bytes are decoded with a charset chosen from the
 * reply headers and parsed. On the main thread, the JsonRequest then calls the listener stored
 * inside the param. Image loads take the same queue through a BitmapRequest that carries the
 * caller's own listeners. The helper keeps no state beyond its singleton.
 */
package app.net.request;

import app.net.http.client.NetworkResponse;
import lib.http.NetRequest;
import lib.http.NetResponse;
import lib.http.util.BitmapRequest;
import sdk.http.core.request.util.SdkUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mellarel.sdk.external.api.HttpParam;
import com.mellarel.sdk.external.api.HttpParamBuilder;
import com.mellarel.sdk.external.api.INetworkListener;
import com.mellarel.sdk.external.api.MethodType;
import com.torrinor.android.volley.ParseError;
import com.torrinor.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Posts JSON to the server and loads images, both through HttpDispatcher's queue; every answer
 * comes on the main thread.
 */
public class HttpRequestHelper {
    /**
     * Created lazily under the class lock.
     */
    private static HttpRequestHelper instance;

    public static synchronized HttpRequestHelper getInstance() {
        if (instance == null) {
            instance = new HttpRequestHelper();
        }
        return instance;
    }

    /**
     * POSTs body as application/json. A 2xx reply is parsed and handed unchanged to
     * listener.onFinished; a network, HTTP or parse failure goes to listener.onError.
     */
    public void postRequest(String url, Map<String, Object> headers, String body, INetworkListener listener) {
        // The listener travels inside the param; JsonRequest reads it back from there on delivery,
        // so no separate reference is kept.
        HttpParam param = new HttpParamBuilder()
                .setUri(url)
                .setMethodType(MethodType.POST)
                .setHeaders(headers)
                .setStrBody(body)
                .setListener(listener)
                .getHttpParam();
        // Returns at once; the request runs later on a worker thread.
        HttpDispatcher.getInstance().getRequestQueue().add(new JsonRequest(param));
    }

    /** Loads the image at url, scaled to fit within width x height. */
    public void getImage(String url, int width, int height, NetResponse.ResultListener<Bitmap> listener,
                         NetResponse.FailureListener errorListener) {
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888;
        // CENTER_INSIDE keeps the image's aspect ratio.
        BitmapRequest request = new BitmapRequest(url, listener, width, height,
                ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, errorListener);
        HttpDispatcher.getInstance().getRequestQueue().add(request);
    }

    /** Answers the HttpParam's INetworkListener with the reply text read as a JSONObject. */
    public static class JsonRequest extends NetRequest<JSONObject> {

        public JsonRequest(HttpParam param) {
            // null is passed as the second constructor argument, because answers go to the param's
            // listener through the overrides below.
            super(param, null);
        }

        @Override
        public JSONObject parseResponse(NetworkResponse response) throws VolleyError {
            try {
                // The charset is looked up in the reply headers, with "UTF-8" passed as the
                // fallback argument.
                String text = new String(response.data, SdkUtils.getCharset(response.headers, "UTF-8"));
                return new JSONObject(text);
            } catch (UnsupportedEncodingException e) {
                throw new ParseError(e);
            } catch (JSONException e) {
                throw new ParseError(e);
            }
        }

        @Override
        public void deliverResponse(JSONObject result) {
            param.getListener().onFinished(result);
        }

        @Override
        public void deliverError(VolleyError error) {
            String message = error.getMessage();
            // A failure with a reply reports only its status, so a 500 reply gives "HTTP 500" and
            // drops the body; a failure without a reply uses its message, or toString when the
            // message is null.
            if (error.networkResponse != null) {
                message = "HTTP " + error.networkResponse.statusCode;
            } else if (message == null) {
                message = error.toString();
            }
            param.getListener().onError(message);
        }
    }
}
