/*
 * Analytics plugin contract: IPlugin's init and exit plus one event-tracking call.
 */
package com.mellarel.sdk.base;

import java.util.Map;

public interface IAnalyticPlugin extends IPlugin {

	public void trackEvent(String eventName, Map<String, Object> data);
	
}
