/*
 * Singleton facade between a game and one channel SDK, loaded by class name from the SDKConfig
 * held by PluginManager, plus any registered plugins. init must finish with code 10000 before
 * login, pay, logout and the certification calls go ahead, and pay and logout also need a user
 * stored by a successful login. Each request goes through the ReflectPlugin in sdkPlugin with an
 * IPluginCallback, whose integer code is mapped to the game's callbacks, with 10000 meaning
 * success. Activity lifecycle and result events are forwarded by reflection to the channel SDK
 * class and then to each plugin in the registry. The flags, the stored user and the throttle
 * timestamps all live on the one shared instance.
 */
package com.mellarel.sdk;

import app.sdk.plugin.PluginManager;
import app.sdk.plugin.SDKConfig;
import app.sdk.plugin.ReflectPlugin;
import app.util.DeviceInfo;
import sdk.http.core.request.util.SdkUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.mellarel.sdk.base.IActivity;
import com.mellarel.sdk.base.IAnalyticPlugin;
import com.mellarel.sdk.base.IGameSDK;
import com.mellarel.sdk.base.IPlugin;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.callback.RCCertInfoCallback;
import com.mellarel.sdk.base.callback.RCExitCallback;
import com.mellarel.sdk.base.callback.RCPaymentCallback;
import com.mellarel.sdk.base.callback.RCSDKCallback;
import com.mellarel.sdk.base.model.RCOrderInfo;
import com.mellarel.sdk.base.model.RCRoleInfo;
import com.mellarel.sdk.base.model.RCUserInfo;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK管理类
 */
public class MellaRelSDK implements IGameSDK, IActivity {

    /**
     * Set true only when init's callback reports 10000, and set back to false after a successful
     * exit; checkInitialized blocks requests while it is false.
     */
    public boolean initialized = false;

    /**
     * True from the start of init until its callback arrives or the config turns out to be
     * missing; volatile, so a repeated init call sees the flag without locking.
     */
    public volatile boolean initializing;

    /**
     * Application context taken from the activity in init, so the activity itself is not held;
     * null until init runs.
     */
    public Context context;
    /**
     * Created in init, from the configured class name or from an empty name when no config exists;
     * null before the first init call.
     */
    public ReflectPlugin sdkPlugin;

    public RCSDKCallback sdkCallback;

    /**
     * Wall-clock milliseconds of the last login or pay attempt, used to drop calls that come too
     * soon after the previous one.
     */
    public long lastLoginTime;
    public long lastPayTime;

    /**
     * Set by onLoginResult on a 10000 login and cleared by a successful logout; pay and logout
     * refuse to run while it is null.
     */
    public RCUserInfo userInfo;

    public String getSDKSubChannel() {
        return "RC";
    }

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    public static volatile MellaRelSDK instance;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static MellaRelSDK getInstance() {
        if (instance == null) {
            synchronized (MellaRelSDK.class) {
                if (instance == null) {
                    instance = new MellaRelSDK();
                }
            }
        }
        return instance;
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        RGameLog.i("MellaRelSDKEvent", "start RCSDK trackEvent:" + eventName);
        // The channel plugin gets the event first, then each analytics plugin in list order; a
        // null sdkPlugin before init only skips the first step.
        if (sdkPlugin != null) {
            sdkPlugin.trackEvent(eventName, params);
        }
    	//自定义事件
        List<IAnalyticPlugin> plugins = PluginManager.getInstance().pluginRegistry.getAnalyticPlugins();
        if (plugins == null) {
            return;
        }
        for (int i = 0; i < plugins.size(); i++) {
        	plugins.get(i).trackEvent(eventName, params);
        }
    }

