/*
 * Calls methods by name on a plugin class known only by its fully qualified name. Each call loads
 * the class, gets its singleton through a static getInstance, and invokes the method with exact
 * parameter types. Any failure is logged and turned into a null result. updateRoleInfo also sends
 * the same call to every plugin in the registry.
 */
package app.sdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.mellarel.sdk.base.IPlugin;
import com.mellarel.sdk.base.RGameLog;
import com.mellarel.sdk.base.callback.IPluginCallback;
import com.mellarel.sdk.base.model.RCOrderInfo;
import com.mellarel.sdk.base.model.RCRoleInfo;

import sdk.http.core.request.util.SdkUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class ReflectPlugin {
    /**
     * The class is loaded again with Class.forName on every call, so a wrong name shows up only as
     * a logged error and a null result.
     */
    public String className;

    public ReflectPlugin(String className){
        this.className = className;
    }


    public void login(Activity activity, RCRoleInfo roleInfo, IPluginCallback callback) {
        invokeMethod("login", new Class[]{Activity.class,RCRoleInfo.class,IPluginCallback.class}, new Object[]{activity,roleInfo, callback});

    }

    public void requestCertification(IPluginCallback callback) {
        invokeMethod("requestCertification", new Class[]{IPluginCallback.class},new Object[]{callback});
    }

    /**
     * A missing method or any reflective failure makes invokeMethod return null, which is read
     * here as not logged in.
     */
    public boolean hasLogin(Context context) {
        Object result = invokeMethod("hasLogin", new Class[]{Context.class}, new Object[]{context});
        if(result != null){
            return (Boolean) result;
        }
        return false;
    }

    public void getCertificationInfo(IPluginCallback callback) {
        invokeMethod("getCertificationInfo", new Class[]{IPluginCallback.class},new Object[]{callback});
    }


    public void pay(Activity activity, RCOrderInfo orderInfo, IPluginCallback callback) {
        invokeMethod("pay", new Class[]{Activity.class,RCOrderInfo.class,IPluginCallback.class},new Object[]{activity,orderInfo, callback});
    }

    public void updateRoleInfo(Boolean created, RCRoleInfo roleInfo, IPluginCallback callback) {
        Class[] classes = new Class[]{Boolean.class,RCRoleInfo.class,IPluginCallback.class};
        // The argument arrays are built once, so the named class and every registered plugin
        // receive the same argument objects.
        Object[] objects = new Object[]{created,roleInfo,callback};
        invokeMethod("updateRoleInfo", classes, objects);
        // pluginRegistry must be set before this runs. Every registered plugin then receives the
        // same call.
        List<IPlugin> plugins = PluginManager.getInstance().pluginRegistry.plugins;
        if(plugins == null) return;
        for (int i = 0; i < plugins.size(); i++) {
            SdkUtils.invokeMethod(plugins.get(i), "updateRoleInfo", classes, objects);
        }
    }

    public void trackEvent(String name, Map<String, Object> values) {
        invokeMethod("trackEvent", new Class[]{String.class,Map.class},new Object[]{name,values});
    }


    // Obtains the plugin through its static getInstance() and calls the named method reflectively.
    public Object invokeMethod(String methodName,Class[] classes,Object[] objects){

        try {
            Class<?> pluginClass = Class.forName(className);
            if (pluginClass != null) {
                Method m = pluginClass.getMethod("getInstance");
                Object plugin;
                if (m != null) {
                    // getInstance is static, so the receiver argument is ignored. The object it
                    // returns is the one that receives the call.
                    plugin = m.invoke(pluginClass);
                } else {
                    plugin = pluginClass.newInstance();
                }
                // When both arrays are non-null, the typed lookup is used, and when both are null,
                // the no-argument lookup is used. When only one is null, neither branch runs and
                // the result is null.
                if(classes != null && objects != null){
                    m = pluginClass.getMethod(methodName, classes);
                    return m.invoke(plugin, objects);
                }else if(classes == null && objects == null){
                    m = pluginClass.getMethod(methodName);
                    return m.invoke(plugin);
                }
            }
        } catch (Exception e) {
            // A missing class or method, or an exception thrown by the plugin itself, is logged by
            // its message only.
            RGameLog.e(e.getMessage());
        }
        return null;
    }


    /**
     * Shortcut for plugin methods with an (Activity, IPluginCallback) signature, like init and
     * exit in PluginProxy.
     */
    public final Object invokeWithCallback(String methodName,Activity activity,IPluginCallback callback){
        return invokeMethod(methodName, new Class[]{Activity.class, IPluginCallback.class}, new Object[]{activity, callback});
    }

}
