package com.mellarel.sdk.base;

import android.app.Application;

/**
 * Plugins that implement this receive onCreate once, from MellaRelSDKApplication.attach.
 */
public interface IApplication {
	
	public void onCreate(Application application);
	
}
