/*
 * Connects the camera application to an OSGi plugin framework through a BundleManager. The
 * constructor starts a dedicated worker thread and also keeps a main-looper handler. init builds
 * the manager and queues the framework launch and plugin initialisation on the worker thread.
 * Install and bundle start also run on the worker thread, while uninstall and refresh finish on
 * the main thread. Every task that uses bundleManager locks on one shared object. startOsgiBundles
 * closes a ConditionVariable that waitUntilBundlesStarted waits on, and reopens it once the
 * bundles have been started. onDestory stops the worker looper and tears down the framework.
 */
package com.huawei.bundle;

import com.huawei.camera.R;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.camera2.controller.CameraApplication;
import com.huawei.camera2.plugin.CameraExternalPluginInfo;
import app.camera.plugins.ModePluginManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.Log;

import java.util.List;

import org.osgi.framework.Bundle;

/**
 * Osgi 插件框架启动代理
 */
public class BundleManagerProxy extends BundleManagerLocalProxy {

    private static final String TAG = BundleManagerProxy.class.getSimpleName();
    /**
     * Created by init and set to null by onDestory; each posted task checks it for null under the
     * lock before use.
     */
    private BundleManager bundleManager = null;
    private Context mContext = null;
    private Handler mMainHandler = null;
    /**
     * Worker-thread handler whose tasks run one at a time in posting order, so the launch queued
     * by init runs before any install or start task queued later.
     */
    private Handler pluginInstallHandler = null;
    /**
     * Lock shared by worker and main-thread tasks so only one of them uses bundleManager at a
     * time.
     */
    private final Object object = new Object();
    /**
     * Starts open, so waitUntilBundlesStarted returns at once unless startOsgiBundles has closed
     * it.
     */
    private ConditionVariable waitStartBundles = new ConditionVariable(true);

