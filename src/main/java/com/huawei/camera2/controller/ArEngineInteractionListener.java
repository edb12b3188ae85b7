/*
 * Turns user actions on the material tab view into state changes on the owning ArEngine, whose
 * package-private fields it reads and writes directly. A click either keeps the current mode and
 * applies the material through the downloader and broadcast manager, or switches the preview to
 * the material's mode. Before switching, it stores the new selection and tab index so that
 * ArEngine's onSwitchModeEnd re-applies them. Deletion, reset, download-ready and tab-visibility
 * events are forwarded to the broadcast manager, and selections are persisted under the same
 * PreferencesUtil keys that ArEngine reads.
 */
package com.huawei.camera2.controller;

import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.controller.startpreview.StartPreviewInterface;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.processer.AbstractAREngine;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.ui.element.armaterialdownloader.util.ArMaterialUtil;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

class ArEngineInteractionListener extends AbstractAREngine.OnArUserInteractionListener {
    final ArEngine arEngine;

    ArEngineInteractionListener(ArEngine arEngine) {
        // OnArUserInteractionListener is an inner class of AbstractAREngine, so this qualified
        // super call binds the engine as its enclosing instance.
        arEngine.super();
        this.arEngine = arEngine;
    }

    @Override
    public boolean onItemClicked(String value, DownloadProgressListener downloadListener) {
        Log.debug(ArEngine.TAG, "onItemClicked value:" + value);
        ModePluginWrap currentMode = arEngine.mPluginManager.getCurrentMode();
        if (currentMode == null) {
            return false;
        }

        // Clicks are accepted in AR group modes and in AR story modes.
        if (!ArEngine.isArMode(currentMode) && !ArEngine.isArInStoryMode(currentMode)) {
            Log.debug(ArEngine.TAG, "item Clicked, but not in ARMode");
            return false;
        }

        MaterialItem currentMaterialItem = MaterialData.getMaterialItemByValue(value);

        if (currentMaterialItem == null) {
            Log.debug(ArEngine.TAG, "item Clicked, but material item is null");
            return false;
        }

        boolean needChangeMode = arEngine.needChangeMode(currentMode, currentMaterialItem, value);
        if (!needChangeMode) {
            String currentLocalPath = currentMaterialItem.getLocalPath();
            Log.debug(ArEngine.TAG, "item Clicked, not needChangeMode");
            // plugin mode don't need change
            if (value.equals(arEngine.currentItemString) && currentMaterialItem.isLocal()) {
                return false;
            }
            arEngine.currentItem = currentMaterialItem;
            arEngine.currentItemString = value;
            PreferencesUtil.writeArMaterialOption(arEngine.currentItemString);
            PreferencesUtil.writeArMaterialPath(currentLocalPath);
            // The listener is kept so onSwitchModeEnd can route a later re-apply through the
            // downloader.
            if (downloadListener != null) {
                arEngine.downloadProgressListener = downloadListener;
            } else {
                arEngine.downloadProgressListener = ArEngine.defaultDownlaodProgressListener;
            }
            // Action values are never stored as a tab's selection, so a tab never restores the
            // picker or the TTPIC entry.
            if (!"pick_from_gallery".equals(arEngine.currentItemString)
                    && !"ic_download".equals(arEngine.currentItemString)) {
                PreferencesUtil.writeArMaterialOption(arEngine.mTabName, arEngine.currentItemString);
                Log.debug(ArEngine.TAG, "onItemClicked:tab --- mTabName :"
                        + arEngine.mTabName + " currentItemString: " + arEngine.currentItemString);
            }
            boolean isClickable;
            // Readiness check: story-mode cosplay uses statusNotChangeModeExtend, a supplied
            // listener asks the downloader, and with no listener the item counts as ready. An item
            // that is not ready resets the engine.
            if (ArUtil.isHwCosplayInStoryMode(arEngine.cameraContext)) {
                isClickable = arEngine.statusNotChangeModeExtend(value, currentMaterialItem, downloadListener);
            } else if (downloadListener != null) {
                isClickable = arEngine.mMaterialDownloader.isMaterialOnItemClicked(currentMaterialItem,
                        downloadListener);
            } else {
                isClickable = true;
            }
            if (isClickable) {
                arEngine.onItemClicked(currentLocalPath, arEngine.currentItemString);
            } else {
                arEngine.arBroadcastManager.onItemReset();
            }
        } else {
            // plugin mode need change
            String currentLocalPath = currentMaterialItem.getLocalPath();

            Log.debug(ArEngine.TAG, "item Clicked, needChangeMode");
            String currentMode2Display = arEngine.mPluginManager.getCurrentMode().getModeConfiguration().getName();
            String targetModeName = currentMaterialItem.getPhotoModeName();

            // 3D animoji and animoji photo items have tabs under their video mode names, so the
            // video name is used for the tab lookup. Example: an AR3DAnimojiPhotoMode item looks
            // up its video mode in modeNameLists.
            if ("com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode".equals(targetModeName)
                    || "com.huawei.camera2.mode.animoji.AnimojiPhotoMode".equals(targetModeName)) {
                targetModeName = currentMaterialItem.getVideoModeName();
            }

            // A switch happens only when the target mode has a tab. Otherwise no state changes,
            // but the click is still reported.
            boolean isArInMode = !"".equals(targetModeName) && arEngine.modeNameLists.contains(targetModeName);
            if (isArInMode) {
                int modeIndex = arEngine.modeNameLists.indexOf(targetModeName);
                // The tab index comes from the lookup name. The actual target becomes the video
                // variant when the current mode is a video mode.
                if (currentMode2Display.contains("Video")) {
                    targetModeName = currentMaterialItem.getVideoModeName();
                }

                ModePluginWrap targetMode = arEngine.mPluginManager.getModePlugin(targetModeName);
                Log.debug(ArEngine.TAG, "currentMode is " + currentMode2Display + " targetMode is " + targetModeName);
                if (targetMode != null) {
                    arEngine.currentModeIndex = modeIndex;
                    arEngine.currentItem = currentMaterialItem;
                    arEngine.currentItemString = value;
                    PreferencesUtil.writeArMaterialOption(arEngine.currentItemString);
                    PreferencesUtil.writeArMaterialPath(currentLocalPath);

                    // Tab and selection are persisted before the switch so that onSwitchModeBegin
                    // and onSwitchModeEnd read them back.
                    arEngine.mTabName = String.valueOf(arEngine.currentModeIndex);
                    PreferencesUtil.writeArMaterialOption("tabNameIndex", arEngine.mTabName);
                    PreferencesUtil.writeArMaterialOption(arEngine.mTabName, arEngine.currentItemString);
                    Log.debug(ArEngine.TAG, "onItemClicked2:tab --- mTabName :"
                        + arEngine.mTabName + " currentItemString: " + arEngine.currentItemString);

                    PreferencesUtil.clearArGroupMode();
                    StartPreviewInterface startPreviewInterface = arEngine.getStartPreviewInterface();
                    startPreviewInterface.setCurrentMode(null, targetMode, false);

                    if (downloadListener != null) {
                        arEngine.downloadProgressListener = downloadListener;
                    } else {
                        arEngine.downloadProgressListener = ArEngine.defaultDownlaodProgressListener;
                    }
                }
            }
        }

        if (arEngine.mUserActionCallback != null) {
            arEngine.mUserActionCallback.onAction(UserActionService.UserAction.ACTION_COSPLAY_SELECT_EFFECT,
                    ArMaterialUtil.getCurrentReportString(currentMaterialItem));
        }
        Log.debug(ArEngine.TAG, "onItemClicked " + value);
        return true;
    }

