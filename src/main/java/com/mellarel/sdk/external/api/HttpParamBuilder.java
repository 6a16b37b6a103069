/*
 * Fluent builder around a single HttpParam: each setter writes one field of it and returns the
 * builder so calls can be chained. getHttpParam hands out that same instance, so setters called
 * afterwards still change it.
 */
package com.mellarel.sdk.external.api;

import java.util.Map;

public class HttpParamBuilder {
    /**
     * Fields left unset keep Java defaults: timeout 0, encrypt 0, useSocket false, and a null
     * method, maps, bodies and listener.
     */
    public final HttpParam param = new HttpParam();

    public HttpParamBuilder() {
    }

    public HttpParam getHttpParam() {
        return this.param;
    }

    public HttpParamBuilder setBodyParams(Map<String, Object> mapBody) {
        this.param.bodyParams = mapBody;
        return this;
    }

    public HttpParamBuilder setByteBody(byte[] byteBody) {
        this.param.byteBody = byteBody;
        return this;
    }

    public HttpParamBuilder setEncrypt(int encrypt) {
        this.param.encrypt = encrypt;
        return this;
    }

    public HttpParamBuilder setHeaders(Map<String, Object> headers) {
        this.param.headers = headers;
        return this;
    }

    /**
     * Stores the opposite sense: passing true stores useSocket as false, so isHttp then returns
     * true.
     */
    public HttpParamBuilder setHttpType(boolean useHttp) {
        this.param.useSocket = !useHttp;
        return this;
    }

    public HttpParamBuilder setListener(INetworkListener listener) {
        this.param.listener = listener;
        return this;
    }

    public HttpParamBuilder setMethodType(MethodType methodType) {
        this.param.methodType = methodType;
        return this;
    }

    public HttpParamBuilder setPrivateKey(String privateKey) {
        this.param.privateKey = privateKey;
        return this;
    }

    public HttpParamBuilder setStrBody(String strBody) {
        this.param.strBody = strBody;
        return this;
    }

    public HttpParamBuilder setTimeoutMs(int timeoutMs) {
        this.param.timeoutMs = timeoutMs;
        return this;
    }

    public HttpParamBuilder setUri(String uri) {
        this.param.uri = uri;
        return this;
    }

    public HttpParamBuilder setUrlParams(Map<String, Object> mapUrl) {
        this.param.urlParams = mapUrl;
        return this;
    }
}
