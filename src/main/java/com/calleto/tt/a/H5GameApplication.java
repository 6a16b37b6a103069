/*
 * Application class whose startup is entirely the SDK base class's onCreate.
 */
package com.calleto.tt.a;

import com.mellarel.sdk.MellaRelSDKApplication;

public class H5GameApplication extends MellaRelSDKApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
