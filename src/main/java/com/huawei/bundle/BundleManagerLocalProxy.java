package com.huawei.bundle;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.camera.plugins.ModePluginManager;
import com.huawei.camera2.utils.Log;

/**
 * Bundle proxy of the built-in plugins: it holds the plugin manager and has no plugin framework
 * of its own, so it installs and starts no external bundle. BundleManagerProxy adds the framework.
 */
public class BundleManagerLocalProxy implements IBundleProxy {
    private static final String TAG = "BundleManagerLocalProxy";

    /**
     * The plugin manager that the bundles' services are added to.
     */
    protected ModePluginManager mPluginManager;

    private final Context context;
    /**
     * In this class it is only used in the init log.
     */
    private final boolean isSecurityCamera;

    /**
     * Creates the proxy.
     *
     * @param context context
     * @param isSecurityCamera whether the camera runs over the lock screen
     */
    public BundleManagerLocalProxy(Context context, boolean isSecurityCamera) {
        this.context = context;
        this.isSecurityCamera = isSecurityCamera;
    }

    /**
     * Creates the proxy with its plugin manager.
     *
     * @param context context
     * @param isSecurityCamera whether the camera runs over the lock screen
     * @param pluginManager plugin manager
     */
    public BundleManagerLocalProxy(Context context, boolean isSecurityCamera, ModePluginManager pluginManager) {
        this(context, isSecurityCamera);
        // Set after the delegating constructor; init may replace it later.
        this.mPluginManager = pluginManager;
    }

    @Override
    public void init(boolean isStartupModeAsymmetric, String modeName, ModePluginManager pluginManager) {
        Log.debug(TAG, "init " + modeName + ", security camera " + isSecurityCamera);
        // Replaces any manager given to the constructor. The startup flag and the mode name go no
        // further than the log.
        this.mPluginManager = pluginManager;
    }

    /**
     * Installs a plugin file; without a plugin framework nothing is installed.
     *
     * @param pluginFilePath plugin file path
     * @param modeName mode name
     * @return whether the install was started
     */
    public boolean installPlugin(String pluginFilePath, String modeName) {
        Log.warn(TAG, "no plugin framework, can not install " + pluginFilePath);
        // Always false, because this proxy never starts an install.
        return false;
    }

    /**
     * Uninstalls a plugin file; without a plugin framework nothing is uninstalled.
     *
     * @param pluginFileName plugin file name
     * @return whether the uninstall was started
     */
    public boolean unInstallPlugin(String pluginFileName) {
        // Always false, because this proxy never starts an uninstall.
        Log.warn(TAG, "no plugin framework, can not uninstall " + pluginFileName);
        return false;
    }

    @Override
    public void refreshOsiginPlugins() {
        // Only built-in plugins exist here, so there is nothing to refresh.
        Log.debug(TAG, "refreshOsiginPlugins: no external bundles");
    }

    @Override
    public void startOsgiBundles() {
        Log.debug(TAG, "startOsgiBundles: no external bundles");
    }

    @Override
    public void waitUntilBundlesStarted() {
        // Returns at once, since with no external bundles there is nothing to wait for.
        Log.debug(TAG, "waitUntilBundlesStarted: no external bundles");
    }

    @Override
    public void onDestory() {
        Log.debug(TAG, "onDestory");
        // After this the manager stays null until init sets another, so code reading it later must
        // handle null.
        mPluginManager = null;
    }

    /**
     * Sends an intent to the app's local receivers.
     *
     * @param intent intent
     */
    protected void sendLocalBroadcast(Intent intent) {
        // A local broadcast reaches only receivers registered in this app's own process, not other
        // apps.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
