package com.huawei.camera2.api.builtin;

/**
 * Configuration of a built-in plugin: the symbolic name and the version under which a mode or
 * function is registered through {@link BuiltinPluginRegister}.
 */
public class PluginConfig {
    /**
     * Both values are set once in the constructor and never checked, so either may be null.
     */
    private final String symbolicName;
    private final String version;

    /**
     * Creates a plugin configuration.
     *
     * @param symbolicName symbolic name of the plugin
     * @param version version of the plugin
     */
    public PluginConfig(String symbolicName, String version) {
        this.symbolicName = symbolicName;
        this.version = version;
    }

    /**
     * Gets the symbolic name of the plugin.
     *
     * @return symbolic name
     */
    public String getSymbolicName() {
        return symbolicName;
    }

    /**
     * Gets the version of the plugin.
     *
     * @return version
     */
    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Gives both values in order, name then version; a null one prints as "null".
        return "PluginConfig{" + symbolicName + ", " + version + "}";
    }
}