    @Override
    public boolean onItemDeleted(String value) {
        // Returns false for an unknown value. Otherwise it marks the item not deletable, passes it
        // to the downloader and returns true.
        MaterialItem deletedItem = MaterialData.getMaterialItemByValue(value);

        if (deletedItem == null) {
            return false;
        }

        // Compared by identity. Only a deletion of the selected item clears the selection, updates
        // the stored path and resets the engine.
        boolean isCurrentDeleted = deletedItem == arEngine.currentItem;
        if (isCurrentDeleted) {
            arEngine.currentItem = null;
            arEngine.currentItemString = "";
            PreferencesUtil.writeArMaterialOption(arEngine.mTabName, arEngine.currentItemString);
            Log.debug(ArEngine.TAG, "onItemDeleted:tab --- mTabName :"
                    + arEngine.mTabName + " currentItemString: " + arEngine.currentItemString);
        }
        // The global option is rewritten either way: with the remaining selection, or empty when
        // the deleted item was selected.
        PreferencesUtil.writeArMaterialOption(arEngine.currentItemString);
        String localPath = deletedItem.getLocalPath();
        if (isCurrentDeleted) {
            PreferencesUtil.writeArMaterialPath(localPath);
        }
        deletedItem.setDeletable(false);
        if (arEngine.mMaterialDownloader != null) {
            arEngine.mMaterialDownloader.isMaterialOnItemDeleted(deletedItem);
        }

        // The engine is reset when the deleted item was the current selection.
        if (isCurrentDeleted) {
            arEngine.arBroadcastManager.onItemReset();
        }
        return true;
    }

