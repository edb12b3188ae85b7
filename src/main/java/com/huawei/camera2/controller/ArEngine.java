/*
 * Keeps the AR material picker in step with camera mode switches. It builds one tab per AR mode
 * from the shared material map and tracks the selected material (currentItem and its value
 * currentItemString) and the selected tab (mTabName, the tab index as a string). It persists both
 * through PreferencesUtil, keyed by that tab index. The three-argument onCurrentModeChanged runs
 * init once, and init registers the mode-switch and material-data callbacks. After that, each
 * switch reloads the stored selection, falls back to a local material where needed and forwards
 * the choice to the broadcast manager. Data changes reparse the materials and rebuild descriptions
 * and tabs on the main thread; ArEngineInteractionListener reads and writes the same
 * package-private fields directly.
 */
package com.huawei.camera2.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.FlipController;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.controller.startpreview.StartPreviewInterface;
import com.huawei.camera2.controller.startpreview.StartPreviewManager;
import com.huawei.camera2.mode.argifmode.CosplayMaterialFunction;
import com.huawei.camera2.mode.argifmode.TemplateParser;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.processer.MivoViaBroadcastManager;
import com.huawei.camera2.processer.AbstractAREngine;
import com.huawei.camera2.processer.LocalMaterialData;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.processer.NetworkMaterialData;
import com.huawei.camera2.ui.element.armaterialdownloader.MaterialDownloader;
import com.huawei.camera2.ui.element.materialview.BaseMaterialTabView;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.ui.element.materialview.MaterialTabView;
import com.huawei.camera2.ui.element.materialview.MaterialTabViewController;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.util.IntegratedModeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The single-argument CurrentModeChangedListener callback does nothing. Setup happens through the
 * three-argument onCurrentModeChanged overload instead.
 */
public class ArEngine extends AbstractAREngine implements PluginManagerInterface.CurrentModeChangedListener {
    /**
     * These pseudo-material values start an action instead of applying an effect.
     * checkBeforeOnClicked opens the TTPIC entry or a gallery picker for them, and needChangeMode
     * never asks for a mode switch for them.
     */
    private static final String ACTION_DOWNLOAD_TTPIC = "ic_download";
    private static final String ACTION_PICK_IMAGE_FROM_GALLERY = "pick_from_gallery";
    /**
     * These substrings are matched against mode class names in needChangeMode, isCosplayPluginMode
     * and isCuteQmojiMode. The matching is case-sensitive, so "GIF" and "Gif" select different
     * branches.
     */
    private static final String ANIMOJI = "Animoji";
    private static final String ANIMOJIGIF = "Gif";
    private static final String AR3DANIMOJI = "AR3DAnimoji";
    private static final String BACKGROUND = "Background";
    private static final String COMPONENTNAME_GALLERY3D_PICKER_CLASS =
        "com.huawei.gallery.app.ListAlbumPickerActivity";
    private static final String COSPLAY = "Cosplay";
    private static final String CURRENT_ITEM_STRING = " currentItemString: ";
    private static final String CURRENT_MODE = "currentMode is ";
    private static final String GIF = "GIF";
    private static final int INVALID_INDEX = -1;
    /**
     * Value meaning no material is selected. It is also used as the empty default in preference
     * reads and as the empty path written in removeMaterials.
     */
    private static final String NO_MATERIAL = "";
    /**
     * Preference key that stores the selected tab index. The material chosen on each tab is stored
     * under that tab's index string, for example "2".
     */
    private static final String TAB_NAME_INDEX = "tabNameIndex";

