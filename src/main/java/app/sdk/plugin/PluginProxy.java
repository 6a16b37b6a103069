package app.sdk.plugin;

/**
 * Marker interface with no methods, implemented by ReflectPlugin.
 */
public interface PluginProxy {

}
