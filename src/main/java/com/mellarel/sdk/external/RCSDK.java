/*
 * Acts as the game-facing SDK proxy: it builds the shared data manager, the init helper and the
 * channel login, pay and analytics plugins, then runs a one-time startup that asks the server for
 * init configuration. init() must run first, because nearly every other method reads the activity,
 * helper or plugins it sets. Startup goes init() → checkOaidAndInit() → either doInitOnCreate()
 * directly or a delayed InitDelayTask, and doInitOnCreate() leads to uploadInitInfo(). A
 * successful response fills rcInitData, merges the migt block into the base config, and
 * initializes the channel plugins whose class name matches the configured plugin name. After that,
 * role, login, pay, exit and tracking calls are forwarded to the channel plugins.
 */
package com.mellarel.sdk.external;

import sdk.http.core.request.util.SdkUtils;
import app.sdk.core.config.PluginRegistry;
import app.util.DeviceInfo;
import app.sdk.core.impl.InitDelayTask;
import app.sdk.core.impl.SdkDataManager;
import app.plugin.channel.AnalyticsPluginImpl;
import app.plugin.channel.ChannelLoginPlugin;
import app.plugin.channel.ChannelPayPlugin;
import app.sdk.dialog.model.SdkConfig;
import app.net.request.HttpDispatcher;
import sdk.model.LoginRecord;
import app.sdk.plugin.PluginManager;
import app.sdk.plugin.PluginProxy;
import app.sdk.plugin.SDKConfig;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.mellarel.sdk.MellaRelSDK;
import com.mellarel.sdk.base.IPlugin;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.model.RCOrderInfo;
import com.mellarel.sdk.base.model.RCRoleInfo;
import com.mellarel.sdk.external.api.INetworkListener;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Shared singleton whose fields are filled by init() and the init response, and then read by the
 * PluginProxy methods below.
 */
public class RCSDK implements PluginProxy {
  public RCRoleInfo roleInfo;
  public IPluginCallback initCallback;
  public Activity activity;
  public RCSDKInitHelper initHelper;
  public ChannelLoginPlugin loginPlugin;
  public ChannelPayPlugin payPlugin;
  public AnalyticsPluginImpl analyticsPlugin;
  public SdkDataManager sdkDataManager;
  /**
   * The no-argument Handler binds to the Looper of the thread that constructs this object, so the
   * first getInstance() call must come from a thread that has one, normally the main thread.
   */
  public Handler handler = new Handler();
  /**
   * Keeps doInitOnCreate() to one run even when it is reached from more than one path.
   */
  public AtomicBoolean initStarted = new AtomicBoolean(false);
  public IPluginCallback loginCallback;
  /**
   * Set on the first successful init response; from then on uploadInitInfo() returns without
   * sending anything.
   */
  public boolean initialized;
  /**
   * Stays null until the server's init response has been parsed.
   */
  public SdkConfig rcInitData;

  /**
   * Creates the instance lazily with double-checked locking, so only the first caller takes the
   * lock.
   */
  public static RCSDK getInstance() {
    if (instance == null) {
      synchronized (RCSDK.class) {
        if (instance == null) {
          instance = new RCSDK();
        }
      }
    }
    return instance;
  }

  public static RCSDK instance;

  @Override public IPluginCallback getLoginCallback() {
    return loginCallback;
  }

  public Map<String, Object> buildHttpHeaders() {
    // Needs init() to have run, since initHelper is created there.
    return initHelper.buildXfHeaders(activity);
  }

  public SdkConfig getRcInitData() {
    return rcInitData;
  }

