/*
 * Login plugin contract: login and logout report through IPluginCallback, along with real-name
 * verification by type and synchronous age-type and verification-state queries.
 */
package com.mellarel.sdk.base;

import android.app.Activity;

import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.model.RCRoleInfo;

public interface ILoginPlugin extends IPlugin {

    void login(Activity activity, IPluginCallback callback, RCRoleInfo roleInfo);

    int getAgeType();

    void logout(Activity activity, IPluginCallback callback);

    void realNameVerify(Activity activity, final int realNameType, IPluginCallback callback);

    boolean isVerify();
}
