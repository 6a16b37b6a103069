/*
 * Sets up the SDK once per process. It reads two asset property files and fills the shared
 * PluginManager singleton's SDKConfig and PluginRegistry from them and from manifest metadata. It
 * then builds each registered plugin class by reflection and passes the Application to every
 * loaded plugin that implements IApplication. Subclasses reach this through onCreate, and other
 * Applications can call the static attach directly. State lives in static fields of SdkUtils,
 * PluginManager and ServerConfig, so the first run's configuration holds for the rest of the
 * process.
 */
package com.mellarel.sdk;

import sdk.http.core.request.util.SdkUtils;
import app.sdk.core.config.PluginRegistry;
import app.sdk.plugin.PluginManager;
import app.sdk.plugin.SDKConfig;
import app.util.AgreementLinks;
import app.util.DeviceInfo;
import app.util.FileUtil;
import app.util.RequestUtil;
import app.net.request.ServerConfig;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mellarel.sdk.base.IApplication;
import com.mellarel.sdk.base.IPlugin;
import com.mellarel.sdk.base.RGameLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 的 Application 基类，启动时读取配置并加载插件
 */

public class MellaRelSDKApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * 读取配置并加载插件，只执行一次
     * @param application 当前 Application
     */
    public static void attach(Application application) {
        RGameLog.i("MellaRelSDKApplication attach");
        // The initialized flag is set before any work, so the body runs at most once per process. A
        // failed config read is not retried on a later call.
        if (!SdkUtils.initialized) {
            SdkUtils.initialized = true;
            System.currentTimeMillis();
            //读取配置文件
            JSONObject sdkConfig = FileUtil.readAssetProperties(application, "MellaRelSDKConfig.txt");
            JSONObject sdkAdvConfig = FileUtil.readAssetProperties(application,"adv_cfg.properties");
            // Both files must be read for any configuration or plugin loading to happen. If either
            // is null, only the error logs below run, and the IApplication notification after this
            // block still runs.
            if(sdkConfig != null && sdkAdvConfig != null){
                //初始化sdk基本配置
                PluginManager pluginManager = PluginManager.getInstance();
                // Configuration is built only when no SDKConfig exists yet. If one was set
                // earlier, this block is skipped and the existing registry is loaded as it stands.
                if (pluginManager.sdkConfig == null) {
                    pluginManager.sdkConfig = new SDKConfig();
                    pluginManager.pluginRegistry = new PluginRegistry();

                    // Game, sub-game and channel ids come from manifest metadata, not from the
                    // asset files, and are stored as strings.
                    Integer gameId = DeviceInfo.getMetaInt(application, "RC_GAME_ID");
                    pluginManager.sdkConfig.setGameId(RequestUtil.intToString(gameId));
                    Integer subGameId = DeviceInfo.getMetaInt(application, "RC_SUB_GAME_ID");
                    Integer channelId = DeviceInfo.getMetaInt(application, "RC_CHANNEL_ID");


                    pluginManager.sdkConfig.setAdvId(SdkUtils.getJsonString(sdkAdvConfig, "adv_id"));
                    pluginManager.sdkConfig.pkgId = SdkUtils.getJsonString(sdkAdvConfig, "pkg_id");

                    Log.d("aaaa", "initConfig: adv:proid="+SdkUtils.getJsonString(sdkAdvConfig, "adv_id"));
                    Log.d("aaaa", "initConfig: adv:proid="+SdkUtils.getJsonString(sdkAdvConfig, "pkg_id"));
                    Log.d("aaaa", "setRCSDKBaseInfo: "+pluginManager.sdkConfig.getBaseInfo());

                    pluginManager.sdkConfig.setSubGameId(RequestUtil.intToString(subGameId));
                    pluginManager.sdkConfig.channelId = RequestUtil.intToString(channelId);

                    boolean isSandbox = DeviceInfo.getMetaBoolean(application, "IS_SANDBOX");
                    boolean sdkSandBox = SdkUtils.getJsonBoolean(sdkConfig, "sdkSandBox");
                    // Sandbox is on if either flag is set. For example, IS_SANDBOX false and
                    // sdkSandBox true gives sandbox true.
                    pluginManager.sdkConfig.sandbox = isSandbox | sdkSandBox;
                    pluginManager.sdkConfig.sdkVersion = "1.0.0";

                    String sdkDefaultPlatform = SdkUtils.getJsonString(sdkConfig, "sdkDefault");
                    pluginManager.sdkConfig.setDefaultSdk(sdkDefaultPlatform);

                    boolean sdkLogout = SdkUtils.getJsonBoolean(sdkConfig, "sdkLogout");
                    pluginManager.sdkConfig.setLogoutEnabled(sdkLogout);

                    String sdkSubject = SdkUtils.getJsonString(sdkConfig, "sdkSubject");
                    pluginManager.sdkConfig.setSubject(sdkSubject);
                    // Only the subjects "DW" and "KT" change ServerConfig. Note that "KT" sets
                    // accountPrefix to "KU". Any other subject leaves baseUrl and accountPrefix as they
                    // were.
                    if (sdkSubject.equals("DW")){
                        ServerConfig.baseUrl = "https://gateway.example";
                        ServerConfig.accountPrefix = "DW";
                    }else if(sdkSubject.equals("KT")){
                        ServerConfig.baseUrl = "https://portal.example";
                        ServerConfig.accountPrefix = "KU";
                    }

                    boolean sdkPluginInitNotify = SdkUtils.getJsonBoolean(sdkConfig, "sdkPluginInitNotify");
                    pluginManager.sdkConfig.setPluginInitNotify(sdkPluginInitNotify);

                    // Debug logging is on when sdkLogout or either sandbox flag is true, so a
                    // sandbox run always logs in debug mode.
                    RGameLog.setDebugMode(sdkLogout | isSandbox| sdkSandBox);

                    String sdkDefaultPackageName = SdkUtils.getJsonString(sdkConfig, "sdkDefaultPackageName");
                    pluginManager.sdkConfig.defaultPackageName = sdkDefaultPackageName;

                    String packageChannel = SdkUtils.getJsonString(sdkConfig, "packageChannel");
                    pluginManager.sdkConfig.setPackageChannel(packageChannel);
                    // The check runs on the value stored by the setter, so a null or empty channel
                    // from the config falls back to "RC".
                    if (TextUtils.isEmpty(pluginManager.sdkConfig.packageChannel)) {
                        pluginManager.sdkConfig.setPackageChannel("RC");
                    }
                    RGameLog.i("PackageChannel:" + pluginManager.sdkConfig.packageChannel);

                    String packagePluginName = SdkUtils.getJsonString(sdkConfig, "packagePluginName");
                    pluginManager.sdkConfig.pluginName = packagePluginName;

                    String sdkSupportPackageName = SdkUtils.getJsonString(sdkConfig, "sdkSupportPackageName");
                    pluginManager.sdkConfig.supportPackageName = sdkSupportPackageName;

                    String sdkLoginSupport = SdkUtils.getJsonString(sdkConfig, "sdkLoginSupport");
                    pluginManager.sdkConfig.loginSupport = sdkLoginSupport;

                    String sdkPaySupport = SdkUtils.getJsonString(sdkConfig, "sdkPaySupport");
                    pluginManager.sdkConfig.paySupport = sdkPaySupport;

                    String sdkAnalyticSupport = SdkUtils.getJsonString(sdkConfig, "sdkAnalyticSupport");
                    pluginManager.sdkConfig.analyticSupport = sdkAnalyticSupport;

                    String packageName = AgreementLinks.capitalize(pluginManager.sdkConfig.subjectKey) + "SDK";
                    // This overrides the value set from "sdkDefault". The subject key is the
                    // package channel, so "RC" gives defaultPackageName + ".RCSDK".
                    pluginManager.sdkConfig.setDefaultSdk(pluginManager.sdkConfig.defaultPackageName + "." + packageName);

                    // Every top-level key of the config file is copied into a raw map. A key that
                    // SdkUtils.hasKey rejects, or whose get throws, is stored with Integer 0
                    // instead of being dropped.
                    Map configMap = new HashMap();
                    for (Iterator it = sdkConfig.keys(); it.hasNext(); ) {
                        String key = (String) it.next();

                        Object value = 0;
                        if (SdkUtils.hasKey(sdkConfig, key)) {
                            try {
                                value = sdkConfig.get(key);
                            } catch (JSONException e) {
                            }
                        }
                        configMap.put(key, value);
                    }

                    pluginManager.sdkConfig.configMap = configMap;

                    // Each support string is passed to registerPlugins together with
                    // supportPackageName. The registry they fill is what the loading step below
                    // reads its names and class names from.
                    String loginSupport = pluginManager.sdkConfig.loginSupport;
                    String paySupport = pluginManager.sdkConfig.paySupport;
                    String analyticSupport = pluginManager.sdkConfig.analyticSupport;

                    //注册登录、支付、统计插件
                    pluginManager.registerPlugins(pluginManager.pluginRegistry, pluginManager.sdkConfig.supportPackageName, loginSupport, false);
                    pluginManager.registerPlugins(pluginManager.pluginRegistry, pluginManager.sdkConfig.supportPackageName, paySupport, true);
                    pluginManager.registerPlugins(pluginManager.pluginRegistry, pluginManager.sdkConfig.supportPackageName, analyticSupport, false);
                }
                //加载插件
                PluginRegistry pluginRegistry = PluginManager.getInstance().pluginRegistry;
                // Names and class names are parallel lists, so index i of one matches index i of
                // the other. The loop reads the class list at every index of the name list.
                List<String> pluginNames = pluginRegistry.getPluginNames();
                List<String> pluginClasses = pluginRegistry.getPluginClassNames();
                List<String> cfgNames = new ArrayList<String>();
                List<String> cfgClasses = new ArrayList<String>();

                if (pluginNames != null && pluginNames.size() != 0) {
                    List<IPlugin> plugins = pluginRegistry.plugins;
                    if (plugins == null) {
                        plugins = new ArrayList<IPlugin>();
                    }

                    // Each class is loaded with Class.forName and built with its public
                    // no-argument constructor. A failure is logged, and that entry is left out.
                    for (int i = 0; i < pluginNames.size(); i++) {
                        String className = pluginClasses.get(i);
                        Object instance = null;
                        try {
                            Class<?> pluginClass = Class.forName(className);
                            if (pluginClass != null) {
                                instance = pluginClass.newInstance();
                            }
                        } catch (Exception e) {
                            RGameLog.e(e.getMessage() + " class not found.");
                        }
                        IPlugin plugin = (IPlugin) instance;
                        if (plugin != null) {
                            plugins.add(plugin);

                            // Only plugins that were built are recorded in cfgNames and
                            // cfgClasses, so after replacement the three registry lists stay
                            // aligned. For example, three registered classes with the second one
                            // missing leave two plugins and two names.
                            cfgNames.add(pluginNames.get(i));
                            cfgClasses.add(pluginClasses.get(i));
                        }
                    }
                    pluginRegistry.plugins = plugins;
                    pluginRegistry.setPluginNames(cfgNames);
                    pluginRegistry.setPluginClassNames(cfgClasses);
                    // indexPlugins and classifyPlugins run after the lists are replaced, so they
                    // work on the loaded plugins only.
                    pluginRegistry.indexPlugins();
                    pluginRegistry.classifyPlugins();
                }

            }else{
                RGameLog.e("read file failed:MellaRelSDKConfig.txt");
                RGameLog.e("read file advproperties failed. " + "adv_cfg.properties");
            }

            //通知插件 Application 已创建
            PluginManager pluginManager = PluginManager.getInstance();
            // Each plugin that implements IApplication gets onCreate with this Application, in
            // registry order. The others are skipped.
            List<IPlugin> plugins = pluginManager.pluginRegistry.plugins;
            if (plugins != null) {
                for (int index = 0; index < plugins.size(); index++) {
                    IPlugin curPlugin = plugins.get(index);
                    if (curPlugin instanceof IApplication) {
                        ((IApplication) curPlugin).onCreate(application);
                    }
                }
            }
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
        RGameLog.d("MellaRelSDKApplication onCreate");
        // attach is public and static, so it can also be called from an Application that does not
        // extend this class. The initialized flag turns a second call into a no-op.
        attach(this);
    }

}
