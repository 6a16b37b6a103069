/*
 * A single callback that hands the game the certification state as an int.
 */
package com.mellarel.sdk.base.callback;

/**
 * Real-name certification state; -1 when it could not be read.
 */
public interface RCCertInfoCallback {

    void onGetCertInfoSuccess(int certInfo);

}
