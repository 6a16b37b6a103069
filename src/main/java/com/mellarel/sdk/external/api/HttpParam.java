/*
 * Holds one network request: method, URI, URL and body parameters in several forms, headers,
 * timeout, transport choice, encryption settings and the listener for the result. HttpParamBuilder
 * writes these public fields, and the getters turn them into what a sender needs, such as the full
 * URL or maps of strings.
 */
package com.mellarel.sdk.external.api;

import app.base.lang.text.TextBuilder;
import app.util.RequestUtil;

import android.text.TextUtils;

import com.mellarel.sdk.base.RGameLog;

import java.util.Map;

public class HttpParam {
    public MethodType methodType;
    public Map<String, Object> urlParams;
    public Map<String, Object> headers;
    public Map<String, Object> bodyParams;
    public String strBody;
    public byte[] byteBody;
    public String uri;
    public INetworkListener listener;
    public int timeoutMs;
    public boolean useSocket;
    public int encrypt;
    public String privateKey;

    public HttpParam() {
    }

    public Map<String, Object> getBodyParams() {
        return this.bodyParams;
    }

    /**
     * Encodes the body map through RequestUtil and logs the result before returning it.
     */
    public String getBodyParams2Str() {
        String sBody = RequestUtil.buildEncodedQuery(this.bodyParams);
        RGameLog.i("HttpParam", "MapBody: " + sBody);
        return sBody;
    }

    public byte[] getByteBody() {
        // String.valueOf on a byte array logs its type-and-hash form, not the bytes themselves.
        RGameLog.i("HttpParam", TextBuilder.start("ByteBody: ").append(String.valueOf(this.byteBody)).toString());
        return this.byteBody;
    }

    /**
     * An empty URI gives null and no query params give the URI as is. Otherwise the params are
     * joined with the right separator: "a/b" becomes "a/b?x=1", "a/b?" and "a/b?k=v&" get the
     * params appended directly, and "a/b?k=v" becomes "a/b?k=v&x=1".
     */
    public String getFullUrlByUri() {
        if(TextUtils.isEmpty(this.uri)) {
            return null;
        } else {
            String params = RequestUtil.buildQuery(this.urlParams);
            if(TextUtils.isEmpty(params)) {
                return this.uri;
            } else {
                StringBuilder fullUrl = new StringBuilder();
                fullUrl.append(this.uri);
                if(this.uri.contains("?")) {
                    if(this.uri.endsWith("?")) {
                        fullUrl.append(params);
                    } else if(this.uri.endsWith("&")) {
                        fullUrl.append(params);
                    } else {
                        fullUrl.append("&").append(params);
                    }
                } else {
                    fullUrl.append("?").append(params);
                }

                return fullUrl.toString();
            }
        }
    }

    public Map<String, String> getHeadersWithStrMap() {
        return RequestUtil.stringifyMap(this.headers);
    }

    public int getInitialTimeoutMs() {
        return this.timeoutMs;
    }

    public INetworkListener getListener() {
        return this.listener;
    }

    public int getMethodType() {
        // GET maps to 0; POST and an unset null method both map to 1.
        return this.methodType == MethodType.GET?0:1;
    }

    public String getStrBody() {
        RGameLog.i("HttpParam", TextBuilder.start("StrBody: ").append(this.strBody).toString());
        return this.strBody;
    }

    public Map<String, String> getUrlParamsWithStrMap() {
        return RequestUtil.stringifyMap(this.urlParams);
    }

    /**
     * The inverse of useSocket, so a param whose transport was never set counts as HTTP.
     */
    public boolean isHttp() {
        return !this.useSocket;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public void setListener(INetworkListener listener) {
        this.listener = listener;
    }


    public int getEncrypt() {
        return encrypt;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