    @Override
    public void init(Activity activity, RCSDKCallback callback) {
        // A second init after success is ignored, and one made while init is still running only
        // logs, so the first caller's callback is the one kept.
        if (initialized) {
            return;
        }
        if (initializing) {
            RGameLog.i("MellaRelSDKInit", "RCSDK in isInitializing");
            return;
        }
        initializing = true;
        RGameLog.i("MellaRelSDKInit", "start RCSDK init");
        sdkCallback = callback;
        context = activity.getApplicationContext();

        // Built even with no callback, so onInitResult still ends initializing.
        IPluginCallback pluginCallback = new IPluginCallback() {
            @Override
            public void onFinished(int errorCode, String data) {
                onInitResult(errorCode, data);
            }
        };
        
        // The channel SDK's init is reached by reflection under the name "init" with the activity;
        // its result comes back through pluginCallback into onInitResult.
        SDKConfig sdkConfig = PluginManager.getInstance().sdkConfig;
        if (sdkConfig != null) {
        	sdkPlugin = new ReflectPlugin(sdkConfig.sdkClassName);
        	//回调
        	sdkPlugin.invokeWithCallback("init", activity, pluginCallback);	
		}else {
			// An empty plugin is still created so later calls have a non-null sdkPlugin. The
			// failure is reported as code 10001, and init may be called again.
			sdkPlugin = new ReflectPlugin("");
			initializing = false;
			if (callback!=null) {
				callback.onInitFail(10001, "baseSdkInfo is null");
			}
		}
        
        return;
    }

    @Override
    public boolean hasLogin(Context context) {
        // Answered entirely by the channel plugin; no state of this class is consulted.
        return sdkPlugin.hasLogin(context);
    }

    /**
     * Reached through the callback built in init; sdkCallback is null when init had none. Code
     * 10000 means success.
     */
    public final void onInitResult(int errorCode, String data) {
        RGameLog.i("MellaRelSDKInit", "RCSDK init pluginCallback, errorCode :" + errorCode + ";  data:" + data);
        // Cleared before the result is checked so that a failed init can be retried; only 10000
        // sets initialized.
        this.initializing = false;
        if (errorCode == 10000) {
            this.initialized = true;
            if (sdkCallback != null) {
                sdkCallback.onInitSuccess();
            }
        } else if (sdkCallback != null) {
            sdkCallback.onInitFail(errorCode, data);
        }
    }

    public RCUserInfo getUserInfo() {
        return userInfo;
    }
    
    @Override
    public void exit(Activity activity,final RCExitCallback exitCallback) {
		// Code 10000 from the channel's exit resets initialized, so a later init runs fully again;
		// any other code goes to onExitFail with the channel's data, and a null exitCallback only
		// skips the report.
		sdkPlugin.invokeWithCallback("exit", activity, new IPluginCallback() {
			
			@Override
			public void onFinished(int errorCode, String data) {
				RGameLog.i("exit onFinished:");
				if (errorCode==10000) { // 退出成功
					initialized = false;
					if (exitCallback != null) {
						exitCallback.onExitSuccess();
						RGameLog.i("exit onExitSuccess:");
					}
				}else {
					if (exitCallback != null) {
						RGameLog.i("exit onExitFail:");
						exitCallback.onExitFail(errorCode, data);
					}
				}
			}
		});
	}

    /**
     * 自动根据sdk类型选择登录
     */
    @Override
    public void login(Activity activity) {
        RGameLog.i("MellaRelSDKLogin", "start RCSDK autoLogin");

        // Calls closer together than 1000 ms are dropped, and a dropped call still moves
        // lastLoginTime, so steady tapping keeps being refused: of calls at 0, 600 and 1200 ms
        // only the first runs, since 1200 is only 600 after 600.
        if (System.currentTimeMillis() - lastLoginTime < 1000) {
            lastLoginTime = System.currentTimeMillis();
            RGameLog.i("MellaRelSDKLogin", "两次登录间隔太短");
            return;
        }
        lastLoginTime = System.currentTimeMillis();

        // checkInitialized returns true when the caller must stop, either while init is running or
        // after it failed or never ran.
        if (checkInitialized()) { // 未初始化
            return;
        }

        RCRoleInfo roleInfo = new RCRoleInfo();
        roleInfo.setGameServerId("");
        // The result goes to onLoginResult with the callback stored by init, which may be null.
        sdkPlugin.login(activity, roleInfo, new IPluginCallback() {
            @Override
            public void onFinished(int errorCode, String data) {
                RGameLog.i("MellaRelSDKLogin", "RCSDK autoLogin finished code：" + errorCode + ";  data" + data);
                onLoginResult(errorCode, data, sdkCallback);
            }
        });
    }