  /**
   * Needs init() to have set activity first; a second call only logs and returns.
   */
  public void doInitOnCreate() {
    if (initStarted.get()) {
      RGameLog.i("has doInitOnCreate");
      return;
    }
    initStarted.set(true);
    activity.runOnUiThread(new Runnable() {

      @Override public void run() {
        Activity activity = RCSDK.this.activity;
        // Reads the "isFirstStart" preference and falls back to true when it is absent, so a fresh
        // install uploads its install event and is later tracked as "install".
        initHelper.installUploaded = (boolean) SdkUtils.getValue(initHelper.context, "isFirstStart", true);
        RGameLog.i("RCSDK isFirstStart:" + initHelper.installUploaded);
        if (initHelper.installUploaded) {
          initHelper.uploadInstallEvent(0);
        }

        // Starts the init request with retry count 0 and the callback given to init().
        uploadInitInfo(activity, 0, initCallback);
      }
    });
  }

  @Override
  public ChannelPayPlugin getPayPlugin() {
    return payPlugin;
  }

  @Override public RCSDKInitHelper getSdkInitHelper() {
    return initHelper;
  }

  @Override public String getSubGameId() {
    // Reflects any sub_gid from the migt block, because applyInitConfig() overwrites subGameId
    // whenever that value is non-zero.
    return getSdkBaseInfo().subGameId;
  }

  @Override public void exit(Activity activity, IPluginCallback callback) {
    analyticsPlugin.exit(activity, callback);
    loginPlugin.exit(activity, callback);
  }


  public void requestCertification(IPluginCallback callback) {
    // Only stores the callback on the login plugin; nothing is invoked here.
    loginPlugin.callback = callback;
  }

  @Override public void showLoadingDialog(Activity activity) {

  }

  @Override public void dismissLoadingDialog() {

  }

  @Override
  public void init(Activity activity, IPluginCallback callback) {
    RGameLog.i("RCSDK init");
    this.activity = activity;
    this.initCallback = callback;
    sdkDataManager = new SdkDataManager();
    sdkDataManager.baseInfo = PluginManager.getInstance().sdkConfig;
    sdkDataManager.pluginRegistry =
        PluginManager.getInstance().pluginRegistry;

    SdkUtils.appContext = this.activity.getApplicationContext();
    SdkUtils.resPackageName = this.activity.getPackageName();
    HttpDispatcher.getInstance().init(this.activity);
    initHelper = new RCSDKInitHelper();
    initHelper.context = this.activity;
    loginPlugin = new ChannelLoginPlugin();
    loginPlugin.init(this.activity, null);
    payPlugin = new ChannelPayPlugin();
    payPlugin.init(this.activity, null);
    analyticsPlugin = new AnalyticsPluginImpl();
    analyticsPlugin.init(this.activity, null);
    // Neither migt nor rcInitData exists yet, so only values saved in preferences by an earlier
    // run are applied.
    applyInitConfig(null);
    checkOaidAndInit(this.activity);
  }

