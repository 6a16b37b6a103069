package com.mellarel.sdk.external.api;

import java.util.Map;

/**
 * Every setter writes into one shared HttpParam, so setters called after getHttpParam still change
 * the object already handed out.
 */
public class HttpParamBuilder {
    public final HttpParam P = new HttpParam();

    public HttpParamBuilder() {
    }

    public HttpParam getHttpParam() {
        return this.P;
    }

    public HttpParamBuilder setBodyParams(Map<String, Object> mapBody) {
        this.P.bodyParams = mapBody;
        return this;
    }

    public HttpParamBuilder setByteBody(byte[] byteBody) {
        this.P.byteBody = byteBody;
        return this;
    }

    public HttpParamBuilder setEncrypt(int encrypt) {
        this.P.encrypt = encrypt;
        return this;
    }

    public HttpParamBuilder setHeaders(Map<String, Object> headers) {
        this.P.headers = headers;
        return this;
    }

    public HttpParamBuilder setHttpType(boolean useHttp) {
        // The flag is stored inverted: setHttpType(true) leaves useSocket false.
        this.P.useSocket = !useHttp;
        return this;
    }

    public HttpParamBuilder setListener(INetworkListener listener) {
        this.P.listener = listener;
        return this;
    }

    public HttpParamBuilder setMethodType(MethodType methodType) {
        this.P.methodType = methodType;
        return this;
    }

    public HttpParamBuilder setPrivateKey(String privateKey) {
        this.P.privateKey = privateKey;
        return this;
    }

    public HttpParamBuilder setStrBody(String strBody) {
        this.P.strBody = strBody;
        return this;
    }

    public HttpParamBuilder setTimeoutMs(int timeoutMs) {
        this.P.timeoutMs = timeoutMs;
        return this;
    }

    public HttpParamBuilder setUri(String uri) {
        this.P.uri = uri;
        return this;
    }

    public HttpParamBuilder setUrlParams(Map<String, Object> mapUrl) {
        this.P.urlParams = mapUrl;
        return this;
    }
}