    /**
     * Assigned in the static initializer at the end of the class. ArEngineInteractionListener also
     * uses it as its log tag.
     */
    static final String TAG;
    private static final String VIDEO = "Video";
    /**
     * Shared no-op listener used as a sentinel. onSwitchModeEnd compares downloadProgressListener
     * to it by identity to decide whether the current item must pass through the downloader first.
     */
    static DownloadProgressListener defaultDownlaodProgressListener = new DownloadProgressListener() {
        @Override
        public void update(long finishedSize, long totalSize) {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFail() {
        }
    };
    /**
     * Static, so it persists across engine instances. refreshMaterialFromSecurityToNormal compares
     * it with the current security-camera state to detect the move from secure to normal use, and
     * updates it only for network modes.
     */
    private static boolean isSecurityCameraLastTime = false;
    MivoViaBroadcastManager arBroadcastManager;
    Context cameraContext;
    /**
     * Value of the selected material. currentItem is the item resolved from it and is null when
     * the value matches no known item.
     */
    String currentItemString = NO_MATERIAL;
    MaterialItem currentItem = null;
    /**
     * Position in modeNameLists of the tab that holds the selection. updateCurrentStatus
     * recomputes it from the stored tab index and the selected item.
     */
    int currentModeIndex = 0;
    MaterialDownloader mMaterialDownloader;
    PluginManagerInterface mPluginManager;
    UserActionService.ActionCallback mUserActionCallback;
    private MaterialDataService materialDataService;
    private StartPreviewInterface startPreviewInterface;

    /**
     * Set by the first onCurrentModeChanged(pluginManager, bus, platformService) call, so init
     * runs at most once through that path.
     */
    private boolean isInitialize = false;

    /**
     * Holds a back-reference to this engine and mutates its fields directly. It is passed to the
     * tab view and to CosplayMaterialFunction.
     */
    AbstractAREngine.OnArUserInteractionListener listener = new ArEngineInteractionListener(this);

    /**
     * When true, the next updateCurrentStatus reads the global material option instead of the
     * per-tab one and then clears the flag. selectFirstLocalMaterial sets it again after writing
     * the global option.
     */
    private boolean isSetFirstMaterialFlag = true;
    private ModeSwitchService.ModeSwitchCallback mModeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        /**
         * onSwitchModeBegin
         *
         * @param cModeName     the name of mode in which state
         * @param cGroupName    the name of group in which state
         * @param targetMode    the name of mode which will be switched
         * @param targetGroup   the name of group which will be switched
         */
        @Override
        public void onSwitchModeBegin(@NonNull String cModeName, @Nullable String cGroupName,
                                      @NonNull String targetMode, @Nullable String targetGroup) {
            Log.debug(TAG, "onSwitchModeBegin targetMode is " + targetMode);
            // With integrated mode support, the AR check is applied to the target mode name.
            // Otherwise it is applied to the target group name. In both cases it means membership
            // in MaterialData.getArModeGroup().
            if ((!IntegratedModeUtil.isSupportedIntegrated() && isArMode(targetGroup))
                || (IntegratedModeUtil.isSupportedIntegrated() && isArMode(targetMode))) {
                Log.debug(TAG, "in ARMode and check the network dialog");
                // The network dialog is considered only when the device is online, the
                // configuration is the Chinese zone, the app is not in the security camera, and
                // the target is a cosplay, background or qmoji mode.
                boolean isNeedshowNetworkDialog = AppUtil.isNetworkConnected(cameraContext)
                    && (CustomConfigurationUtil.isChineseZone()
                    && (!AppUtil.isInSecurityCamera())) && isSwitchToNetworkMode(targetMode);
                if (isNeedshowNetworkDialog) {
                    mMaterialDownloader.checkIfNeedshowNetworkDialog(targetMode);
                }

                // Runs before the stored selection is read, so materials reparsed after leaving
                // the security camera are in the map when the lookups below run.
                refreshMaterialFromSecurityToNormal(targetMode);

                // If the remembered tab matches the target mode's position, it is persisted;
                // otherwise the last persisted tab index is restored, defaulting to "0". Example:
                // the target sits at index 2 and mTabName is "2", so "2" is written; if mTabName
                // is "0", the stored index is read back instead.
                if (String.valueOf((modeNameLists.indexOf(targetMode))).equals(mTabName)) {
                    PreferencesUtil.writeArMaterialOption(TAB_NAME_INDEX, mTabName);
                } else {
                    mTabName = PreferencesUtil.readArMaterialOption(TAB_NAME_INDEX, String.valueOf(0));
                }

                // Each tab keeps its own selection under its index string. An empty result means
                // nothing was chosen on this tab, and the first local material is used instead.
                currentItemString = PreferencesUtil.readArMaterialOption(mTabName, NO_MATERIAL);
                if (StringUtil.isEmptyString(currentItemString)) {
                    selectFirstLocalMaterial();
                } else {
                    currentItem = MaterialData.getMaterialItemByValue(currentItemString);

                    // A mode that is not a network mode must not keep a remote, not-yet-local
                    // item. Such an item is replaced by the first local item of the target mode.
                    boolean isArModeLocal = !isSwitchToNetworkMode(targetMode)
                        && currentItem != null && !currentItem.isLocal();
                    if (isArModeLocal) {
                        selectFirstLocalMaterial(targetMode);
                    }

                    // For the two cosplay modes with integrated support, the per-tab selection is
                    // also copied into the global material option.
                    if (IntegratedModeUtil.isSupportedIntegrated()
                        && ("com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode".equals(targetMode)
                        || "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(targetMode))) {
                        Log.debug(TAG, "onSwitchModeBegin currentItemString not null");
                        PreferencesUtil.writeArMaterialOption(currentItemString);
                    }
                }
                // In network modes, a selected remote item is swapped for the first local one. A
                // missing item in the security camera also falls back to a local one.
                selectFirstLocalNetworkModeMaterial(targetMode, currentItem);
                Log.debug(TAG, "onSwitchModeBegin mTabName: " + mTabName + CURRENT_ITEM_STRING + currentItemString);
                // updateCurrentStatus drives views, so it is posted to the UI thread. The cast
                // requires cameraContext to be an Activity.
                ActivityUtil.runOnUiThread((Activity) cameraContext, new Runnable() {
                    @Override
                    public void run() {
                        updateCurrentStatus();
                    }
                });
            }
        }

        @Override
        public void onSwitchModeEnd() {
            Log.debug(TAG, "targetMode is onSwitchModeEnd");
            // onSwitchModeEnd reads the mode actually reached from the plugin manager. It handles
            // both AR group modes and AR story modes.
            final ModePluginWrap nextMode = mPluginManager.getCurrentMode();
            String targetMode;
            if (isArMode(nextMode) || isArInStoryMode(nextMode)) {
                targetMode = nextMode.getModePlugin().getConfiguration().getModeConfiguration().getName();
                PreferencesUtil.persistModeGroupState(targetMode, cameraContext, false);
                currentItemString = PreferencesUtil.readArMaterialOption(mTabName, NO_MATERIAL);
                if (StringUtil.isEmptyString(currentItemString)) {
                    selectFirstLocalMaterial();
                } else {
                    currentItem = MaterialData.getMaterialItemByValue(currentItemString);

                    boolean isArModeLocal = !isSwitchToNetworkMode(targetMode)
                        && currentItem != null && !currentItem.isLocal();
                    if (isArModeLocal) {
                        selectFirstLocalMaterial(targetMode);
                    }
                }
                selectFirstLocalNetworkModeMaterial(targetMode, currentItem);

                // Re-applies the selection after the switch. A listener that is null or supplied
                // by a click routes the item through the downloader: null is first replaced by the
                // sentinel, then the item is applied if ready, or the engine is reset if not. Once
                // the sentinel is in place, later switches apply the item directly.
                if (!currentItemString.equals(NO_MATERIAL) && currentItem != null) {
                    if (downloadProgressListener != defaultDownlaodProgressListener) {
                        if (downloadProgressListener == null) {
                            downloadProgressListener = defaultDownlaodProgressListener;
                        }
                        if (mMaterialDownloader.isMaterialOnItemClicked(currentItem, downloadProgressListener)) {
                            onItemClicked(currentItem.getLocalPath(), currentItemString);
                        } else {
                            if (arBroadcastManager != null) {
                                arBroadcastManager.onItemReset();
                            }
                        }
                    } else {
                        Log.debug(TAG, "onSwitchModeEnd trigger onItemClick");
                        onItemClicked(currentItem.getLocalPath(), currentItemString);
                    }
                }
                Log.debug(TAG, "onSwitchModeEnd mTabName: " + mTabName + CURRENT_ITEM_STRING + currentItemString);
                ActivityUtil.runOnUiThread((Activity) cameraContext, new Runnable() {
                    @Override
                    public void run() {
                        updateCurrentStatus();
                    }
                });
            }
        }
    };

    DownloadProgressListener downloadProgressListener = null;
    /**
     * Records which tab is showing when favorites are opened, then returns the refreshed favorites
     * list. The list is null when favorites are disabled.
     */
    private BaseMaterialTabView.OnFavoriteTabClickListener mOnFavoriteTabClickListener =
            new BaseMaterialTabView.OnFavoriteTabClickListener() {
                @Override
                public List<MaterialItem> onFavoriteTabClicked() {
                    currentModeIndex = mTabTitleView.getCurrentTabIndex();
                    getFavoriteList();
                    return favoriteList;
                }

            };
    String mTabName = NO_MATERIAL;
    private MaterialTabView.OnFunctionTabClicklistener mOnFunctionTabClicklistener =
            new MaterialTabView.OnFunctionTabClicklistener() {
                @Override
                public void onFunctionTabClicked(int targetTabIndex) {
                    Log.debug(TAG, "onFunctionTabClicked, currentModeIndex = "
                        + currentModeIndex + ", targetTabIndex = " + targetTabIndex);
                    // Clicking the tab already shown, or an index outside modePluginWrapList, is
                    // ignored. Example: with 3 tabs, index 3 is rejected.
                    if (isTableIndexInvalid(targetTabIndex)) {
                        return;
                    }
                    ModePluginWrap currentMode = mPluginManager.getCurrentMode();
                    if (currentMode != null && currentMode.getModeConfiguration() != null) {
                        if (currentMode.getModePlugin() != null && isArMode(currentMode)) {
                            ModePluginWrap targetMode = modePluginWrapList.get(targetTabIndex);

                            if (targetMode == null || targetMode.getModeConfiguration() == null) {
                                return;
                            }
                            if (targetMode.getModePlugin() != null && isArMode(targetMode)) {
                                String targetModeName = targetMode.getModeConfiguration().getName();
                                // getMaterialItem reads element 0, so the target mode needs a
                                // non-empty list in materialMap here.
                                List<MaterialItem> materialItems = materialMap.get(targetModeName);
                                MaterialItem defaultItem = getMaterialItem(materialItems);
                                String materialOption = NO_MATERIAL;
                                String localPath = NO_MATERIAL;
                                // The tab name is switched to the target index before its stored
                                // option is read, so the lookup and the writes in doPreferences
                                // use the new tab.
                                mTabName = String.valueOf(targetTabIndex);

                                String tabMaterialOption = PreferencesUtil.readArMaterialOption(mTabName, NO_MATERIAL);
                                String value = defaultItem.getValue();

                                // A stored selection for the tab wins only if it still appears in
                                // the mode's list; only then is its local path also taken.
                                if (!StringUtil.isEmptyString(tabMaterialOption)) {
                                    // falls back to the default item's value without a path when nothing matches
                                    materialOption = value;
                                    for (MaterialItem materialItem : materialItems) {
                                        if (tabMaterialOption.equals(materialItem.getValue())) {
                                            materialOption = tabMaterialOption;
                                            localPath = materialItem.getLocalPath();
                                            break;
                                        }
                                    }
                                } else {
                                    materialOption = value;
                                    localPath = defaultItem.getLocalPath();
                                }

                                Log.debug(TAG, "onFunctionTabClicked:tab --- mTabName :"
                                    + mTabName + " materialOption: " + materialOption);

                                // Preferences are written before the switch because
                                // onSwitchModeBegin and onSwitchModeEnd read this tab and option
                                // back.
                                doPreferences(materialOption, localPath);
                                getStartPreviewInterface().setCurrentMode(null, targetMode, false);
                            } else {
                                Log.debug(TAG, "tab Clicked, but targetMode not in ARMode");
                            }
                        } else {
                            Log.debug(TAG, "tab Clicked, but currentMode not in ARMode");
                        }
                    }
                }
            };
    /**
     * Parallel lists indexed by tab position, together with modeNameLists and modePluginWrapList.
     * workflow inserts into all of them at the same index, and removeMaterials clears all of them
     * together.
     */
    private List<String> displayNameList = new CopyOnWriteArrayList<>();
    /**
     * Replaced wholesale by getFavoriteList, and null while favorites are disabled.
     */
    private List<MaterialItem> favoriteList = new ArrayList<>(10);
    private List<ModePluginWrap> modePluginWrapList = new CopyOnWriteArrayList<>();
    private List<String> supportInfoList = new CopyOnWriteArrayList<>();
    private List<String> tabNameList = new CopyOnWriteArrayList<>();
    private MaterialTabView mTabTitleView;
    private MaterialTabViewController materialTabViewController;
    List<String> modeNameLists = new CopyOnWriteArrayList<>();
    private PlatformService mPlatformService;
    private MaterialDataService.MaterailDataCallback materialDataCallback = new MaterialDataService.MaterailDataCallback() {
        /**
         * onMaterialDataChanged
         *
         * @param path Mode path
         */
        @Override
        public void onMaterialDataChanged(String path) {
            if (path == null) {
                return;
            }
            Log.debug(TAG, "onMaterialDataChanged path is:" + path);
            // Only paths in the AR mode group trigger a reparse.
            // refreshMaterialFromSecurityToNormal passes mode names through this check as well.
            if (!isArMode(path)) {
                return;
            }
            // Reparses the shared material data first, then rebuilds descriptions and tabs on the
            // main thread.
            MaterialData.parseMaterialItems(path);
            refresh();
            Log.debug(TAG, "onMaterialDataChanged");

        }

        /**
         * onNewMessageArrived
         *
         * @param message message
         */
        @Override
        public void onNewMessageArrived(String message) {
            if (message == null) {
                return;
            }
            Log.debug(TAG, "onNewMessageArrived: " + message);
            // After an import, the global selection is copied into the current tab and the tab
            // index is persisted before the imported material is added to the list.
            if ("refreshImportedItems".equals(message)) {
                String value = PreferencesUtil.readArMaterialOption(NO_MATERIAL);
                PreferencesUtil.writeArMaterialOption(TAB_NAME_INDEX, mTabName);
                PreferencesUtil.writeArMaterialOption(mTabName, value);
                Log.debug(TAG, "onNewMessageArrived:tab --- mTabName :" + mTabName + " value:" + value);
                LocalMaterialData.addImportedMaterialToList();
            } else if ("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(message)) {
                if (removeMaterials(message)) {
                    Log.debug(TAG, "remove path is : " + message);
                    refresh();
                }
            } else {
                Log.debug(TAG, "invalid message");
            }
        }
    };
    /**
     * Keyed by mode name. init replaces this map with the shared map from
     * MaterialData.getMaterialItems().
     */
    private ConcurrentHashMap<String, List<MaterialItem>> materialMap = new ConcurrentHashMap<>();
    private TemplateParser templateParser;

    /**
     * Only stores the context and the parser. Services, views and callbacks are created later in
     * init.
     */
    public ArEngine(Context context) {
        cameraContext = context;
        templateParser = TemplateParser.getInstance();
    }

    /**
     * A null mode is never treated as AR; otherwise the answer comes from the mode's group name.
     */
    public static boolean isArMode(ModePluginWrap nextMode) {
        if (nextMode == null) {
            return false;
        }
        String preferredGroupName = nextMode.getModeGroupName();
        return isArMode(preferredGroupName);
    }

    public static boolean isArInStoryMode(ModePluginWrap nextMode) {
        if (nextMode == null) {
            return false;
        }

        String preferredGroupName = nextMode.getModeGroupName();
        return isArInStoryMode(preferredGroupName);
    }

    public static boolean isArInStoryMode(String groupName) {
        if (MaterialData.getStoryModeGroup().contains(groupName)) {
            Log.debug(TAG, "isArInStoryMode return true");
            return true;
        }
        Log.debug(TAG, "isArInStoryMode return false");
        return false;
    }

    public static boolean isArMode(String groupName) {
        if (MaterialData.getArModeGroup().contains(groupName)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the insertion position for typeLevel that keeps modeNameLists ordered by ascending
     * rank from MaterialData.getModeRank(). It advances while the new rank is strictly greater and
     * stops at the first unranked entry. Example: with list ranks A=1 and C=3, inserting B=2
     * returns 1. An empty list, a null name or an unranked name returns 0.
     */
    private int getModeIndex(String typeLevel) {
        MaterialData.refreshModeIndex();
        int modeIndex = 0;
        if (typeLevel == null || modeNameLists.size() == 0 || !MaterialData.getModeRank().containsKey(typeLevel)) {
            return modeIndex;
        }
        while (modeIndex < modeNameLists.size()) {
            if (!MaterialData.getModeRank().containsKey(modeNameLists.get(modeIndex))
                || !dataNotNull(typeLevel, modeIndex)) {
                return modeIndex;
            }

            if (isBigger(typeLevel, modeIndex)) {
                modeIndex++;
            } else {
                return modeIndex;
            }
        }
        return modeIndex;
    }

    /**
     * Guards the unboxing in isBigger: both the new mode's rank and the listed mode's rank must be
     * present.
     */
    private boolean dataNotNull(String typeLevel, int index) {
        return index >= 0 && index < MaterialData.getModeRank().size() && MaterialData.getModeRank().get(typeLevel) != null && MaterialData.getModeRank().get(modeNameLists.get(index)) != null;
    }

    /**
     * The comparison is strict, so a mode with the same rank as an existing tab is inserted before
     * it.
     */
    private boolean isBigger(String typeLevel, int index) {
        int modeLists = modeNameLists.size();
        if (index >= modeLists) {
            return false;
        }
        return MaterialData.getModeRank().get(typeLevel) > MaterialData.getModeRank().get(modeNameLists.get(index));
    }

    /**
     * Looked up lazily from the camera environment and cached after the first call.
     */
    final StartPreviewInterface getStartPreviewInterface() {
        if (startPreviewInterface == null) {
            startPreviewInterface = ActivityUtil.getCameraEnvironment(cameraContext).get(StartPreviewManager.class);
        }
        return startPreviewInterface;
    }

    /**
     * Rebuilds the tab view from the favorites and the parallel tab lists, re-attaching both tab
     * listeners each time. Tab 0 is selected and persisted only when no tab name is set yet.
     */
    private MaterialTabView refreshTabTitleView() {
        Log.debug(TAG, "refreshTabTitleView mTabName=" + mTabName);
        getFavoriteList();
        MaterialTabViewController.MaterialRefreshData materialRefreshData =
                new MaterialTabViewController.MaterialRefreshData();
        materialRefreshData.setMaterialList(favoriteList);
        materialRefreshData.setModeNameList(modeNameLists);
        materialRefreshData.setCurrentItem(currentItem);
        materialRefreshData.setUserInteractionListener(listener);
        materialRefreshData.setDisplayNameList(displayNameList);
        materialRefreshData.setSupportInfoList(supportInfoList);
        materialTabViewController.refreshView(materialRefreshData);
        mTabTitleView.setOnFavoriteTabClicklistener(mOnFavoriteTabClickListener);
        mTabTitleView.setOnFunctionTabClicklistener(mOnFunctionTabClicklistener);

        if (modeNameLists != null && modeNameLists.size() > 0 && currentModeIndex == 0
                && StringUtil.isEmptyString(mTabName)) {
            mTabName = String.valueOf(currentModeIndex);
            PreferencesUtil.writeArMaterialOption(TAB_NAME_INDEX, mTabName);
        }
        return mTabTitleView;
    }

    private void getFavoriteList() {
        Log log = Log.begin(TAG, "getFavoriteList");
        if (!MaterialData.isFavoriteEnable()) {
            favoriteList = null;
        } else {
            favoriteList = MaterialData.getFavoriteItemList();
        }
        log.end();
    }

    @NonNull
    private MaterialItem getMaterialItem(List<MaterialItem> materialItems) {
        MaterialItem defaultItem = materialItems.get(0);
        if (!defaultItem.isDeletable()) {
            for (MaterialItem item : materialItems) {
                if (item != null && item.isDeletable()) {
                    defaultItem = item;
                    break;
                }
            }
        }
        return defaultItem;
    }

    /**
     * Adds a tab for modeName unless it is already listed or the tab controller does not exist
     * yet. The new entry goes at its rank position in all four lists and in the controller. Modes
     * the plugin manager cannot supply get no tab.
     */
    private void workflow(String modeName) {
        ModePluginWrap targetMode;

        // In the back-for-front capture state, back-only modes are looked up by name through
        // findModePluginByName instead of getModePlugin.
        if (AppUtil.isBackForFrontCaptureState() && FlipController.getBackOnlyModes().contains(modeName)) {
            Log.debug(TAG, "workflow isBackForFrontCaptureState");
            targetMode = mPluginManager.findModePluginByName(modeName);
        } else {
            targetMode = mPluginManager.getModePlugin(modeName);
        }
        if (targetMode == null) {
            Log.debug(TAG, "mode " + modeName + " is not available, just return");
            return;
        }
        int modeIndex = getModeIndex(modeName);
        Log.debug(TAG, "contains " + modeNameLists.contains(modeName) +
                " is null " + (materialTabViewController != null));
        if (!modeNameLists.contains(modeName) && materialTabViewController != null) {
            Log.debug(TAG, "add " + targetMode.getModeName());
            modeNameLists.add(modeIndex, modeName);
            modePluginWrapList.add(modeIndex, targetMode);

            String modeTitle = MaterialData.getModeTitleMap().get(modeName);
            // The tab title comes from the string resource named in MaterialData's title map for
            // this mode.
            int modeTitleId = ResourceUtil.getStringId(cameraContext, modeTitle);

            String modeName2Display = cameraContext.getString(modeTitleId);
            displayNameList.add(modeIndex, modeName2Display);
            boolean favoriteEnable = MaterialData.isFavoriteEnable();
            materialTabViewController.addToMaterialViewList(modeIndex, modeName, favoriteEnable);

            String sdkName = MaterialData.MODE_SDK_MAP.get(modeName);
            // The cosplay provider gets no support line. Any other non-empty provider name is
            // resolved as a string resource and shown under the tab.
            if (sdkName.equals(LocalMaterialData.COSPLAY_SDKPROVIDER)) {
                sdkName = NO_MATERIAL;
            } else {
                sdkName = MaterialData.MODE_SDK_MAP.get(modeName);
            }
            //When we got support info, just display it on the titleview.
            if (!StringUtil.isEmptyString(sdkName)) {
                int supportId = ResourceUtil.getStringId(cameraContext, sdkName);
                String supportInfo = cameraContext.getString(supportId);
                supportInfoList.add(modeIndex, supportInfo);
            } else {
                supportInfoList.add(modeIndex, NO_MATERIAL);
            }
        } else {
            Log.debug(TAG, "mode " + modeName + " already in list, no need to add title or view");
        }
    }

    /**
     * Works out the mode this item belongs in. It starts from the photo mode, switches to the
     * video mode when the current name contains "Video", and maps to a GIF variant for GIF modes.
     * It returns true when that differs from the current mode. Example: current CosplayGIFMode
     * with a Background item yields CosplayGIFMode, so no switch is needed.
     */
    final boolean needChangeMode(ModePluginWrap mode, MaterialItem materialItem, String value) {
        if (ACTION_DOWNLOAD_TTPIC.equals(value) || ACTION_PICK_IMAGE_FROM_GALLERY.equals(value)) {
            return false;
        }

        String currentModeName = mode.getModeConfiguration().getName();
        String targetModeName = materialItem.getPhotoModeName();
        Log.debug(TAG, "currentModeName: " + currentModeName + ", targetModeName" + targetModeName);

        if (currentModeName.contains(VIDEO)) {
            targetModeName = materialItem.getVideoModeName();
        }

        if (currentModeName.contains(GIF)) {
            if (targetModeName.contains(COSPLAY) || targetModeName.contains(BACKGROUND)) {
                targetModeName = "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode";
            }
            if (targetModeName.contains(ANIMOJI)) {
                targetModeName = "com.huawei.camera2.mode.animoji.AnimojiGIFMode";
            }
        } else if (currentModeName.contains(ANIMOJIGIF) && targetModeName.contains(AR3DANIMOJI)) {
            targetModeName = "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode";
        } else {
            Log.debug(TAG, "no need change mode.");
        }

        return !currentModeName.equals(targetModeName);
    }

    /**
     * onCurrentModeChanged.
     *
     * @param pluginWrap pluginWrap
     */
    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap pluginWrap) {

    }

    /**
     * onCurrentModeChanged.
     *
     * @param pluginManager  pluginManager
     * @param bus            bus
     * @param platformService platformService
     */
    public void onCurrentModeChanged(@NonNull PluginManagerInterface pluginManager, @NonNull Bus bus,
                                     @NonNull PlatformService platformService) {
        // Only the first call initialises; later mode changes return immediately.
        Log.debug(TAG, "onCurrentModeChanged");
        if (isInitialize) {
            Log.debug(TAG, "ArEngine.init isInitialize is true");
            return;
        }
        isInitialize = true;
        init(pluginManager, bus, platformService);
    }

    /**
     * init.
     *
     * @param pluginManager   pluginManager
     * @param bus             bus
     * @param platformService platformService
     */
    public void init(@NonNull PluginManagerInterface pluginManager, @NonNull Bus bus,
                     @NonNull PlatformService platformService) {
        // Order matters: services and the tab reset come first, then the material map and the tab
        // views, then the callbacks that refresh those views. Network and preset-delete material
        // lists are read last.
        Log log = Log.begin(TAG, "ArEngine.init");
        mPluginManager = pluginManager;
        mPlatformService = platformService;

        Object service = mPlatformService.getService(UserActionService.class);
        // The action callback is set only when the user-action service implements it, so it can
        // stay null.
        if (service instanceof UserActionService.ActionCallback) {
            mUserActionCallback = (UserActionService.ActionCallback) service;
        }

        // Every init starts on tab 0 with no selected material, and clears the persisted tab
        // index.
        mTabName = String.valueOf(0);
        currentItemString = NO_MATERIAL;
        PreferencesUtil.writeArMaterialOption(TAB_NAME_INDEX, NO_MATERIAL);

        materialMap = MaterialData.getMaterialItems();
        materialTabViewController = new MaterialTabViewController(cameraContext, bus, platformService);
        mTabTitleView = materialTabViewController.getTitleTabViews();

        materialDataService = mPlatformService.getService(MaterialDataService.class);
        if (materialDataService != null) {
            materialDataService.addMaterialDataCallback(materialDataCallback);
        }

        mMaterialDownloader = new MaterialDownloader(cameraContext);
        mMaterialDownloader.init(mPlatformService, bus);
        arBroadcastManager = new MivoViaBroadcastManager(cameraContext);
        // Registers mModeSwitchCallback. Without the ModeSwitchService, mode switches never reload
        // or re-apply the selection.
        setSwitcher();
        NetworkMaterialData.readMaterialInDb(cameraContext);
        LocalMaterialData.initPresetDeleteMaterialsList(cameraContext);
        log.end();
    }

    /**
     * The null check covers lifecycle calls that arrive before init has run.
     */
    public void onPause() {
        if (mMaterialDownloader != null) {
            mMaterialDownloader.onPause();
        }
    }

    public void onResume() {
        Log log = Log.begin(TAG, "ArEngine.onResume");
        if (mMaterialDownloader != null) {
            mMaterialDownloader.onResume();
        }
        // Re-registers the interaction listener with CosplayMaterialFunction on every resume.
        CosplayMaterialFunction.setOnArUserInteractionListener(listener);
        log.end();
    }

    public void onDestory() {
        if (mMaterialDownloader != null) {
            mMaterialDownloader.onDestroy();
        }
    }

    public MaterialTabView getMaterialTabView() {
        return mTabTitleView;
    }

    /**
     * Returns null until init has created the tab controller.
     */
    public ScrollBarToggle getScrollBarToggle() {
        if (materialTabViewController != null) {
            return materialTabViewController.getScrollBarToggle();
        }
        return null;
    }

    public View getTabView() {
        if (materialTabViewController != null) {
            return materialTabViewController.getTitleTabViews();
        }
        return null;
    }

    private void setSwitcher() {
        ModeSwitchService modeSwitchService = mPlatformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(mModeSwitchCallback);
        } else {
            Log.warn(TAG, "mModeSwitchService is null!");
        }
    }

    /**
     * Returns true when the value should be applied as an effect. The two action values instead
     * clear the global option, start their action and return false. An empty value returns true.
     */
    private boolean checkBeforeOnClicked(String localPath, String currentValue) {
        if (StringUtil.isEmptyString(currentValue)) {
            return true;
        } else if (ACTION_PICK_IMAGE_FROM_GALLERY.equals(currentValue)) {
            PreferencesUtil.writeArMaterialOption(NO_MATERIAL);
            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_COSPLAY_IMPORT_MATERIAL, null);
            // Opens an image picker, targeting the gallery's album picker explicitly when a
            // gallery package name is known. The result returns to the activity with request code
            // 1003.
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (null != AppUtil.getGalleryName()) {
                intent.setComponent(new ComponentName(AppUtil.getGalleryName(), COMPONENTNAME_GALLERY3D_PICKER_CLASS));
            }
            try {
                ((Activity) cameraContext).startActivityForResult(intent, 1003);
                AppUtil.openSecurityKeyGuardIfNeed((Activity) cameraContext);
            } catch (ActivityNotFoundException e) {
                Log.debug(TAG, "Only huawei gallery is supported, but it is not installed! " + e.getMessage());
            }
            return false;
        } else if (ACTION_DOWNLOAD_TTPIC.equals(currentValue) && cameraContext instanceof Activity) {
            AppUtil.openSecurityKeyGuardIfNeed((Activity) cameraContext);
            PreferencesUtil.writeArMaterialOption(NO_MATERIAL);
            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_COSPLAY_ENTER_TTPIC, null);
            return false;
        }
        Log.debug(TAG, "checkBeforeOnClicked value: " + currentValue);
        return true;
    }

    /**
     * Persists one selection in full: the global option, the tab index, the per-tab option and the
     * material path. It then clears the AR group mode.
     */
    private void doPreferences(String materialOption, String localPath) {
        PreferencesUtil.writeArMaterialOption(materialOption);
        PreferencesUtil.writeArMaterialOption(TAB_NAME_INDEX, mTabName);
        PreferencesUtil.writeArMaterialOption(mTabName, materialOption);
        PreferencesUtil.writeArMaterialPath(localPath);
        PreferencesUtil.clearArGroupMode();
    }

    private void selectFirstLocalMaterial() {
        String modeName = ArUtil.getArModeGroupName();
        selectFirstLocalMaterial(modeName);
    }

    /**
     * Clears the selection and picks the first local item of the mode's list. If one is found and
     * the broadcast manager exists, it applies and persists it. If the mode has no list, the
     * selection is left untouched. If no item is local, the selection stays cleared.
     */
    private void selectFirstLocalMaterial(String arMode) {
        if (StringUtil.isEmptyString(arMode)) {
            Log.debug(TAG, "modeName is null,return.");
            return;
        }

        String modeName = arMode;
        // cartoon video mode uses the cartoon photo material map
        if ("com.huawei.camera2.mode.ar.ARCartoonVideoMode".equals(modeName)) {
            modeName = "com.huawei.camera2.mode.ar.ARCartoonPhotoMode";
        }
        List<MaterialItem> materialItems = materialMap.get(modeName);
        if (materialItems == null) {
            Log.debug(TAG, "materialItems is null,return.");
            return;
        }

        resetCurrentItem();

        for (MaterialItem item : materialItems) {
            if (item != null && item.isLocal()) {
                currentItem = item;
                break;
            }
        }
        if (arBroadcastManager != null && currentItem != null) {
            currentItemString = currentItem.getValue();
            String currentLocalPath = currentItem.getLocalPath();
            arBroadcastManager.onItemClicked(currentLocalPath, currentItemString);
            Log.debug(TAG, "Entert ar mode first time," +
                    "set the first local material of the first mode.");
            isSetFirstMaterialFlag = true;
            PreferencesUtil.writeArMaterialOption(currentItemString);
            PreferencesUtil.writeArMaterialOption(mTabName, currentItemString);
            PreferencesUtil.writeArMaterialPath(currentLocalPath);
        }
    }

    private void resetCurrentItem() {
        currentItem = null;
        currentItemString = NO_MATERIAL;
    }

    /**
     * Applies only to network modes. If the given item belongs to the mode's list and is not
     * local, it is replaced by the first local item that is not the gallery picker, and that item
     * is persisted. If no such item exists, the selection is left cleared.
     */
    private void selectFirstLocalNetworkModeMaterial(String modeName, MaterialItem materialItem) {
        if (!isSwitchToNetworkMode(modeName)) {
            Log.warn(TAG, "It is not NetworkPluginMode,just return.");
            return;
        }

        if (materialItem == null) {
            if (AppUtil.isInSecurityCamera()) {
                selectFirstLocalMaterial();
            } else {
                Log.warn(TAG, "materialItem is null,just return.");
            }
            return;
        }

        String currentMode = modeName;
        // Maps mode variants to the mode whose list holds their materials. Example: CosplayGIFMode
        // maps to BackgroundPhotoMode when background mode is enabled, and to CosplayPhotoMode
        // otherwise.
        if ("com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode".equals(modeName)) {
            currentMode = "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode";
        } else if (ArUtil.isBackgroundModeEnabled(cameraContext)
                && ("com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode".equals(modeName)
                || "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode".equals(modeName))) {
            currentMode = "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode";
        } else if ("com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode".equals(modeName)
                || "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode".equals(modeName)) {
            currentMode = "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode";
        } else {
            Log.debug(TAG, "Current mode added in material list.");
        }
        List<MaterialItem> materialItems = materialMap.get(currentMode);

        if (materialItems == null || !materialItems.contains(materialItem)) {
            return;
        }

        if (materialItem.isLocal()) {
            return;
        }

        if (mMaterialDownloader != null) {
            Log.debug(TAG, "material downloader is not null, download restore");
        }
        resetCurrentItem();
        for (MaterialItem item : materialItems) {
            boolean isLocal = item != null && item.isLocal()
                    && !item.getValue().equals(ACTION_PICK_IMAGE_FROM_GALLERY);
            if (isLocal) {
                currentItem = item;
                currentItemString = item.getValue();
                PreferencesUtil.writeArMaterialOption(mTabName, currentItemString);
                PreferencesUtil.writeArMaterialOption(currentItemString);
                PreferencesUtil.writeArMaterialPath(currentItem.getLocalPath());
                return;
            }
        }
    }

    /**
     * Resolves the selected value against every tab's list; the last match wins and also sets the
     * tab index. Without a match, currentItem stays null and the index comes from the stored tab
     * index. It then selects the favorites tab when the view's current tab is -1, otherwise the
     * computed tab.
     */
    private void updateCurrentStatus() {
        if (modeNameLists.size() == 0) {
            return;
        }

        if (materialMap == null) {
            return;
        }

        if (isSetFirstMaterialFlag) {
            currentItemString = PreferencesUtil.readArMaterialOption(NO_MATERIAL);
            isSetFirstMaterialFlag = false;
        } else {
            // Uses the same monitor as the synchronized refresh method.
            synchronized (this) {
                currentItemString = PreferencesUtil.readArMaterialOption(mTabName, NO_MATERIAL);
            }
        }

        currentItem = null;
        currentModeIndex = SecurityUtil.parseInt(
            PreferencesUtil.readArMaterialOption(TAB_NAME_INDEX, String.valueOf(0)));

        for (String modeName : modeNameLists) {
            int index = modeNameLists.indexOf(modeName);
            // Tabs are added only by workflow while iterating materialMap keys, so each listed
            // mode has a list here.
            for (MaterialItem item : materialMap.get(modeName)) {
                if (currentItemString.equals(item.getValue())) {
                    currentItem = item;
                    currentModeIndex = index;
                    Log.debug(TAG, "updateCurrentStatus value:" + currentItemString);
                }
            }
        }
        Log.debug(TAG, "updateCurrentStatus curvalue:" + currentItemString);
        if (mTabTitleView != null) {
            if (mTabTitleView.getCurrentTabIndex() == -1) {
                mTabTitleView.handleFavoriteTabClick();
            } else {
                mTabTitleView.handleOneTabClick(currentModeIndex);
            }
            mTabTitleView.updateSelection(currentItem);
        }
    }

    /**
     * Posts the rebuild to the main thread. For cosplay in story mode, the template parser is
     * notified instead of rebuilding the tabs.
     */
    private synchronized void refresh() {
        HandlerThreadUtil.runOnMainThread(true, () -> {
            Log log = Log.begin(TAG, "refreshMaterailData");
            refreshMaterailData();
            log.end();

            Log log2 = Log.begin(TAG, "refreshTabTitleView");
            if (ArUtil.isHwCosplayInStoryMode(cameraContext)) {
                templateParser.resourceChanged();
            } else {
                refreshTabTitleView();
            }
            log2.end();
        });
    }

    /**
     * For every mode, it unlocks remote items whose values are in the downloader's lock collection
     * and sets accessibility descriptions. It then adds the mode's tab through workflow. A null
     * key or list ends the whole pass, not just the current entry.
     */
    private void refreshMaterailData() {
        if (null == materialMap) {
            return;
        }

        Iterator<Map.Entry<String, List<MaterialItem>>> iterator = materialMap.entrySet().iterator();
        if (iterator == null) {
            return;
        }
        Log.debug(TAG, "addMaterialToProcesser, going");

        List<String> materialLockColletion = new ArrayList<>();
        if (mMaterialDownloader != null) {
            materialLockColletion = mMaterialDownloader.getMaterialLockColletion();
        }
        while (iterator.hasNext()) {
            Map.Entry<String, List<MaterialItem>> entry = iterator.next();
            String modeName = entry.getKey() instanceof String ? entry.getKey() : null;
            List<MaterialItem> value = entry.getValue();
            if (modeName == null || value == null) {
                break;
            }
            Log.debug(TAG, "ModeName is " + modeName + ", value size is " + value.size());
            for (int i = 0; i < value.size(); i++) {
                MaterialItem item = value.get(i);
                if (null != materialLockColletion) {
                    if (!item.isLocal() && materialLockColletion.contains(item.getValue())) {
                        item.setLockStatus("unlock");
                    }
                }

                if (item.isLocal()) {
                    if (ACTION_PICK_IMAGE_FROM_GALLERY.equals(item.getValue())) {
                        item.setDesc(AppUtil.getContext().getString(
                                R.string.accessibility_cosplay_pick_from_gallery));
                    } else if (ACTION_DOWNLOAD_TTPIC.equals(item.getValue())) {
                        item.setDesc(AppUtil.getContext().getString(R.string.ic_add_desc));
                    } else {
                        // Descriptions use a 1-based position. Example: the third item, i=2, is
                        // described with index 3.
                        item.setDesc(String.format(Locale.ENGLISH,
                                AppUtil.getContext().getString(R.string.ar_material_item_ccav_index), i + 1));
                    }
                } else {
                    item.setDesc(String.format(Locale.ENGLISH,
                            AppUtil.getContext().getString(R.string.ar_material_item_ccav_no_download_index), i + 1));
                }
            }
            workflow(modeName);
        }
    }

    /**
     * Drops the mode's materials and resets the selection to tab 0 with no material, clearing that
     * tab's stored option first. Every tab list is emptied so the next refresh rebuilds them in
     * rank order through workflow. Returns false, changing nothing, when the key is absent.
     */
    private boolean removeMaterials(String key) {
        if (materialMap.containsKey(key)) {
            PreferencesUtil.writeArMaterialOption(String.valueOf(modeNameLists.indexOf(key)), "");

            currentModeIndex = 0;
            mTabName = String.valueOf(0);
            PreferencesUtil.writeArMaterialOption(TAB_NAME_INDEX, mTabName);

            currentItem = null;
            currentItemString = "";
            PreferencesUtil.writeArMaterialOption(NO_MATERIAL);
            PreferencesUtil.writeArMaterialPath(NO_MATERIAL);
            PreferencesUtil.clearArGroupMode();

            materialMap.remove(key);
            modeNameLists.clear();
            modePluginWrapList.clear();
            displayNameList.clear();
            supportInfoList.clear();

            if (materialTabViewController != null) {
                materialTabViewController.clearMaterialViewList();
            }
            return true;
        }
        return false;
    }

    /**
     * Substring match, so any mode name containing Cosplay or Background counts.
     */
    private boolean isCosplayPluginMode(String modeName) {
        return modeName.contains(COSPLAY) || modeName.contains(BACKGROUND);
    }

    /**
     * Qmoji counts only for AR3DAnimoji names and only while ArUtil reports qmoji mode as enabled.
     */
    private boolean isCuteQmojiMode(String modeName) {
        if (cameraContext == null) {
            return false;
        }
        return modeName.contains(AR3DANIMOJI) && ArUtil.isQmojiModeEnabled(cameraContext);
    }

    private boolean isSwitchToNetworkMode(String modeName) {
        boolean result = isCosplayPluginMode(modeName)
                || isCuteQmojiMode(modeName);
        return result;
    }

    /**
     * When moving from the security camera to normal use, the cosplay photo and 3D animoji
     * materials are reparsed. With integrated support, cosplay materials are also reparsed on
     * every cosplay switch outside the security camera.
     */
    private void refreshMaterialFromSecurityToNormal(String modeName) {
        if (!isSwitchToNetworkMode(modeName)) {
            return;
        }

        boolean isSecurityCamera = AppUtil.isInSecurityCamera();
        if (isSecurityCameraLastTime && !isSecurityCamera) {
            Log.debug(TAG, "Refresh network material from security camera to normal camera");
            materialDataCallback.onMaterialDataChanged("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
            materialDataCallback.onMaterialDataChanged("com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode");
        }

        if (!isSecurityCameraLastTime && IntegratedModeUtil.isSupportedIntegrated() && !isSecurityCamera
            && modeName.contains(COSPLAY)) {
            Log.debug(TAG, "Refresh network material from security camera to normal camera in Integrated");
            materialDataCallback.onMaterialDataChanged("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
        }
        isSecurityCameraLastTime = isSecurityCamera;
    }

    /**
     * The tab already shown counts as invalid, as does any index outside modePluginWrapList or a
     * missing plugin manager.
     */
    private boolean isTableIndexInvalid(int targetTabIndex) {
        if (currentModeIndex == targetTabIndex) {
            Log.debug(TAG, "targetTabIndex is currentModeIndex");
            return true;
        }

        boolean invalid = (mPluginManager == null || modePluginWrapList == null
                || targetTabIndex < 0 || targetTabIndex > modePluginWrapList.size() - 1);
        return invalid;
    }

    /**
     * Used for cosplay in story mode. A value not yet downloading goes to the downloader. A value
     * in the downloading list is first flagged and then handed over, and only once. An already
     * flagged value, or a null listener, gives false.
     */
    final boolean statusNotChangeModeExtend(String value, MaterialItem materialItem,
            DownloadProgressListener downloadListener) {
        boolean isClickable = false;
        if (downloadListener != null) {
            if (!ArUtil.isDownloadingListContains(value)) {
                isClickable = mMaterialDownloader.isMaterialOnItemClicked(materialItem, downloadListener);
            }
            if (ArUtil.isDownloadingListContains(value) && !ArUtil.isMaterialItemDownloading(value)) {
                ArUtil.setMaterialItemDownloading(value, true);
                isClickable = mMaterialDownloader.isMaterialOnItemClicked(materialItem, downloadListener);
            }
        }
        return isClickable;
    }

    /**
     * The arguments only screen out action values. What is applied is currentItem and
     * currentItemString, so callers set those first.
     */
    final void onItemClicked(String localPath, String value) {
        if (!checkBeforeOnClicked(localPath, value)) {
            return;
        }

        if (currentItem != null) {
            arBroadcastManager.onItemClicked(currentItem.getLocalPath(), currentItemString);
        }
    }

    static {
        TAG = "ArEngine";
    }

}
