package com.huawei.bundle;

import app.camera.plugins.ModePluginManager;

/**
 * IBundleProxy接口类
 */
public interface IBundleProxy {
    /**
     * 初始化
     * @param isStartupModeAsymmetric 开关
     * @param modeName 模式名称
     * @param pluginManager 插件管理
     */
    void init(boolean isStartupModeAsymmetric, String modeName, ModePluginManager pluginManager);

    /**
     * 重刷插件信息
     */
    void refreshOsiginPlugins();

    /**
     * 开始启动插件
     */
    void startOsgiBundles();

    /**
     * 等待插件工作完成
     */
    public void waitUntilBundlesStarted();

    /**
     * 销毁
     */
    void onDestory();
}
