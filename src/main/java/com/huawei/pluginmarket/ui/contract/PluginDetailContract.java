/*
 * Declares the two interfaces that a plugin detail screen's presenter and view implement against
 * each other. The presenter loads picture URLs, drawables and the plugin file, and can cancel a
 * file load by resource name. The view receives picture lists, download progress, status changes,
 * details and error messages.
 */
package com.huawei.pluginmarket.ui.contract;

import app.plugin.market.PluginInfo;

import com.huawei.pluginmarket.ui.BasePresenter;
import com.huawei.pluginmarket.ui.BaseView;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface PluginDetailContract {

    interface PluginDetailPresenter extends BasePresenter {
        void loadPluginPictureList(List<String> urlList);

        void loadPluginDrawableList();

        void loadPluginFile(PluginInfo plugin);

        void cancelLoadingPluginFile(String resName);

        /**
         * show plugin mode
         *
         * @param packageName the package name of plugin
         * @param id the plugin id
         */
        void showPluginMode(String packageName, String id);

        void onDestroy();

        void createDetailListener(String packageId);
    }

    interface PluginDetailView extends BaseView<PluginDetailPresenter> {

        void updatePluginPictureUrlList(List<String> urlList);

        void updatePluginPictureDrawableList();

        /**
         * Progress arrives as a plain int, and this contract sets no range for it.
         */
        void updatePluginDownloadProgress(int progress);

        void hideDownloadProgressView();

        void showDownloadProgressView();

        void showErrorToast(String msg);

        void updateDetail(PluginInfo plugin);

        void updatePluginStatus(String packageId, int status);

        /**
         * Reports whether the view is still shown, so a caller holding it can check before pushing
         * updates.
         */
        boolean isActive();
    }
}