    @Override
    public boolean onReset() {
        if (arEngine.mUserActionCallback != null) {
            arEngine.mUserActionCallback.onAction(UserActionService.UserAction.ACTION_COSPLAY_CLEAR_EFFECT,
                    arEngine.currentItemString);
        }

        arEngine.arBroadcastManager.onItemReset();
        Log.debug(ArEngine.TAG, "no material");
        return true;
    }

    @Override
    public void onItemUpdateRemind(String value, boolean isDisplay) {
        arEngine.arBroadcastManager.onItemUpdateRemind(value, isDisplay);
    }

    @Override
    public void onItemDownloadReady(String value) {
        MaterialItem materialItem = MaterialData.getMaterialItemByValue(value);

        if (materialItem == null) {
            return;
        }

        arEngine.arBroadcastManager.onItemDownloadReady(materialItem.getLocalPath(), value);
    }

    @Override
    public boolean isTabVisibilityChanged(boolean isTabVisible) {
        arEngine.arBroadcastManager.setOnItemTabVisibilityChanged(isTabVisible);
        return true;
    }

    @Override
    public boolean onItemLongClicked(MaterialItem item) {
        if (item == null) {
            return false;
        }

        ModePluginWrap currentMode = arEngine.mPluginManager.getCurrentMode();
        if (currentMode == null) {
            return false;
        }

        if (!ArEngine.isArMode(currentMode)) {
            Log.debug(ArEngine.TAG, "item Clicked, but not in ARMode");
            return false;
        }

        if (item.isDeletable()) {
            return false;
        }

        String value = item.getValue();
        String currentLocalPath = item.getLocalPath();

        // A null value skips the action-value check in needChangeMode, so only the mode comparison
        // decides.
        if (arEngine.needChangeMode(currentMode, item, null)) {
            String currentMode2Display = arEngine.mPluginManager.getCurrentMode().getModeConfiguration().getName();
            String targetModeName = item.getPhotoModeName();

            if (currentMode2Display.contains("Video")) {
                targetModeName = item.getVideoModeName();
            }

            ModePluginWrap targetMode = arEngine.mPluginManager.getModePlugin(targetModeName);
            Log.debug(ArEngine.TAG, "currentMode is " + currentMode2Display + " targetMode is "
                + targetModeName);
            if (targetMode != null) {
                int modeIndex = arEngine.modeNameLists.indexOf(targetModeName);

                arEngine.currentModeIndex = modeIndex;
                arEngine.currentItem = item;
                arEngine.currentItemString = value;
                PreferencesUtil.writeArMaterialOption(arEngine.currentItemString);
                PreferencesUtil.writeArMaterialPath(currentLocalPath);

                arEngine.mTabName = String.valueOf(arEngine.currentModeIndex);
                PreferencesUtil.writeArMaterialOption("tabNameIndex", arEngine.mTabName);
                PreferencesUtil.writeArMaterialOption(arEngine.mTabName, arEngine.currentItemString);

                PreferencesUtil.clearArGroupMode();
                StartPreviewInterface startPreviewInterface = arEngine.getStartPreviewInterface();
                startPreviewInterface.setCurrentMode(null, targetMode, false);

                return true;
            }
        }

        return false;
    }
}
