/*
 * Callback contract delivering three identifier strings, or a failure signal.
 */
package com.mellarel.sdk.oaid;

public interface AppIdsUpdater {
    void OnIdsAvalid(String oaid, String vaid, String aaid);


    void onFailed();
}
