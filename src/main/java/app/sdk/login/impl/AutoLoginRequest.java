/*
 * Immutable bundle of everything an automatic login needs, passed from LoginManager.autoLogin to
 * the auto-login dialog: the manager, whether the phone route applies, the host activity, the
 * caller's callback, and the stored account and password.
 */
package app.sdk.login.impl;

import android.app.Activity;

import com.mellarel.sdk.base.callback.IPluginCallback;

import app.sdk.login.action.LoginAction;

public class AutoLoginRequest implements LoginAction {
    public final LoginManager manager;
    public final boolean phoneLogin;
    public final Activity activity;
    public final IPluginCallback callback;
    public final String account;
    public final String password;

    public AutoLoginRequest(LoginManager manager, boolean phoneLogin,
                               Activity activity, IPluginCallback callback,
                               String account, String password) {
        this.manager = manager;
        this.phoneLogin = phoneLogin;
        this.activity = activity;
        this.callback = callback;
        this.account = account;
        this.password = password;
    }
}
