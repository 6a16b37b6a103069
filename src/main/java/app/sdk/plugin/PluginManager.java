/*
 * Keeps one shared PluginManager that holds the SDK config and the plugin registry, and fills that
 * registry from a comma-separated list of plugins. registerPlugins turns each entry into a full
 * class name and writes names and class names into the registry's lists, optionally with the bare
 * class names as well.
 */
package app.sdk.plugin;

import android.text.TextUtils;

import app.sdk.core.config.PluginRegistry;
import app.util.AgreementLinks;

import java.util.ArrayList;
import java.util.List;

public class PluginManager {

    public static PluginManager instance;

    public SDKConfig sdkConfig;
    public PluginRegistry pluginRegistry;

    /**
     * The synchronized lazy check means two threads making the first call at the same time cannot
     * build two managers.
     */
    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * A null or empty plugins string returns early and leaves config unchanged. Existing lists are
     * appended to in place, and missing ones are created and assigned back at the end.
     */
    public final void registerPlugins(PluginRegistry config, String packageName, String plugins, boolean isSimpleName) {
        if (TextUtils.isEmpty(plugins)) {
            return;
        }
        List<String> simpleNames = config.simpleNames;
        // 初始化
        if (isSimpleName && simpleNames == null) {
            simpleNames = new ArrayList<String>();
        }
        List<String> pluginNames = config.pluginNames;
        if (pluginNames == null) {
            pluginNames = new ArrayList<String>();
        }
        List<String> classNames = config.classNames;
        if (classNames == null) {
            classNames = new ArrayList<String>();
        }

        // String.split keeps inner empty entries and drops trailing ones, so "a,b," yields two
        // names, and spaces around names are not trimmed.
        String[] pArray = plugins.split(",");
        for (int i = 0; i < pArray.length; i++) {
            String pName = pArray[i];
            String className = AgreementLinks.capitalize(pName) + "Plugin";

            // An entry already in pluginNames is skipped for both pluginNames and classNames, so
            // the two lists stay index-aligned. Its simple name is appended whether or not the
            // entry was new.
            if (!pluginNames.contains(pName)) {
                String cName = packageName + "." + className;
                pluginNames.add(pName);
                classNames.add(cName);
            }
            if (isSimpleName) {
                simpleNames.add(className);
            }
        }

        if (isSimpleName) {
            config.simpleNames = simpleNames;
        }
        config.pluginNames = pluginNames;
        config.classNames = classNames;
    }

}