  // Older OAID SDKs ship JLibrary; newer ones are initialised through OaidHelper.
  public final void checkOaidAndInit(Activity activity) {
    // The first try catches every Exception, so a missing JLibrary class sends control to the
    // reflective OaidHelper path.
    try {
      ClassLoader classLoader = activity.getClassLoader();
      classLoader.loadClass("com.bun.miitmdid.core.JLibrary").getName();
      DeviceInfo.oaidEnabled
          = false;
      RGameLog.i("mellarel oaid version <1.0.23");
    } catch (Exception e) {

      try {
        ClassLoader classLoader = activity.getClassLoader();
        // Calls the static OaidHelper.init(Context) by reflection, passing the activity.
        classLoader.loadClass("com.mellarel.sdk.oaid.OaidHelper")
            .getMethod("init", Context.class)
            .invoke(null, activity);
        RGameLog.i("mellarel oaid version >=1.0.23");
      } catch (IllegalAccessException
          | InvocationTargetException
          | NoSuchMethodException
          | ClassNotFoundException ex) {
        RGameLog.e("oaid load error");
        ex.printStackTrace();
        DeviceInfo.oaidEnabled
            = false;
      }
    }

    // On Android 10 (API 29) and later, an InitDelayTask is posted 3000 ms later; on earlier
    // versions startup continues at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      handler.postDelayed(new InitDelayTask(this), 3000L);
    } else {
      doInitOnCreate();
    }
  }

  public void uploadInitInfo(String clipboardTokenString) {
    // Uses the activity and callback stored by init(), with retry count 0.
    uploadInitInfo(activity, clipboardTokenString, 0, initCallback);
  }

  public void uploadInitInfo(Activity activity, int numRetry, IPluginCallback callback) {
    // Sends no clipboard token, which is also the path every retry takes.
    uploadInitInfo(activity, null, numRetry, callback);
  }

  /**
   * Makes no request once a response has been handled, or before init() has created initHelper. On
   * error it retries immediately. numRetry starts at 0 and a retry is sent only while numRetry + 1
   * < 3, so at most three requests go out, and the third failure goes to the callback as 10001.
   * Retries use the overload without a clipboard token.
   */
  public void uploadInitInfo(Activity activity, String clipboardTokenString, final int numRetry,
      final IPluginCallback callback) {
    if (initialized) {
      return;
    }
    if (initHelper == null) {
      return;
    }

    // initHelper fills the record before it is sent with the init request.
    LoginRecord info = new LoginRecord();
    initHelper.fillLogInfo(info);
    RGameLog.i("获取剪切板的token为：" + clipboardTokenString);
    sdkDataManager.requestHelper.requestInit(info, clipboardTokenString, new INetworkListener() {
      @Override public void onFinished(JSONObject result) {
        // Set before the response is parsed, so any later uploadInitInfo() call returns early even
        // if the steps below fail.
        initialized = true;
        RGameLog.i("uploadInitEvent 初始化返回参数:" + result.toString());
        SdkConfig rcData = new SdkConfig();
        rcData.setApple_id(SdkUtils.getJsonString(result, "apple_id"));
        rcData.setPay_notify_url(SdkUtils.getJsonString(result, "pay_notify_url"));
        rcData.setH5_url(SdkUtils.getJsonString(result, "h5_url"));
        rcData.setQuick_login(SdkUtils.getJsonInt(result, "quick_login"));
        rcData.setApple_check(SdkUtils.getJsonString(result, "apple_check"));
        rcData.setIs_vertical(SdkUtils.getJsonInt(result, "is_vertical"));
        rcData.setLayout(SdkUtils.getJsonInt(result, "layout"));
        rcData.setShow_init(SdkUtils.getJsonInt(result, "show_init"));
        rcData.setLang(SdkUtils.getJsonString(result, "lang"));
        rcData.setSwitch_pay(SdkUtils.getJsonInt(result, "switch_pay"));
        rcData.setPay_rule(SdkUtils.getJsonString(result, "pay_rule"));
        rcData.setH5_apple(SdkUtils.getJsonInt(result, "h5_apple"));
        rcData.setRemark(SdkUtils.getJsonString(result, "remark"));
        rcData.setBind_phone(SdkUtils.getJsonInt(result, "bind_phone"));
        rcData.setBind_idcard(SdkUtils.getJsonInt(result, "bind_idcard"));
        rcData.setLoad_pic_url(SdkUtils.getJsonString(result, "load_pic_url"));
        rcData.setQqId(SdkUtils.getJsonString(result, "qqId"));
        rcData.setWxId(SdkUtils.getJsonString(result, "wxId"));
        rcData.setMpId(SdkUtils.getJsonString(result, "mpId"));
        rcData.setMpName(SdkUtils.getJsonString(result, "mpName"));
        rcData.setFollow_wechat_url(SdkUtils.getJsonString(result, "follow_wechat_url"));
        rcData.setOnline_kf(SdkUtils.getJsonInt(result, "online_kf"));
        rcData.setCan_reg(SdkUtils.getJsonInt(result, "can_reg"));

        JSONObject migtJson = SdkUtils.getJsonObject(result, "migt");
        // rcInitData is assigned before applyInitConfig() so that the resulting MigtInfo is
        // attached to it.
        rcInitData = rcData;

        applyInitConfig(migtJson);
        boolean isRcPlugin = loginPlugin.isBuiltinChannel();
        String channel = sdkDataManager.baseInfo.pluginName;
        // If the login channel is built in, channel plugins get no callback and the caller gets
        // 10000 at the end. Otherwise the callback goes to the channel plugins and this method
        // never calls it.
        IPluginCallback loginCb = isRcPlugin ? null : callback;
        List<IPlugin> list =
            PluginManager.getInstance().pluginRegistry.plugins;
        if (list == null) {
          RGameLog.e("pluginList is null,check initConfig.");
        } else {
          for (int i = 0; i < list.size(); i++) {
            IPlugin plugin = list.get(i);
            // Matches by substring of the simple class name; with pluginName "Abc", a plugin class
            // named AbcPlugin is initialized, and every other class whose name contains "Abc" is
            // too.
            if (plugin.getClass().getSimpleName().contains(channel)) {
              RGameLog.i("current plugin init," + plugin.getClass().getName());
              plugin.init(activity, loginCb);
            }
          }
        }

        MellaRelSDK.getInstance().trackEvent("sdkInit", null);
        if (initHelper.installUploaded) {
          RGameLog.i("upload EVENT_FIRST_INSTALL");
          MellaRelSDK.getInstance().trackEvent("install", null);
        }
        MellaRelSDK.getInstance().trackEvent("sdkInitSuccess", null);
        // Reports success (10000) only for a built-in channel.
        if (isRcPlugin && callback != null) {
          callback.onFinished(10000, null);
        }
      }

      @Override public void onError(String message) {
        RGameLog.e(message + ",curRetryNum:" + numRetry);
        // Retry counts go 0, 1, 2, and the failure at 2 is reported.
        if (numRetry + 1 < 3) {
          uploadInitInfo(activity, numRetry + 1, callback);
        } else if (callback != null) {
          callback.onFinished(10001, message);
        }
      }
    });
  }

  @Override
  public SDKConfig getSdkBaseInfo() {
    return sdkDataManager.baseInfo;
  }

  @Override public PluginRegistry getPluginRegistry() {
    return sdkDataManager.pluginRegistry;
  }

  @Override public SdkDataManager getSdkDataManager() {
    return sdkDataManager;
  }

  /**
   * Builds a MigtInfo from either the saved preferences or the server's migt object, saves server
   * values for later runs, and copies non-zero or non-empty fields into the base config.
   */
  public final void applyInitConfig(JSONObject migt) {
    String memGid = SdkUtils.getPrefString(activity, "kkkkt_gid");
    String memSubGid = SdkUtils.getPrefString(activity, "kkkkt_sub_gid");
    String memAdvCid = SdkUtils.getPrefString(activity, "kkkkt_adv_cid");
    String memPkgId = SdkUtils.getPrefString(activity, "kkkkt_pkg_id");
    String memOs = SdkUtils.getPrefString(activity, "kkkkt_os");

    SdkConfig.MigtInfo migtInfo = new SdkConfig.MigtInfo();
    // A saved gid takes priority over the server data; the other four saved values are then parsed
    // too, so parseInt throws NumberFormatException if any of them is not a decimal integer
    // string.
    if (!TextUtils.isEmpty(memGid)) {
      migtInfo.subGid = Integer.parseInt(memSubGid);
      migtInfo.gid = Integer.parseInt(memGid);
      migtInfo.advCid = Integer.parseInt(memAdvCid);
      migtInfo.pkgId = Integer.parseInt(memPkgId);
      migtInfo.os = memOs;
    } else if (migt != null) {
      migtInfo.subGid = SdkUtils.getJsonInt(migt, "sub_gid");
      migtInfo.advCid = SdkUtils.getJsonInt(migt, "adv_cid");
      SdkUtils.getJsonInt(migt, "page_id");
      migtInfo.pkgId = SdkUtils.getJsonInt(migt, "pkg_id");
      migtInfo.uname = SdkUtils.getJsonString(migt, "uname");
      migtInfo.pwd = SdkUtils.getJsonString(migt, "pwd");
      migtInfo.os = SdkUtils.getJsonString(migt, "os");
      migtInfo.gid = SdkUtils.getJsonInt(migt, "gid");
      // The values are saved so that the next startup takes the branch above before any server
      // response arrives.
      SdkUtils.saveString(activity, "kkkkt_gid", migtInfo.gid + "");
      SdkUtils.saveString(activity, "kkkkt_adv_cid", migtInfo.advCid + "");
      SdkUtils.saveString(activity, "kkkkt_pkg_id", migtInfo.pkgId + "");
      SdkUtils.saveString(activity, "kkkkt_sub_gid", migtInfo.subGid + "");
      SdkUtils.saveString(activity, "kkkkt_os", migtInfo.os + "");
    }
    // This is null on the call from init(), so there the result only changes baseInfo.
    if (rcInitData != null) {
      rcInitData.setMigt(migtInfo);
    }

    SDKConfig baseInfo = sdkDataManager.baseInfo;

    // Zero or empty values never override: with gid 0 and sub_gid 12, gameId keeps its configured
    // value and subGameId becomes "12".
    if (!TextUtils.isEmpty(migtInfo.os)) {
      baseInfo.os = migtInfo.os;
    }
    if (migtInfo.subGid != 0) {
      baseInfo.subGameId = migtInfo.subGid + "";
    }
    if (migtInfo.advCid != 0) {
      baseInfo.advCid = migtInfo.advCid + "";
    }
    if (migtInfo.pkgId != 0) {
      baseInfo.pkgId = migtInfo.pkgId + "";
    }
    if (migtInfo.gid != 0) {
      baseInfo.gameId = migtInfo.gid + "";
    }
  }

  @Override
  public void onResume(Activity activity) {

  }

  @Override
  public void startTimer() {

  }

  public void logout(Activity activity, IPluginCallback callback) {

    // Forwards the call with the same activity and callback.
    loginPlugin.logout(activity, callback);
  }

  @Override
  public boolean hasLogin(Context context) {
    // The answer comes from the login plugin's saved login state, not from any field here.
    return loginPlugin.hasLoginPluginSaved(context);
  }

  @Override
  public void setRoleInfo(RCRoleInfo roleInfo) {
    this.roleInfo = roleInfo;
  }

  @Override
  public void trackEvent(String event, Map<String, Object> extra) {
    analyticsPlugin.trackEvent(event, extra);
  }

  @Override
  public void updateRoleInfo(Boolean created, RCRoleInfo roleInfo, IPluginCallback callback) {
    // Stores the role and passes the created flag to the login plugin.
    this.roleInfo = roleInfo;
    loginPlugin.onRoleChecked(created, roleInfo);
  }

  @Override
  public RCRoleInfo getRoleInfo() {
    return roleInfo;
  }

  @Override
  public void pay(Activity activity, RCOrderInfo orderInfo, IPluginCallback callback) {
    // The pay plugin takes the callback before the order, the reverse of this method's parameter
    // order.
    payPlugin.pay(activity, callback, orderInfo);
  }

  @Override
  public void setTimerTotalTime(int time, int interval) {

  }

  @Override
  public void getCertificationInfo(IPluginCallback callback) {
    // The callback is stored and then answered at once with 10000 and "-1".
    loginPlugin.callback = callback;
    if (callback != null) {
      callback.onFinished(10000, "-1");
    }
  }

  @Override
  public void resetTimer() {

  }

  @Override
  public void stopTimer() {

  }

  @Override
  public Activity getContext() {
    return activity;
  }

  @Override
  public void onStop(Activity activity) {

  }

  @Override
  public void login(Activity activity, RCRoleInfo roleInfo, IPluginCallback callback) {
    // Stored so that getLoginCallback() can return it later.
    this.loginCallback = callback;
    loginPlugin.login(activity, callback, roleInfo);
  }

  @Override
  public ChannelLoginPlugin getLoginPlugin() {
    return loginPlugin;
  }
}