    public BundleManagerProxy(Context context, boolean isSecurityCamera) {
        super(context, isSecurityCamera);
        mContext = context;
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        HandlerThread pluginInstallThread = new HandlerThread("PluginInstallThread");
        pluginInstallThread.start();
        pluginInstallHandler = new Handler(pluginInstallThread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void init(boolean isStartupModeExitedInBuiltin, String modeName, ModePluginManager pluginManager) {
        // Only the launch is queued, so init does not block on framework start-up.
        super.init(isStartupModeExitedInBuiltin, modeName, pluginManager);
        bundleManager = new BundleManager(isStartupModeExitedInBuiltin, modeName, mContext);
        // The handler is null only after onDestory.
        if (pluginInstallHandler == null) {
            Log.w(TAG, "PluginInstallHandler is null,just return.");
        } else {
            //启动osgi框架
            pluginInstallHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Holding the lock through launch and initialisation makes install, uninstall
                    // and refresh tasks wait for both.
                    synchronized (object) {
                        AppUtil.setARModeGroupName();
                        if (launchOsgiFramework()) {
                            //osgi插件框架启动成功，初始化插件
                            initOsgiPlugins();
                        }
                    }
                }
            });
        }
    }

    private boolean launchOsgiFramework() {
        // True only when the framework exists and the extension points were set up; a null
        // framework or any exception gives false, and then initOsgiPlugins is skipped.
        boolean ret = false;
        try {
            Log.begin(TAG, "launchOsgiFramework");
            // There is no finally block, so each exit path closes its own log section.
            if (bundleManager.getFramework() == null) {
                Log.e(TAG, "osgi framework is null");
                Log.end(TAG, "launchOsgiFramework");
                return ret;
            }
            bundleManager.initExtensionPoints(mPluginManager);
            Log.end(TAG, "launchOsgiFramework");
            ret = true;
        } catch (Exception e) {
            Log.e(TAG, "init bundleManager launchFramework, " + e.getMessage());
            Log.end(TAG, "launchOsgiFramework");
        }
        return ret;
    }

    //初始化插件
    private void initOsgiPlugins() {
        Log.begin(TAG, "initOsgiPlugins");
        if (bundleManager != null) {
            bundleManager.initAllBundles(mContext);
        }
        Log.end(TAG, "initOsgiPlugins");
    }

    @Override
    public boolean installPlugin(final String pluginFilePath, final String modeName) {
        // The result only says whether the task was queued: false for a null or empty path or
        // after onDestory. The real outcome arrives later through the broadcast.
        boolean ret = false;
        if (pluginFilePath == null || TextUtils.isEmpty(pluginFilePath)) {
            return ret;
        }
        Log.d(TAG, "post message to work thread to install plugin");
        if (pluginInstallHandler != null) {
            //插件安装在工作线程
            pluginInstallHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (object) {
                        if (bundleManager != null) {
                            Log.d(TAG, "installPlugin in work thread");
                            // This local result shadows the outer ret and decides both the
                            // start-or-delete branch and the broadcast.
                            boolean ret = bundleManager.installPlugin(pluginFilePath, modeName);
                            if (ret) {
                                //如果安装插件成功,启动插件
                                CameraApplication mCameraApplication = (CameraApplication) mContext;
                                if (mCameraApplication != null) {
                                    // Keeps the text after the last separator: with '/',
                                    // 'a/b/x.apk' gives 'x.apk'. With no separator, lastIndexOf
                                    // gives -1, so the whole path is kept.
                                    String pluginFileName = pluginFilePath.substring(pluginFilePath.
                                            lastIndexOf(File.separator) + 1, pluginFilePath.length());
                                    CameraExternalPluginInfo cpi = mCameraApplication.getCameraExternalPluginInfoManager().getPluginInfo(pluginFileName);
                                    // Returning here also skips sendPluginInstallResult, so no
                                    // broadcast is sent.
                                    if (cpi == null) {
                                        Log.d(TAG, "get null PluginInfo,stop bundle");
                                        return;
                                    }
                                    Bundle bundle = cpi.getBundle();
                                    Log.i(TAG, "start bundle start");
                                    // startBundle catches start failures itself, so success is
                                    // still broadcast afterwards.
                                    startBundle(bundle);
                                    Log.i(TAG, "start bundle end");
                                }
                            } else {
                                // Toast.makeText needs a thread with a Looper, which this
                                // HandlerThread has.
                                Toast.makeText(mContext, mContext.getString(R.string.tip_plugin_install_failed),
                                        Toast.LENGTH_SHORT).show();
                                File pluginFile = new File(pluginFilePath);
                                // A failed delete is only logged; the failure broadcast still goes
                                // out.
                                if (pluginFile.exists() && !pluginFile.delete()) {
                                    Log.e(TAG, "intall plugin failed,failed to delete plugin file");
                                }
                            }
                            //返回插件安装结果
                            sendPluginInstallResult(ret, modeName);
                        }
                    }
                }
            });
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean unInstallPlugin(final String pluginFileName) {
        // True means only that the task was posted to the main thread.
        boolean ret = false;
        if (pluginFileName == null) {
            return ret;
        }
        if (mMainHandler != null) {
            //插件卸载在主线程
            Log.d(TAG, "post message to ui thread to uninstall plugin");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (object) {
                        // Skipped while no framework exists, for example before a launch
                        // succeeded.
                        if (bundleManager != null && bundleManager.getFramework() != null) {
                            Log.d(TAG, "unInstallPlugin in ui thread");
                            bundleManager.unInstallPlugin(pluginFileName);
                        }
                    }
                }
            });
            ret = true;
        }
        return ret;
    }

    private void sendPluginInstallResult(boolean result, String modeName) {
        // Listeners read the extras 'result' and 'modeName'.
        Intent intent = new Intent("com.huawei.action_PLUGIN_INSTALL_RESULT");
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putBoolean("result", result);
        bundle.putString("modeName", modeName);
        intent.putExtras(bundle);
        sendLocalBroadcast(intent);
    }

    @Override
    public void refreshOsiginPlugins() {

        if (mMainHandler == null || pluginInstallHandler == null) {
            return;
        }
        //refresh operation in work thread
        pluginInstallHandler.post(new Runnable() {
            @Override
            public void run() {
                //插件刷新在主线程
                Log.d(TAG, "post message to ui thread to refresh plugin");
                // Going through the worker first means the refresh reaches the main thread only
                // after every worker task queued before it has run.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.begin(TAG, "refreshOsiginPlugins");
                        synchronized (object) {
                            if (bundleManager != null) {
                                if (bundleManager.getFramework() == null) {
                                    // This early return skips Log.end for the refresh section.
                                    return;
                                }
                                bundleManager.refreshAllBundles(mContext);
                            }
                        }
                        Log.end(TAG, "refreshOsiginPlugins");
                    }
                });
            }
        });
    }

    @Override
    public void startOsgiBundles() {
        if (mMainHandler == null || pluginInstallHandler == null) {
            return;
        }
        // Closed before posting, so any wait begun from here on blocks until the worker reopens it
        // or the timeout passes.
        waitStartBundles.close();
        pluginInstallHandler.post(new Runnable() {
            @Override
            public void run() {
                CameraApplication application = (CameraApplication) mContext;
                try {
                    // The catch covers failures while fetching the list; each bundle's own start
                    // failure is caught inside startBundle, so the loop continues.
                    List<CameraExternalPluginInfo> pluginInfos = application.getCameraExternalPluginInfoManager().getPluginInfoList();
                    for (CameraExternalPluginInfo pluginInfo : pluginInfos) {
                        if (pluginInfo != null) {
                            startBundle(pluginInfo.getBundle());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "install bundle failed", e);
                }
                // Reached whether or not starting succeeded, so waiters are always released.
                waitStartBundles.open();
                //plugin refresh operation in ui thread
                Log.d(TAG, "post message to ui thread to refresh plugin");
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.begin(TAG, "refreshOsiginPlugins");
                        synchronized (object) {
                            if (bundleManager != null) {
                                if (bundleManager.getFramework() == null) {
                                    return;
                                }
                                // Trackers are refreshed on the main thread only after the bundles
                                // have been started.
                                bundleManager.refreshServiceTracker();
                            }
                        }
                        Log.end(TAG, "refreshOsiginPlugins");
                    }
                });
            }
        });
    }

    @Override
    public void waitUntilBundlesStarted() {
        Log.begin(TAG, "waitUntilBundlesStarted");
        // Waits at most 2000 ms and then returns even if bundles are still starting.
        waitStartBundles.block(2000);
        Log.end(TAG, "waitUntilBundlesStarted");
    }


    private void startBundle(Bundle bundle) {
        // Exceptions thrown by Bundle.start are logged, not rethrown.
        if (bundle == null) {
            Log.e(TAG, "bundle is null!!!");
            return;
        }
        Log.begin(TAG, "start installed bundle: " + bundle);
        try {
            bundle.start();
        } catch (Exception e) {
            Log.e(TAG, "start installed bundle: " + bundle + " failed: " + e.getMessage());
        }
        Log.end(TAG, "start installed bundle: " + bundle);
    }

    @Override
    public void onDestory() {
        super.onDestory();
        if (pluginInstallHandler != null) {
            // quitSafely lets messages that are already due run before the looper stops; the null
            // field makes later install, refresh and start calls do nothing.
            pluginInstallHandler.getLooper().quitSafely();
            pluginInstallHandler = null;
        }
        if (bundleManager != null) {
            // The framework is stopped before the manager's own teardown.
            bundleManager.quitFramework();
            bundleManager.onDestory();
            bundleManager = null;
        }
    }
}
