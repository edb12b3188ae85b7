package com.huawei.camera2.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * PluginContext
 */
public class PluginContext extends ContextWrapper {
    /**
     * Context that takes assets, resources, theme and class loader from a plugin while keeping the
     * base context for all else.
     */
    private final AssetManager pluginAsset;
    private final Resources pluginRes;
    private Resources.Theme theme;
    private final LayoutInflater layoutInflater;
    private final ClassLoader classLoader;

    /**
     * PluginContext
     * @param context base
     * @param pluginAsset pluginAsset
     * @param pluginRes pluginRes
     * @param classLoader classLoader
     */
    public PluginContext(Context context, AssetManager pluginAsset, @NonNull Resources pluginRes, ClassLoader classLoader) {
        super(context);
        this.pluginAsset = pluginAsset;
        this.pluginRes = pluginRes;
        this.classLoader = classLoader;
        // The theme is built from the plugin resources so styled attributes resolve against them.
        theme = pluginRes.newTheme();
        // Cloned into this context from the base inflater, so inflated views use the plugin resources.
        layoutInflater = LayoutInflater.from(context).cloneInContext(this);
    }

    @Override
    public AssetManager getAssets() {
        return this.pluginAsset;
    }

    @Override
    public ClassLoader getClassLoader() {
        ClassLoader loader = this.classLoader;
        // A null plugin loader falls back to the base context's loader.
        return loader != null ? loader : super.getClassLoader();
    }

    @Override
    public Resources getResources() {
        return this.pluginRes;

    }

    @Override
    public Resources.Theme getTheme() {
        return this.theme;

    }

    /**
     * Inflates a layout from the plugin resources.
     * @param layoutId id
     * @param parent parent
     * @return the inflated view
     */
    public View inflateLayout(int layoutId, ViewGroup parent) {
        XmlResourceParser xml = getResources().getLayout(layoutId);
        // Parses the layout from plugin resources directly, so ids from the host cannot be used
        // here.
        return this.layoutInflater.inflate(xml, parent);
    }
}
