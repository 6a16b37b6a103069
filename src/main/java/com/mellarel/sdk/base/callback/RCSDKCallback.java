/*
 * Pairs a success and a failure method for each of init, login and logout. Only login success
 * carries data: the user, and whether this login switched accounts.
 */
package com.mellarel.sdk.base.callback;

import com.mellarel.sdk.base.model.RCUserInfo;

/**
 * The game's listener for init, login and logout, given to MellaRelSDK.init.
 */
public interface RCSDKCallback {

    void onInitSuccess();

    void onInitFail(int code, String msg);

    void onLoginSuccess(RCUserInfo userInfo, boolean isSwitchAccount);

    void onLoginFail(int code, String msg);

    void onLogoutSuccess();

    void onLogoutFail(int code, String msg);

}
