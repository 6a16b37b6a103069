/*
 * Base contract for every plugin that attach builds by class name. init and exit both report
 * through IPluginCallback.
 */
package com.mellarel.sdk.base;

import android.app.Activity;

import com.mellarel.sdk.base.callback.IPluginCallback;

public interface IPlugin {

	public void init(Activity activity, IPluginCallback callback);

	public void exit(Activity activity, IPluginCallback callback);

}
