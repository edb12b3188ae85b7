/*
 * Keeps a camera material picker in step with the loaded mode plugins and turns picks in it into
 * effects or mode switches. The constructor stores the context, and init must run next: it wires
 * the services, builds the tab controller and broadcast manager, and registers the callbacks.
 * Mode-list changes and material-data changes rebuild four index-aligned lists of modes and redraw
 * the tab view. Item clicks either send the material through MivoViaBroadcastManager or switch to
 * the mode that owns it. The selection lives in currentItem and currentItemString, is saved
 * through PreferencesUtil, and is read back after each mode switch.
 */
package com.huawei.camera2.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.huawei.camera.controller.pluginmanager.IPluginManager;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.processer.MivoViaBroadcastManager;
import com.huawei.camera2.processer.LocalMaterialData;
import com.huawei.camera2.processer.MivoViaMaterialData;
import com.huawei.camera2.processer.AbstractAREngine;
import com.huawei.camera2.ui.element.materialview.MivoViaMaterialTabView;
import com.huawei.camera2.ui.element.materialview.MivoViaMaterialTabViewController;
import com.huawei.camera2.ui.element.materialview.BaseMaterialTabView;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered with the plugin manager for available-mode changes and with the mode-switch and
 * material-data services. The mContext it is built with is cast to Activity whenever work is
 * posted to the UI thread, so it must be an Activity.
 */
public class MivoViaEngine extends AbstractAREngine implements IPluginManager.CurrentModeChangedListener {
    private static final String TAG = MivoViaEngine.class.getSimpleName();
    /**
     * Read once when the class loads and keyed by mode name. refreshMaterailData walks its entries
     * and updateCurrentStatus looks up each listed mode in it.
     */
    private static HashMap<String, List<MaterialItem>> sMaterialMap = MivoViaMaterialData.getMaterialItems();
    /**
     * Holds the value of the selected material, with "" meaning none. After init it can be
     * non-empty while currentItem is still null, until updateCurrentStatus matches it to an item.
     */
    private String currentItemString = "";
    private MaterialItem currentItem = null;
    private int currentModeIndex = 0;
    /**
     * These four lists are parallel: refreshMaterailData inserts a mode's name, plugin, display
     * string and support text at the same index, so position i in each describes the same tab. The
     * copy-on-write lists let the UI thread iterate them while a refresh inserts.
     */
    private List<String> modeNameList = new CopyOnWriteArrayList<String>();
    private List<String> displayNameList = new CopyOnWriteArrayList<String>();
    private List<ModePluginWrap> modePluginWrapList = new CopyOnWriteArrayList<ModePluginWrap>();
    private List<String> supportInfoList = new CopyOnWriteArrayList<String>();
    /**
     * Used as the path of the default material that onSwitchModeEnd loads the first time.
     */
    public static final String LOCAL_MATERIAL_PATH = ArUtil.getPresetPluginPath() + "AIMagicSkyMode/material/aimagicsky/";

    private IPluginManager.AvailableModesChangedListener modesChangedListener = new IPluginManager.AvailableModesChangedListener() {
        @Override
        public void onModesChanged() {
            Log.d(TAG, " onModesChanged");
            // Posted to the UI thread because refresh redraws views. It is skipped until the
            // built-in plugins are loaded, because refreshMaterailData stops at the first mode the
            // plugin manager cannot return.
            ActivityUtil.runOnUiThread((Activity) mContext, new Runnable() {
                @Override
                public void run() {
                    if (mPluginManager.isBuiltinPluginsLoaded()) {
                        refresh();
                    } else {
                        Log.d(TAG, "refresh ignored, isBuiltinPluginsLoaded=false");
                    }
                }
            });
        }
    };
    private MaterialDataService.MaterailDataCallback materialDataCallback = new MaterialDataService.MaterailDataCallback() {
        @Override
        public void onMaterialDataChanged(String path) {
            if (path != null) {
                Log.d(TAG, "onMaterialDataChanged path is:" + path);
                // Only paths that belong to the mode-group set are reparsed. refresh then runs on
                // the calling thread, and its synchronized monitor keeps it from overlapping a
                // UI-thread refresh.
                if (MivoViaMaterialData.sMivoViaModeGroup.contains(path)) {
                    MivoViaMaterialData.parseMaterailItems(path);
                    refresh();
                    Log.d(TAG, "onMaterialDataChanged");
                }
            }

        }

        @Override
        public void onNewMessageArrived(String message) {
            if (message != null) {
                Log.d(TAG, "onNewMessageArrived: " + message);

                // Only this exact message reloads imported materials. Other messages are logged
                // and ignored.
                if (message.equals("refreshImportedItems")) {
                    LocalMaterialData.addImportedMaterialToList();
                }
            }
        }
    };
    private ModeSwitchService.ModeSwitchCallback mModeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(String currentMode, String currentModeGroup, String targetMode, String targetModeGroup) {
            Log.d(TAG, "onSwitchModeBegin targetMode is " + targetMode);
            // The status update is posted to the UI thread only when the target group is one of
            // this engine's groups.
            if (isMivoViaMode(targetModeGroup)) {
                ActivityUtil.runOnUiThread((Activity) mContext, new Runnable() {
                    @Override
                    public void run() {
                        updateCurrentStatus();
                    }
                });
            }
        }

