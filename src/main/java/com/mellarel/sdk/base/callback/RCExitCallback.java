/*
 * Exit result listener: one success call, or a failure that carries a code and a message.
 */
package com.mellarel.sdk.base.callback;

public interface RCExitCallback {

    void onExitSuccess();

    void onExitFail(int code, String msg);

}