    /**
     * Builds the user from the JSON keys uid, token, username and ext in data. A login counts as
     * an account switch only when a user was already stored and its uid differs from the new one,
     * so the first login after startup or after logout reports false. A code other than 10000
     * leaves userInfo unchanged and goes to onLoginFail.
     */
    public final void onLoginResult(int errorCode, String data, RCSDKCallback callback) {
        if (errorCode == 10000) { // 登录成功
            RGameLog.i("onLoginFinished:" + data);
            JSONObject dataJson = SdkUtils.parseJsonObject(data);
            RCUserInfo loginUser = new RCUserInfo();
            String uid = SdkUtils.getJsonString(dataJson, "uid");
            String token = SdkUtils.getJsonString(dataJson, "token");
            String account = SdkUtils.getJsonString(dataJson, "username");
            String ext = SdkUtils.getJsonString(dataJson, "ext");

            loginUser.setUid(uid);
            loginUser.setToken(token);
            loginUser.setUsername(account);
            loginUser.setExt(ext);
            
            boolean isSwitchAccount=false;
            if (userInfo != null && !userInfo.getUid().equals(uid)) {
                isSwitchAccount = true;
            }
            this.userInfo = loginUser;
            if (callback != null) {
                callback.onLoginSuccess(loginUser, isSwitchAccount);
            }
        }else {
        	if (callback != null) {
        		callback.onLoginFail(errorCode, data);
        	}
		}
    }


    @Override
    public void pay(Activity activity, RCOrderInfo orderInfo, final RCPaymentCallback callback) {
        // Same throttle as login with a 2000 ms window; a refused call still resets the window and
        // never reaches the callback.
        if (System.currentTimeMillis() - lastPayTime < 2000) {
            lastPayTime = System.currentTimeMillis();
            RGameLog.i("MellaRelSDKPay", "两次支付间隔太短");
            return;
        }
        lastPayTime = System.currentTimeMillis();

        if (checkInitialized()) { // 未初始化
            return;
        }

        if (checkUserInfo()) { // 没有登录/登录信息不存在，支付不成功
            return;
        }

        // The order id is read before the asynchronous call, so each result reports the order it
        // was made for.
        final String cpOrderId = orderInfo.getCpOrderId();
        RGameLog.i("MellaRelSDKPay", "start RCSDK pay:" + cpOrderId);
        sdkPlugin.pay(activity, orderInfo, new IPluginCallback() {
            @Override
            public void onFinished(int errorCode, String data) {
                RGameLog.i("MellaRelSDKPay", "RCSDK pay finished code：" + errorCode + ";  data" + data);
                // 10000 reports a paid order, 10004 goes to onCreateOrderSuccess, and every other
                // code reports failure with the channel's data.
                if (errorCode == 10000) {
                    callback.onPaySuccess(cpOrderId);
                } else if (errorCode == 10004) {
                    callback.onCreateOrderSuccess(cpOrderId);
                } else {
                    callback.onPayFailed(cpOrderId, data);
                }
            }
        });
    }

