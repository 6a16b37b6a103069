/*
 * A single method through which a plugin reports an error code and string data.
 */
package com.mellarel.sdk.base.callback;

/**
 * Result of a plugin call. Code 10000 means success.
 */
public interface IPluginCallback {

    void onFinished(int errorCode, String data);

}
