/*
 * Game-facing SDK contract covering the whole flow: init with a listener, login and logout,
 * payment with its own callback, login state, role updates, exit, event tracking and certification
 * queries. Most calls take the current Activity.
 */
package com.mellarel.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.mellarel.sdk.base.callback.RCCertInfoCallback;
import com.mellarel.sdk.base.callback.RCExitCallback;
import com.mellarel.sdk.base.callback.RCPaymentCallback;
import com.mellarel.sdk.base.callback.RCSDKCallback;
import com.mellarel.sdk.base.model.RCOrderInfo;
import com.mellarel.sdk.base.model.RCRoleInfo;

import java.util.Map;

public interface IGameSDK {

    public void init(Activity activity, RCSDKCallback listener);

    public void login(Activity activity);

    public void logout(Activity activity);

    public void pay(Activity activity, RCOrderInfo orderInfo, RCPaymentCallback callback);

    public boolean hasLogin(Context context);

    public void updateRoleInfo(boolean create, RCRoleInfo roleInfo);

    public void exit(Activity activity, RCExitCallback callback);

    void trackEvent(String eventName, Map<String,Object> data);

    /**
     * Both certification calls return nothing. Their results arrive through the
     * RCCertInfoCallback.
     */
    void getCertificationInfo(RCCertInfoCallback callback);

    void requestCertification(RCCertInfoCallback callback);
}
