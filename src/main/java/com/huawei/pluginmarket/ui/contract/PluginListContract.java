/*
 * Declares the two interfaces that a plugin list screen's presenter and view implement against
 * each other. The presenter loads a plugin or its resource file, cancels loads, installs a mode
 * and opens a detail entry by list index. The view shows the list or an empty state, per-package
 * progress and status, a spinner and a loading flag, and error messages.
 */
package com.huawei.pluginmarket.ui.contract;

import app.plugin.market.PluginInfo;

import android.util.ArrayMap;

import com.huawei.pluginmarket.ui.BasePresenter;
import com.huawei.pluginmarket.ui.BaseView;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface PluginListContract {

    interface PluginListPresenter extends BasePresenter {
        void loadPluginFile(PluginInfo plugin);

        void loadPluginResFile(PluginInfo plugin);

        /**
         * Unlike the detail contract, cancelling here takes an extension as well as the resource
         * name, so the same name can refer to more than one file.
         */
        void cancelLoadingPluginFile(String resName, String ext);

        /**
         * show plugin mode
         *
         * @param packageName the package name of plugin
         * @param id the plugin id
         */
        void showPluginMode(String packageName, String id);

        void installPluginMode(String packageId, String displayName);

        void onDestroy();

        /**
         * The index is the plugin's list position, and it is passed on to showPluginDetailView.
         */
        void openPluginDetail(PluginInfo plugin, int index);
    }

    interface PluginListView extends BaseView<PluginListPresenter> {

        void showPluginList(List<PluginInfo> plugins);

        void showPluginDetailView(PluginInfo plugin, int index, boolean isLoading);

        void updatePluginDownloadProgress(String packageId, int progress);

        void showErrorToast(String msg);

        void showEmptyView(String content);

        void updatePluginStatus(String packageId, int status);

        /**
         * Takes a format string together with a string-to-string map; how the two are combined is
         * left to the implementing view.
         */
        void updatePluginDescription(String format, ArrayMap<String, String> packageIdList);

        void showProgressBar(boolean show);

        void setLoading(boolean isLoading);

        boolean isActive();
    }
}
