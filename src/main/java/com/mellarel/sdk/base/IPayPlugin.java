package com.mellarel.sdk.base;

import android.app.Activity;

import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.model.RCOrderInfo;
import com.mellarel.sdk.base.model.RCPayChannelInfo;

/**
 * Pay plugins are the only ones registered with the flag set to true in
 * MellaRelSDKApplication.attach.
 */
public interface IPayPlugin extends IPlugin {

    public RCPayChannelInfo getPayChannelInfo();
    void pay(Activity activity, IPluginCallback callback, RCOrderInfo orderInfo);

}