    @Override
    public void updateRoleInfo(boolean created, RCRoleInfo roleInfo) {
        // A null role is dropped without reaching the channel; the channel's answer is only
        // logged.
        if (roleInfo == null) {
            return;
        }
        RGameLog.i("MellaRelSDKLogin", "start RCSDK updateRoleInfo");
        sdkPlugin.updateRoleInfo(created,roleInfo, new IPluginCallback() {
            @Override
            public void onFinished(int errorCode, String data) {
                RGameLog.i("MellaRelSDKLogin", "RCSDK updateRoleInfo finished code：" + errorCode + ";  data" + data);
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        // Logout needs both a finished init and a stored user; on 10000 the user is cleared, so
        // pay and logout refuse until the next login.
        if (checkInitialized()) {
            return;
        }
        if (checkUserInfo()) { // 未登录
            return;
        }
        sdkPlugin.invokeWithCallback("logout", activity, new IPluginCallback() {
            @Override
            public void onFinished(int errorCode, String data) {
                if (errorCode == 10000) {
                    MellaRelSDK.this.userInfo = null;
                    if (sdkCallback != null) {
                        sdkCallback.onLogoutSuccess();
                    }
                } else if (sdkCallback != null) {
                    sdkCallback.onLogoutFail(errorCode, data);
                }
            }
        });
    }

    public String getSDKVersion() {
        return PluginManager.getInstance().sdkConfig.sdkVersion;
    }

    @Override
    public void getCertificationInfo(final RCCertInfoCallback certCallback) {
        RGameLog.i("MellaRelSDKLogin", "start RCSDK getCertificationInfo");
        if (checkInitialized()) {
            return;
        }
        // Both certification calls map results the same way: on 10000 data is read as a decimal
        // integer and reported, and any other code still goes to onGetCertInfoSuccess, with -1.
        sdkPlugin.getCertificationInfo(new IPluginCallback() {
            @Override
            public void onFinished(int errorCode, String data) {
                RGameLog.i("MellaRelSDKLogin", "RCSDK getCertificationInfo finished code：" + errorCode + ";  data" + data);
                if (errorCode == 10000) {
                    if (certCallback != null) {
                        certCallback.onGetCertInfoSuccess(Integer.parseInt(data));
                    }
                } else {
                    if (certCallback != null) {
                        certCallback.onGetCertInfoSuccess(-1);
                    }
                }
            }
        });
    }

    @Override
    public void requestCertification(final RCCertInfoCallback certCallback) {
        RGameLog.i("MellaRelSDKLogin", "start RCSDK requestCertification");
        if (checkInitialized()) {
            return;
        }
        sdkPlugin.requestCertification(new IPluginCallback() {
            @Override
            public void onFinished(int errorCode, String data) {
                RGameLog.i("MellaRelSDKLogin", "RCSDK requestCertification finished code：" + errorCode + ";  data" + data);
                if (errorCode == 10000) {
                    if (certCallback != null) {
                        certCallback.onGetCertInfoSuccess(Integer.parseInt(data));
                    }
                } else {
                    if (certCallback != null) {
                        certCallback.onGetCertInfoSuccess(-1);
                    }
                }
            }
        });
    }

    /**
     * Returns true to mean not ready; initializing is tested first, so an init still in progress
     * is logged as such rather than as a failure.
     */
    public final boolean checkInitialized() {
        if (initializing) {
            RGameLog.i("MellaRelSDKInit", "RCSDK isInitializing");
            return true;
        }
        if (!initialized) {
            RGameLog.i("MellaRelSDKInit", "RCSDK init fail,restart init");
            return true;
        }
        return false;
    }

    /**
     * Returns true when no user is stored, which callers treat as a reason to stop.
     */
    public final boolean checkUserInfo() {
        if (userInfo == null) {
            RGameLog.i("MellaRelSDKLogin", "RCSDK login fail,restart init");
            return true;
        }
        return false;
    }

    /**
     * Wraps the single Activity argument so the reflective lookup finds methods that take exactly
     * one Activity.
     */
    public final void invokeWithActivity(String methodName, Activity activity) {
        dispatchToSdkAndPlugins(methodName, new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * Null when no config was loaded; otherwise the config's own map object is returned.
     */
    public Map<String, Object> getConfigMap() {
    	SDKConfig sdkInfo = PluginManager.getInstance().sdkConfig;
    	if (sdkInfo == null) {
			return null;
		}
    	return sdkInfo.configMap;
    }
    
    /**
     * Without a config the id is dropped without an error.
     */
    public void setPackageId(String packageId){
    	SDKConfig sdkInfo = PluginManager.getInstance().sdkConfig;
    	if (sdkInfo == null) {
			return ;
		}
    	RGameLog.i("setPackageId:"+packageId);
    	sdkInfo.packageId = packageId;
	}
    
    /**
     * With no config nothing is called. Otherwise the channel SDK is called first, then every
     * plugin. Any reflection failure for the channel SDK is only logged, and the plugins are still
     * called.
     */
    public final void dispatchToSdkAndPlugins(String methodName, Class<?>[] parameterTypes, Object[] parameters) {
    	if (PluginManager.getInstance().sdkConfig == null) {
			return;
		}
    	// 转发给渠道SDK
    	String sdkName = PluginManager.getInstance().sdkConfig.sdkClassName;
		Class<?> sdkClass;
		try {
			sdkClass = Class.forName(sdkName);
			if (sdkClass != null) {
				Object instance=null;
	    		// getInstance is invoked with the class object as receiver; being static, it
	    		// ignores that receiver. A missing getInstance or target method throws into the
	    		// catch below.
	    		Method getInstance = sdkClass.getMethod("getInstance");
				if(getInstance!=null){
					instance = getInstance.invoke(sdkClass);
				}else{
					instance = sdkClass.newInstance();
				}
				// Passing both arrays selects an exact signature, and passing both as null selects
				// the no-argument method; if only one is null, nothing is called on the channel
				// SDK.
				if (parameterTypes != null && parameters != null) {
					Method method = sdkClass.getMethod(methodName, parameterTypes);
					method.invoke(instance, parameters);
				}else if (parameterTypes == null && parameters == null) {
					Method method = sdkClass.getMethod(methodName);
					method.invoke(instance);
				}
			}
		} catch (Exception e) {
			RGameLog.e(e.getMessage());
		}
    	// 转发给各插件
    	List<IPlugin> plugins = PluginManager.getInstance().pluginRegistry.plugins;
        if (plugins == null) {
            return;
        }
        for (int i = 0; i < plugins.size(); i++) {
            SdkUtils.invokeMethod(plugins.get(i), methodName, parameterTypes, parameters);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The int.class entries, not Integer.class, let the lookup match methods declared with int
        // parameters, while the values themselves are autoboxed into the array.
        dispatchToSdkAndPlugins("onActivityResult", new Class[]{int.class, int.class, Intent.class},
                new Object[]{requestCode, resultCode, data});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        dispatchToSdkAndPlugins("onConfigurationChanged", new Class[]{Configuration.class},
                new Object[]{newConfig});
    }

    @Override
    public void onCreate(Activity activity) {
        invokeWithActivity("onCreate", activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        invokeWithActivity("onDestroy", activity);
    }

    @Override
    public void onStart(Activity activity) {
        invokeWithActivity("onStart", activity);
    }

    @Override
    public void onStop(Activity activity) {
        invokeWithActivity("onStop", activity);
    }

    @Override
    public void onResume(Activity activity) {
        invokeWithActivity("onResume", activity);

    }

    @Override
    public void onPause(Activity activity) {
        invokeWithActivity("onPause", activity);
    }

    @Override
    public void onRestart(Activity activity) {
        invokeWithActivity("onRestart", activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        dispatchToSdkAndPlugins("onNewIntent", new Class[]{Intent.class}, new Object[]{intent});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs only once init has stored a context; the returned id is not used here.
        if (context != null) {
            DeviceInfo.getDeviceId(context);
        }
        dispatchToSdkAndPlugins("onRequestPermissionsResult",new Class[]{int.class, String[].class ,int[].class}, 
        		new Object[]{requestCode, permissions,grantResults});
    }

	public Context getContext() {
		return context;
	}

	public boolean isSandbox(){
		// False when no config is loaded.
		SDKConfig sdkInfo = PluginManager.getInstance().sdkConfig;
    	if (sdkInfo == null) {
			return false;
		}
    	return sdkInfo.sandbox;
	}

}
