/*
 * Opens OSGi ServiceTrackers that pass FunctionPlugin and ModePlugin services to extension points
 * built around a ModePluginManager. Each instance remembers the last tracker of each kind it
 * opened. Two static lists record every tracker opened by any instance, so closeAll closes them
 * all at once. refresh reopens only trackers that this instance opened and that closeAll has since
 * removed from the lists. All methods lock on the class object, which every instance shares.
 */
package com.huawei.bundle;

import com.huawei.camera2.api.plugin.FunctionPlugin;
import com.huawei.camera2.api.plugin.ModePlugin;
import app.camera.plugins.ModePluginManager;
import com.huawei.camera2.plugin.function.FuncExtensionPoint;
import com.huawei.camera2.plugin.mode.ModeExtensionPoint;
import com.huawei.camera2.utils.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * 服务追踪管理类
 */
class ServiceTrackerManager {
    private static final String TAG = ServiceTrackerManager.class.getSimpleName();
    /**
     * Shared by all instances and cleared only by closeAll.
     */
    private final static List<ServiceTracker<FunctionPlugin, FunctionPlugin>> sAllFuncTrackers = new CopyOnWriteArrayList<>();
    private final static List<ServiceTracker<ModePlugin, ModePlugin>> sAllModeTrackers = new CopyOnWriteArrayList<>();

    /**
     * closeAll does not reset this field, so refresh can tell that the tracker was closed.
     */
    private ServiceTracker<FunctionPlugin, FunctionPlugin> funcServiceTracker;
    private ServiceTracker<ModePlugin, ModePlugin> modeServiceTracker;

    /**
     * 开启
     *
     * @param bundleContext 与Bundle交互的相关上下文，可以通过它方便调用插件系统提供的服务
     * @param pluginManager Camera2 插件管理器的访问接口定义
     */
    void open(BundleContext bundleContext, ModePluginManager pluginManager) {
        synchronized (ServiceTrackerManager.class) {
            Log.begin(TAG, "open");
            // Calling open again adds a new tracker without closing the earlier one, which stays
            // listed until closeAll.
            openFunctionPluginTracker(bundleContext, pluginManager);
            openModePluginTracker(bundleContext, pluginManager);
            Log.end(TAG, "open");
        }
    }

    /**
     * 刷新
     * @param bundleContext 与Bundle交互的相关上下文，可以通过它方便调用插件系统提供的服务
     * @param pluginManager Camera2 插件管理器的访问接口定义
     */
    void refresh(BundleContext bundleContext, ModePluginManager pluginManager) {
        synchronized (ServiceTrackerManager.class) {
            Log.d(TAG, "refresh sAllFuncTrackers: " + Arrays.toString(sAllFuncTrackers.toArray()) + " funcServiceTracker: " + funcServiceTracker + "\n sAllModeTrackers: " + Arrays.toString(sAllModeTrackers.toArray()) + " modeServiceTracker: " + modeServiceTracker);
            // Example: open lists the tracker, and closeAll clears the list but keeps the field.
            // refresh then finds the tracker missing and opens a new one. A field still null,
            // because open was never called or got null arguments, makes refresh do nothing.
            if (funcServiceTracker != null && !sAllFuncTrackers.contains(funcServiceTracker)) {
                openFunctionPluginTracker(bundleContext, pluginManager);
            }
            if (modeServiceTracker != null && !sAllModeTrackers.contains(modeServiceTracker)) {
                openModePluginTracker(bundleContext, pluginManager);
            }
        }
    }

    /**
     * 关闭所有
     */
    void closeAll() {
        synchronized (ServiceTrackerManager.class) {
            Log.begin(TAG, "closeAll");
            //关闭跟踪的功能插件相关服务
            for (ServiceTracker<FunctionPlugin, FunctionPlugin> functionPluginServiceTracker : sAllFuncTrackers) {
                // Every listed tracker is closed before both lists are cleared.
                functionPluginServiceTracker.close();
            }
            //关闭跟踪的模式插件相关的服务
            for (ServiceTracker<ModePlugin, ModePlugin> modePluginServiceTracker : sAllModeTrackers) {
                modePluginServiceTracker.close();
            }
            sAllFuncTrackers.clear();
            sAllModeTrackers.clear();
            Log.end(TAG, "closeAll");
        }
    }

    /**
     * 打开功能数据追踪器
     *
     * @param bundleContext 与Bundle交互的相关上下文，可以通过它方便调用插件系统提供的服务
     * @param pluginManager Camera2 插件管理器的访问接口定义
     */
    private void openFunctionPluginTracker(BundleContext bundleContext, ModePluginManager pluginManager) {
        // Intrinsic locks are reentrant, so calls from open and refresh, which already hold the
        // class lock, do not block here.
        synchronized (ServiceTrackerManager.class) {
            if (bundleContext == null || pluginManager == null) {
                Log.w(TAG, "openFunctionPluginTracker ignored, exist null arguments");
                return;
            }
            Log.begin(TAG, "openFunctionPluginTracker");
            // A new extension point is made for each tracker and acts as its customizer.
            FuncExtensionPoint extensionPoint = new FuncExtensionPoint(pluginManager);
            //begin tracking 'plugin service'
            funcServiceTracker = new ServiceTracker<>(bundleContext, FunctionPlugin.class,
                    extensionPoint);
            // With true, services are tracked whether or not their class is compatible with this
            // bundle's class loader.
            funcServiceTracker.open(true);
            // Listed only after a successful open, so closeAll reaches it.
            sAllFuncTrackers.add(funcServiceTracker);
            Log.end(TAG, "openFunctionPluginTracker");
        }
    }

    /**
     * 打开模式数据追踪器
     *
     * @param bundleContext 与Bundle交互的相关上下文，可以通过它方便调用插件系统提供的服务
     * @param pluginManager Camera2 插件管理器的访问接口定义
     */
    private void openModePluginTracker(BundleContext bundleContext, ModePluginManager pluginManager) {
        synchronized (ServiceTrackerManager.class) {
            if (bundleContext == null || pluginManager == null) {
                Log.w(TAG, "openFunctionPluginTracker ignored, exist null arguments");
                return;
            }
            Log.begin(TAG, "openModePluginTracker");
            // A mode extension point built around the same manager receives tracked ModePlugin
            // services.
            ModeExtensionPoint extensionPoint = new ModeExtensionPoint(pluginManager);
            //begin tracking 'plugin service'
            modeServiceTracker = new ServiceTracker<>(bundleContext, ModePlugin.class,
                    extensionPoint);
            modeServiceTracker.open(true);
            // Recorded in the shared list so a later closeAll can close it.
            sAllModeTrackers.add(modeServiceTracker);
            Log.end(TAG, "openModePluginTracker");
        }
    }
}