        @Override
        public void onSwitchModeEnd() {
            Log.d(TAG, "targetMode is onSwitchModeEnd");
            // Runs once the switch has finished, so getCurrentMode already returns the target
            // mode. Any mode outside this engine's groups returns before preferences or broadcasts
            // are touched.
            ModePluginWrap modePluginWrap = mPluginManager.getCurrentMode();
            if (modePluginWrap == null || !isMivoViaMode(modePluginWrap)) {
                return;
            }
            PreferencesUtil.persistModeGroupState(modePluginWrap.getModePlugin().
                    getConfiguration().getModeConfiguration().modeName, mContext, false);
            if (mMivoViaBroadcastManager != null) {
                // The stored default value acts as a once-only flag. While the preference does not
                // yet equal the fixed value, the default material is broadcast from
                // LOCAL_MATERIAL_PATH, becomes current, and is written back. Later switches then
                // take the else branch.
                String materialName = PreferencesUtil.readString("persist_forever",
                        "AIMgaicSky_material_default","");
                Log.i(TAG, "materialName = " + materialName);
                if (!"001_wuyun".equals(materialName)) {
                    Log.i(TAG, "the first time need to load the default material");
                    mMivoViaBroadcastManager.onItemClicked(LOCAL_MATERIAL_PATH, "001_wuyun");
                    currentItemString = "001_wuyun";
                    PreferencesUtil.writeString("persist_forever",
                            "AIMgaicSky_material_default","001_wuyun");
                } else {
                    // On later switches the current item is sent again through onItemClicked,
                    // which repeats the download-suffix check. Without an item, a reset is
                    // broadcast with whatever value string is still held.
                    if (!"".equals(currentItemString) && currentItem != null) {
                        onItemClicked(currentItem.getLocalPath(), currentItemString);
                    } else {
                        mMivoViaBroadcastManager.onItemReset("", currentItemString);
                    }
                }
            }
            ActivityUtil.runOnUiThread((Activity) mContext, new Runnable() {
                @Override
                public void run() {
                    updateCurrentStatus();
                }
            });
        }
    };
    private MivoViaBroadcastManager mMivoViaBroadcastManager;
    private MivoViaMaterialTabViewController materialTabViewController;
    private MivoViaMaterialTabView mTabTitleView;

    private IPluginManager mPluginManager;
    private UserActionService.ActionCallback mUserActionCallback;
    private PlatformService mPlatformService;
    private Context mContext;
    private MaterialDataService mMaterialDataService;
    private BaseMaterialTabView.OnFavoriteTabClickListener mOnFavoriteTabClickListener = new BaseMaterialTabView.
            OnFavoriteTabClickListener() {
        @Override
        public List<MaterialItem> onFavoriteTabClicked() {
            getFavoriteList();
            return favoriteList;
        }
    };
    /**
     * Given to the tab controller on each refreshTabTitleView. Each handler acts only while the
     * current mode belongs to this engine's groups.
     */
    OnArUserInteractionListener listener = new OnArUserInteractionListener() {
        @Override
        public boolean onItemClicked(String value, DownloadProgressListener itemDownloadProgressListener) {
            boolean result = false;
            ModePluginWrap currentMode = mPluginManager.getCurrentMode();
            if (currentMode != null) {
                if (!isMivoViaMode(currentMode)) {
                    Log.d(TAG, "item Clicked, but not in IAIVideoMaterialMode");
                } else {
                    MaterialItem materialItem = MivoViaMaterialData.getMaterialItemByValue(value);

                    if (materialItem == null) {
                        Log.d(TAG, "item Clicked, but material item is null");
                    } else {
                        String path = materialItem.getLocalPath();
                        // Same mode: picking the value that is already selected clears it, and
                        // picking any other value selects it.
                        if (!needChangeMode(currentMode, materialItem)) {
                            if (value.equals(currentItemString)) {
                                currentItem = null;
                                currentItemString = "";
                                PreferencesUtil.writeMivoViaMaterialOption(currentItemString);
                                PreferencesUtil.writeMivoViaMaterialPath(path);
                                mMivoViaBroadcastManager.onItemReset("", "");
                                // The cancel report reuses the select action with ",type=cancel"
                                // appended to the value.
                                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_MIVOVIA_SELECT_EFFECT, value + ",type=cancel");
                            } else {
                                currentItem = materialItem;
                                currentItemString = value;
                                PreferencesUtil.writeMivoViaMaterialOption(currentItemString);
                                PreferencesUtil.writeMivoViaMaterialPath(path);
                                // The outer-class qualifier is needed because the two-argument
                                // onItemClicked is an outer method. A plain call would bind only
                                // to this listener's own onItemClicked overload.
                                MivoViaEngine.this.onItemClicked(path, currentItemString);
                                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_MIVOVIA_SELECT_EFFECT, value);
                            }
                        } else {
                            // Different mode: the photo mode name must be non-empty and already
                            // listed. The tab index is taken from that photo name before a video
                            // mode swaps in its own target.
                            String currentModeName = mPluginManager.getCurrentMode().getModeConfiguration().modeName;
                            String targetModeName = materialItem.getPhotoModeName();
                            if (!"".equals(targetModeName) && modeNameList.contains(targetModeName)) {
                                int index = modeNameList.indexOf(targetModeName);
                                if (currentModeName.contains("Video")) {
                                    targetModeName = materialItem.getVideoModeName();
                                }
                                ModePluginWrap targetMode = mPluginManager.getModePlugin(targetModeName);
                                Log.d(TAG, "currentMode is " + currentModeName + " targetMode is " + targetModeName);
                                if (targetMode != null) {
                                    // Selection and tab index are set before setCurrentMode, so
                                    // onSwitchModeEnd can reapply currentItem once the new mode is
                                    // active.
                                    currentModeIndex = index;
                                    currentItem = materialItem;
                                    currentItemString = value;
                                    PreferencesUtil.writeMivoViaMaterialOption(currentItemString);
                                    PreferencesUtil.writeMivoViaMaterialPath(path);
                                    PreferencesUtil.clearARGroupMode();
                                    mPluginManager.setCurrentMode(targetMode);
                                }
                            }
                        }
                        Log.d(TAG, "onItemClicked " + value);
                        // Returns true whenever the item was found, even if the target mode was
                        // not available and nothing changed.
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public boolean onItemLongClicked(MaterialItem materialItem) {
            boolean result = false;
            ModePluginWrap currentMode = mPluginManager.getCurrentMode();
            if (currentMode != null) {
                if (!isMivoViaMode(currentMode)) {
                    Log.d(TAG, "item Clicked, but not in IAIVideoMaterialMode");
                } else {
                    String value = materialItem.getValue();
                    String path = materialItem.getLocalPath();

                    if (needChangeMode(currentMode, materialItem)) {
                        String currentModeName = mPluginManager.getCurrentMode().getModeConfiguration().modeName;
                        String targetModeName = materialItem.getPhotoModeName();
                        if (currentModeName.contains("Video")) {
                            targetModeName = materialItem.getVideoModeName();
                        }
                        ModePluginWrap targetMode = mPluginManager.getModePlugin(targetModeName);
                        Log.d(TAG, "currentMode is " + currentModeName + " targetMode is " + targetModeName);
                        if (targetMode != null) {
                            int index = modeNameList.indexOf(targetModeName);
                            currentModeIndex = index;
                            currentItem = materialItem;
                            currentItemString = value;
                            PreferencesUtil.writeMivoViaMaterialOption(currentItemString);
                            PreferencesUtil.writeMivoViaMaterialPath(path);
                            PreferencesUtil.clearARGroupMode();
                            mPluginManager.setCurrentMode(targetMode);
                            result = true;
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public boolean onItemDeleted(String value) {
            MaterialItem materialItem = MivoViaMaterialData.getMaterialItemByValue(value);
            boolean result;
            if (materialItem == null) {
                result = false;
            } else {
                if (materialItem == currentItem) {
                    currentItem = null;
                    currentItemString = "";
                }
                PreferencesUtil.writeMivoViaMaterialOption(currentItemString);
                PreferencesUtil.writeMivoViaMaterialPath(materialItem.getLocalPath());
                mMivoViaBroadcastManager.onItemDeleted(materialItem.getLocalPath(), value);
                result = true;
            }

            return result;
        }

        @Override
        public boolean onReset() {
            if (mUserActionCallback != null) {
                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_COSPLAY_CLEAR_EFFECT, currentItemString);
            }
            currentItem = null;
            currentItemString = "";
            PreferencesUtil.writeMivoViaMaterialOption(currentItemString);
            mMivoViaBroadcastManager.onItemReset("", "");
            Log.d(TAG, "no material");
            return true;
        }
    };
    private List<MaterialItem> favoriteList = new ArrayList<MaterialItem>();

    public MivoViaEngine(Context context) {
        mContext = context;
    }

    /**
     * Compares the current mode name with the item's photo mode name, or with its video mode name
     * in a video mode. In a GIF mode, Cosplay and Background targets map to the cosplay GIF mode
     * and animoji targets to the animoji GIF mode. For example, "…CosplayGIFMode" with an item
     * whose photo name contains "Cosplay" gives false, so no switch happens.
     */
    private boolean needChangeMode(ModePluginWrap currentMode, MaterialItem materialItem) {
        String currentModeName = currentMode.getModeConfiguration().modeName;
        String targetModeName = materialItem.getPhotoModeName();
        if (currentModeName.contains("Video")) {
            targetModeName = materialItem.getVideoModeName();
        }
        if (currentModeName.contains("GIF")) {
            if (targetModeName.contains("Cosplay") || targetModeName.contains("Background")) {
                targetModeName = "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode";
            } else if (targetModeName.contains("animoji")) {
                targetModeName = "com.huawei.camera2.mode.animoji.AnimojiGIFMode";
            }
        }

        return !currentModeName.equals(targetModeName);
    }

    /**
     * Must run before any other call. The fields set here are read by setSwitcher, and the
     * broadcast manager must exist before the mode-switch callback is registered and can use it.
     */
    public void init(IPluginManager pluginManager, Bus bus,
                     PlatformService platformService) {
        Log.begin(TAG, "init");
        mPluginManager = pluginManager;
        mPlatformService = platformService;
        mUserActionCallback = (UserActionService.ActionCallback) platformService.getService(UserActionService.class);
        // Only the saved value string is restored here. currentItem stays null until
        // updateCurrentStatus finds the matching item.
        currentItemString = PreferencesUtil.readMivoViaMaterialOption("");

        int iconID = 0;
        int activeIconID = 0;
        iconID = 2130838510;
        activeIconID = 2130838511;
        materialTabViewController = new MivoViaMaterialTabViewController(iconID, activeIconID, mContext, bus, platformService);
        mTabTitleView = materialTabViewController.getTitleTabViews();

        mMaterialDataService = platformService.getService(MaterialDataService.class);
        // Without the service, material-data changes never reach this engine, and the tab view is
        // rebuilt only on mode-list changes.
        if (mMaterialDataService != null) {
            mMaterialDataService.addMaterialDataCallback(materialDataCallback);
        }

        mMivoViaBroadcastManager = new MivoViaBroadcastManager(mContext);
        setSwitcher();
        Log.end(TAG, "init");
    }

    /**
     * Shares the instance monitor with refreshTabTitleView, so the data and the view are updated
     * as one step.
     */
    private synchronized void refresh() {
        Log.d(TAG, "refresh");
        refreshMaterailData();
        refreshTabTitleView();
    }

    private void setSwitcher() {
        mPluginManager.addAvailableModesChangedListener(modesChangedListener);
        ModeSwitchService modeSwitchService = mPlatformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(mModeSwitchCallback);
        } else {
            Log.w(TAG, "mModeSwitchService is null!");
        }
    }

    /**
     * Adds each mode from sMaterialMap that is not yet listed at its rank position in all four
     * lists and in the controller. Modes already listed are skipped, so repeated calls add nothing
     * twice.
     */
    private void refreshMaterailData() {
        Log.begin(TAG, "addMaterialToProcesser");
        if (sMaterialMap != null) {
            Iterator<HashMap.Entry<String, List<MaterialItem>>> iterator = sMaterialMap.entrySet().iterator();
            if (iterator != null) {
                Log.d(TAG, "addMaterialToProcesser, going");
                while (iterator.hasNext()) {
                    HashMap.Entry<String, List<MaterialItem>> entry = iterator.next();
                    String modeName = entry.getKey();
                    List<MaterialItem> val = entry.getValue();
                    Log.d(TAG, "ModeName is " + modeName + ", value is " + val);
                    // A null entry or an unavailable mode returns from the whole method, not just
                    // from this entry.
                    if (modeName == null || val == null) {
                        return;
                    }
                    ModePluginWrap modePluginWrap = mPluginManager.getModePlugin(modeName);
                    if (modePluginWrap == null) {
                        Log.d(TAG, "mode " + modeName + " is not available, just return");
                        return;
                    }

                    int index = getModeIndex(modeName);
                    Log.d(TAG, "contains " + modeNameList.contains(modeName) + " is null "
                            + (materialTabViewController != null));
                    // Nothing is inserted while the controller is null, which holds only before
                    // init.
                    if (!modeNameList.contains(modeName)
                            && materialTabViewController != null) {
                        Log.d(TAG, "add " + modePluginWrap.getSymbolicName());
                        modeNameList.add(index, modeName);
                        modePluginWrapList.add(index, modePluginWrap);
                        // Every mode receives the same display string.
                        String displayName = mContext.getString(2131427562);
                        displayNameList.add(index, displayName);
                        boolean showFavoriteTab = MivoViaMaterialData.isFavoriteEnable();
                        materialTabViewController.addToMaterialViewList(index, modeName, showFavoriteTab);
                        String supportInfoNameId = MivoViaMaterialData.sModeSdkMap.get(modeName);
                        // A mode with no SDK entry still gets an empty string at its index, so
                        // supportInfoList stays aligned with the other lists.
                        if (!StringUtil.isEmptyString(supportInfoNameId)) {
                            int supportInfoId = ResourceUtil.getStringId(mContext, supportInfoNameId);
                            String supportInfo = mContext.getString(supportInfoId);
                            supportInfoList.add(index, supportInfo);
                        } else {
                            supportInfoList.add(index, "");
                        }
                    } else {
                        Log.d(TAG, "mode " + modeName + " already in list, no need to add title or view");
                    }
                }
                Log.end(TAG, "addMaterialToProcesser");
            }
        }
    }

    /**
     * Returns the insertion position that keeps modeNameList sorted by ascending sMivoViaModeRank:
     * the first slot whose mode has a rank not lower than this one. With ranks {A:1, C:3} and
     * modeName of rank 2, the result is 1. An empty list or a null name gives 0.
     */
    private int getModeIndex(String modeName) {
        int index = 0;
        // The rank table is refreshed before the comparison loop reads it.
        MivoViaMaterialData.refreshMivoViaModeIndex();
        if (!(modeName == null || modeNameList.size() == 0)) {
            Log.begin(TAG, "getModeIndex for mode " + modeName);
            // The rank lookups are unboxed for the comparison, so every mode in the list and the
            // one being added must have an entry in sMivoViaModeRank.
            while (index < modeNameList.size()
                    && MivoViaMaterialData.sMivoViaModeRank.get(modeName) 
                    > MivoViaMaterialData.sMivoViaModeRank.
                    get(modeNameList.get(index))) {
                index++;
            }
            Log.end(TAG, "getAddListType index= " + index + ", mode = " + modeName);
        }

        return index;
    }

    /**
     * The listener and the favorite-tab callback are set again on every redraw. favoriteList is
     * passed as it stands and can be null.
     */
    private synchronized MivoViaMaterialTabView refreshTabTitleView() {
        Log.begin(TAG, "refreshTabTitleView");
        getFavoriteList();
        materialTabViewController.setOnUserInteractionListener(listener);
        materialTabViewController.refreshView(favoriteList, modeNameList, currentItem, displayNameList, supportInfoList);
        mTabTitleView.setOnFavoriteTabClicklistener(mOnFavoriteTabClickListener);
        Log.end(TAG, "refreshTabTitleView");
        return mTabTitleView;
    }

    @Override
    public void onCurrentModeChanged(ModePluginWrap currentMode) {
        return;
    }

    /**
     * Returns false for null; otherwise it checks the group name in the plugin's mode
     * configuration.
     */
    public static boolean isMivoViaMode(ModePluginWrap modePluginWrap) {
        return modePluginWrap == null ? false : isMivoViaMode(modePluginWrap.getModePlugin()
                .getConfiguration().getModeConfiguration().modeGroupName);
    }

    public static boolean isMivoViaMode(String modeGroupName) {
        return MivoViaMaterialData.sMivoViaModeGroup.contains(modeGroupName);
    }

    /**
     * Rebuilds the selection from the saved option, and does nothing until some mode is listed.
     * The last match across all modes wins. With no match, currentItem is null and the first tab
     * (index 0) is shown.
     */
    private void updateCurrentStatus() {
        if (modeNameList.size() == 0) {
            return;
        }
        currentItemString = PreferencesUtil.readMivoViaMaterialOption("");
        currentItem = null;
        currentModeIndex = 0;
        for (String modeName : modeNameList) {
            // Mode names are unique because refreshMaterailData adds only unlisted names, so
            // indexOf gives this mode's position.
            int index = modeNameList.indexOf(modeName);
            for (MaterialItem materialItem : sMaterialMap.get(modeName)) {
                if (currentItemString.equals(materialItem.getValue())) {
                    currentItem = materialItem;
                    currentModeIndex = index;
                }
            }
        }
        if (mTabTitleView != null) {
            mTabTitleView.handleOneTabClick(currentModeIndex);
            mTabTitleView.updateSelection(currentItem);
        }
    }

    /**
     * Relies on init having created the controller.
     */
    public View getScrollBarToggle() {
        return materialTabViewController.getScrollBarToggle();
    }

    public View getTabView() {
        return materialTabViewController.getTitleTabViews();
    }
    
    /**
     * When favorites are disabled, favoriteList becomes null. Otherwise the list is left
     * unchanged.
     */
    private void getFavoriteList() {
        Log.begin(TAG, "getFafvoriteList");
        if (!MivoViaMaterialData.isFavoriteEnable()) {
            favoriteList = null;
            return;
        }
        Log.end(TAG, "getFafvoriteList");
    }

    /**
     * Broadcasts currentItem's path and currentItemString rather than its arguments, so callers
     * set those fields first, and currentItem must not be null.
     */
    public void onItemClicked(String path, String value) {
        if (checkBeforeOnClicked(path, value)) {
            mMivoViaBroadcastManager.onItemClicked(currentItem.getLocalPath(), currentItemString);
        }
    }

    public boolean checkBeforeOnClicked(String path, String value) {
        boolean result = true;
        // A value with this suffix is not applied: the saved option is cleared, the download page
        // opens behind the keyguard check, and false stops the broadcast.
        if (value.endsWith("bytedancedownload")) {
            AppUtil.openSecurityKeyGuardIfNeed((Activity) mContext);
            PreferencesUtil.writeMivoViaMaterialOption("");
            AppUtil.showByteDanceDownloadPage(mContext);
            result = false;
        }
        return result;
    }
}
