/*
 * The setters fill it with plugin names and class names from the config, and then with instances.
 * indexPlugins and classifyPlugins both iterate plugins, so they must run after it is set.
 * indexOfLoginPlugin returns -1 until classifyPlugins has run. The instances are held in one list,
 * a name map and three lists grouped by interface, all public fields.
 */
package app.sdk.core.config;

import com.mellarel.sdk.base.IAnalyticPlugin;
import com.mellarel.sdk.base.ILoginPlugin;
import com.mellarel.sdk.base.IPayPlugin;
import com.mellarel.sdk.base.IPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered plugins: names and class names from the config (index-aligned), the instances built
 * from them, and the instances sorted by the interfaces they implement.
 */
public class PluginRegistry {

    public List<String> pluginNames;
    /**
     * Must follow the same order as pluginNames.
     */
    public List<String> classNames;
    /** Simple class names of the pay plugins. */
    public List<String> simpleNames;

    /**
     * indexPlugins and classifyPlugins both throw NullPointerException if this list is unset.
     */
    public List<IPlugin> plugins;
    public Map<String, IPlugin> pluginMap;

    /**
     * Typed as IPlugin, not ILoginPlugin, so callers must cast; entries keep the order of plugins.
     */
    public List<IPlugin> loginPlugins;
    public List<IPayPlugin> payPlugins;
    public List<IAnalyticPlugin> analyticPlugins;

    public List<String> getPluginNames() {
        return pluginNames;
    }

    public void setPluginNames(List<String> pluginNames) {
        this.pluginNames = pluginNames;
    }

    public List<String> getPluginClassNames() {
        return classNames;
    }

    public void setPluginClassNames(List<String> classNames) {
        this.classNames = classNames;
    }

    public List<IPayPlugin> getPayPlugins() {
        return payPlugins;
    }

    public List<IAnalyticPlugin> getAnalyticPlugins() {
        return analyticPlugins;
    }

    /**
     * Maps each plugin name to the instance at the same index.
     */
    public void indexPlugins() {
        // Rebuilt from scratch on each call. A pluginNames list shorter than plugins makes get
        // throw IndexOutOfBoundsException, and extra names are ignored. A repeated name keeps the
        // later instance, so names [a, b, a] map a to the third plugin.
        pluginMap = new HashMap<String, IPlugin>();
        for (int i = 0; i < plugins.size(); i++) {
            pluginMap.put(pluginNames.get(i), plugins.get(i));
        }
    }

    /**
     * Sorts the instances into login, pay and analytic lists; a plugin implementing several of
     * these interfaces is in each of those lists.
     */
    public void classifyPlugins() {
        // New lists on each call, so classifying again does not duplicate entries.
        loginPlugins = new ArrayList<IPlugin>();
        payPlugins = new ArrayList<IPayPlugin>();
        analyticPlugins = new ArrayList<IAnalyticPlugin>();
        for (IPlugin plugin : plugins) {
            if (plugin instanceof ILoginPlugin) {
                loginPlugins.add(plugin);
            }
            if (plugin instanceof IPayPlugin) {
                payPlugins.add((IPayPlugin) plugin);
            }
            if (plugin instanceof IAnalyticPlugin) {
                analyticPlugins.add((IAnalyticPlugin) plugin);
            }
        }
    }

    /**
     * Index in loginPlugins of the first plugin whose class name contains name, else -1.
     */
    public int indexOfLoginPlugin(String name) {
        if (loginPlugins == null) {
            return -1;
        }
        for (int i = 0; i < loginPlugins.size(); i++) {
            // This is a case-sensitive substring match on the fully qualified class name, so the
            // name may hit a package segment as well as a class name; the first match in list
            // order wins.
            if (loginPlugins.get(i).getClass().getName().contains(name)) {
                return i;
            }
        }
        return -1;
    }
}
