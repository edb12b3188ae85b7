/*
 * Connects an AR add-on to the camera's local material lists, UI feature values and local
 * broadcasts. The constructor registers a shared import listener and, for the COSPLAY or QMOJI_3D
 * material type, turns the add-on's materials into MaterialItems and merges them into the local
 * lists for a photo/video mode pair. active stores the mode name, subscribes to black-screen
 * callbacks and broadcasts, and pushes the music, beauty and head-tracking feature values into the
 * add-on. Each material switch from an "onItemClicked" or "onReset" broadcast reports how long the
 * previous material was used. deactive undoes what active registered, and release removes the
 * shared listener.
 */
package com.huawei.camera2.plugin.external.adapter;

import common.helper.log.util.LogHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.camera.R;
import com.huawei.camera.pluginsdk.EpMode;
import com.huawei.camera.pluginsdk.addon.ar.ArAddon;
import com.huawei.camera.pluginsdk.addon.ar.ArData;
import com.huawei.camera.pluginsdk.addon.ar.ArMaterialData;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import com.huawei.camera2.processer.ArValuePersister;
import com.huawei.camera2.processer.LocalMaterialData;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.processer.SaveImportedMaterialListener;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.util.IntegratedModeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Connects an AR add-on to the camera's material list, feature values and broadcasts.
 */
public class ArAddonAdapter {
    private static final String TAG = "ArAddonAdapter";
    private static final String BG_VIDE_MODE_PATH = "CosplayMode/material/background/";
    private static final String QMOJI_PHOTO_MODE_PATH = "AR3DAnimojiMode/material/";
    private static final String COSPLAY_PHOTO_MODE_DISABLE_PATH = "CosplayMode/materialDisabled/cosplay/";
    private static final String QMOJI_PHOTO_MODE_DISABLE_PATH = "AR3DAnimojiMode/materialDisabled/";
    private static final String COSPLAY_PHOTO_MODE_PATH = "CosplayMode/material/cosplay/";
    private static final String BG_VIDE_MODE_DISABLE_PATH = "CosplayMode/materialDisabled/background/";
    private static final int MILLISECOND_UNIT = 1000;
    /**
     * Built once when the class loads; each mode-specific folder is appended to all three bases,
     * which gives three candidate directories per material kind.
     */
    private static final String[] MATERIAL_BASE_PATHS =
            {ArUtil.getPresetMaterialPath(), AppUtil.getVersionPluginPath(), AppUtil.getRegionVersionPluginPath()};
    /**
     * Static, so every adapter shares one listener: each constructor re-initialises it with its
     * own environment and adds it again, and release tears it down for all adapters.
     */
    private static final SaveImportedMaterialListener SAVE_IMPORTED_MATERIAL_LISTENER =
            new SaveImportedMaterialListener();

    @NonNull
    private final ArAddon mArAddon;
    /**
     * Value of the selected material, "" when none is selected; onItemClicked compares against it
     * to decide whether a usage report is due.
     */
    private String mCurrentMaterialName = "";
    private String mCurrentModeName = "";
    /**
     * Set by setMusicVisibility to "on" when the music control is shown and "off" when hidden, and
     * stays "" until that method first runs.
     */
    private String mCurrentMusicMute = "";
    private BlackScreenService mBlackScreenService;
    private BlackScreenService.BlackScreenStateCallback mBlackScreenStateCallback =
            new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            LogHelper.logAppended(LogHelper.newBuilder("onEnter BlackScreenState, current mode is "),
                    ArAddonAdapter.this.mCurrentModeName, ArAddonAdapter.TAG);
            // Only add-ons that are also an EpMode can be deactivated here; other add-ons are left
            // running while the screen is black.
            if (ArAddonAdapter.this.mArAddon instanceof EpMode) {
                ((EpMode) ArAddonAdapter.this.mArAddon).deactive(null);
            }
        }

        @Override
        public void onExit() {
            LogHelper.logAppended(LogHelper.newBuilder("onExit BlackScreenState, current mode is "),
                    ArAddonAdapter.this.mCurrentModeName, ArAddonAdapter.TAG);
            // The mode name starts as "" and is only set by active, so this check matters only if
            // active received null; restoreMusicMuteStatus then acts only for cosplay and
            // background modes.
            if (ArAddonAdapter.this.mCurrentModeName != null) {
                ArAddonAdapter.this.restoreMusicMuteStatus(ArAddonAdapter.this.mCurrentModeName);
            }
        }
    };
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SafeIntent safeIntent = new SafeIntent(intent);
            ArAddonAdapter.this.onArEngineIntent(safeIntent);
        }
    };
    private final FunctionEnvironment mFunctionEnv;
    private boolean mIsMusicMute = false;
    /**
     * Usage timing: a start time of 0 means nothing is being timed, and
     * reportUserActionMaterialUsedTime reports only when the start time is above 0.
     */
    private long mMaterialUsedEndTime = Long.MAX_VALUE;
    private long mMaterialUsedStartTime = 0;
    /**
     * Updated from the ANIMOJI_TRACKING_HEAD feature and resent with every material click in the
     * three AR3DAnimoji modes.
     */
    private boolean needShowPreviewBackground = true;
    private UserActionService.ActionCallback mUserActionCallback;

    String getCurrentMaterialName() {
        return this.mCurrentMaterialName;
    }

    String getCurrentModeName() {
        return this.mCurrentModeName;
    }

    String getCurrentMusicMute() {
        return this.mCurrentMusicMute;
    }

    ArAddonAdapter(@NonNull ArAddon arAddon, @NonNull FunctionEnvironment functionEnv) {
        this.mArAddon = arAddon;
        this.mFunctionEnv = functionEnv;
        // May be null; active and deactive check it before adding or removing the callback.
        this.mBlackScreenService = functionEnv.getPlatformService().getService(BlackScreenService.class);
        Object serviceObj = functionEnv.getPlatformService().getService(UserActionService.class);
        // The service is kept only if it also implements ActionCallback; otherwise the callback
        // stays null and no usage reports are sent.
        if (serviceObj instanceof UserActionService.ActionCallback) {
            this.mUserActionCallback = (UserActionService.ActionCallback) serviceObj;
        }
        SAVE_IMPORTED_MATERIAL_LISTENER.init(functionEnv.getPlatformService(), functionEnv.getContext(), new ArValuePersister(), this.mUserActionCallback, functionEnv.getPlatformService().getService(TipsPlatformService.class));
        functionEnv.getPlatformService().getService(ActivityLifeCycleService.class).addActivityResultCallback(SAVE_IMPORTED_MATERIAL_LISTENER);
        ArData materialType = arAddon.getMaterialType();
        // The two type checks are independent; a material type other than COSPLAY or QMOJI_3D
        // builds no material lists at all.
        if (materialType.get(ArMaterialData.AR_MATERIAL_TYPE) == ArMaterialData.MaterialType.COSPLAY) {
            List<MaterialItem> pluginMaterials = initPluginMaterials(materialType, ArMaterialData.MaterialType.COSPLAY, "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
            LogHelper.logWithList(pluginMaterials, LogHelper.newBuilder("cosplayPluginMaterials "), TAG);
            // Only the cosplay pair receives the add-on's own materials; the background pair gets
            // just the folder-based local list.
            initLocalMaterialList("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode", COSPLAY_PHOTO_MODE_PATH, COSPLAY_PHOTO_MODE_DISABLE_PATH, pluginMaterials);
            initLocalMaterialList("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode", "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode", BG_VIDE_MODE_PATH, BG_VIDE_MODE_DISABLE_PATH);
            LogHelper.logWithList(pluginMaterials, LogHelper.newBuilder("cosplaylocalPluginMaterials "), TAG);
        }
        if (materialType.get(ArMaterialData.AR_MATERIAL_TYPE) == ArMaterialData.MaterialType.QMOJI_3D) {
            List<MaterialItem> pluginMaterials2 = initPluginMaterials(materialType, ArMaterialData.MaterialType.QMOJI_3D, "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode", "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode");
            LogHelper.logWithList(pluginMaterials2, LogHelper.newBuilder("qmojiPluginMaterials "), TAG);
            initLocalMaterialList("com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode", "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode", QMOJI_PHOTO_MODE_PATH, QMOJI_PHOTO_MODE_DISABLE_PATH, pluginMaterials2);
            LogHelper.logWithList(pluginMaterials2, LogHelper.newBuilder("qmojilocalPluginMaterials "), TAG);
        }
    }

    /**
     * Keeps entries of AR_MATERIAL_ITEMS whose type matches, casting each one to Material, so a
     * foreign element type would throw ClassCastException. The index in the description is i + 1
     * over the full list, not over the matches, so in [QMOJI_3D, COSPLAY] the COSPLAY item is
     * numbered 2. A null item list or type gives an empty list.
     */
    private List<MaterialItem> initPluginMaterials(ArData arData, ArMaterialData.MaterialType materialType, String photoModeName, String videoModeName) {
        ArrayList<MaterialItem> arrayList = new ArrayList<>();
        List<?> materialList = arData.get(ArMaterialData.AR_MATERIAL_ITEMS);
        if (materialList != null && materialType != null) {
            int i = 0;
            while (i < materialList.size()) {
                ArMaterialData.Material material = (ArMaterialData.Material) materialList.get(i);
                if (material != null && material.getMaterialType() == materialType) {
                    MaterialItem materialItem = new MaterialItem();
                    materialItem.setIconId(material.getIcon()).setValue(material.getValue()).setDesc(AppUtil.getContext().getString(R.string.ar_material_item_ccav)).setDesc(String.format(Locale.ENGLISH, AppUtil.getContext().getString(R.string.ar_material_item_ccav_index), new Object[]{Integer.valueOf(i + 1)})).setMusic(material.isHasMusic()).setDeletable(LocalMaterialData.isDeletable(photoModeName)).setLocal(true).setPhotoModeName(photoModeName).setVideoModeName(videoModeName).setLocalPath(material.getPath());
                    arrayList.add(materialItem);
                }
                i++;
            }
            Log.debug(TAG, "initPluginMaterials " + materialType + "," + arrayList.size());
        }
        return arrayList;
    }

    /**
     * Sets AR_MUSIC to the no-conflict value, then registers three feature callbacks that forward
     * values into the add-on. Music is muted only for "off". A null music value keeps the previous
     * flag but still pushes it. A beauty value such as "3.7" is truncated to 3; an unparsable
     * value logs and sends 0; null sends nothing. Head tracking is true only for "on".
     */
    private void functionEnvironmentInit() {
        this.mFunctionEnv.getUiService().setConflictParam(FeatureId.AR_MUSIC, LogHelper.noConflictValue(), FeatureId.EXTERNAL_CONFLICT);
        this.mFunctionEnv.getUiService().getFeatureValue(FeatureId.AR_MUSIC, (value, extend) -> {
            if (value != null) {
                this.mIsMusicMute = "off".equals(value);
            }
            LogHelper.logWithFlag(LogHelper.newBuilder("setMaterialMute "), this.mIsMusicMute, TAG);
            this.mArAddon.setMaterialParam(new ArData().put(ArMaterialData.AR_MUTE_MUSIC, this.mIsMusicMute));
        });
        this.mFunctionEnv.getUiService().getFeatureValue(FeatureId.BEAUTY_LEVEL, (value, extend) -> {
            int beautyLevel = 0;
            if (value != null) {
                try {
                    beautyLevel = Float.valueOf(value).intValue();
                } catch (NumberFormatException e) {
                    Log.error(TAG, "beauty level change error");
                }
                LogHelper.logWithInt("beauty level change to ", beautyLevel, TAG);
                this.mArAddon.setMaterialParam(new ArData().put(ArMaterialData.AR_MATERIAL_BEAUTY_LEVEL, beautyLevel));
            }
        });
        this.mFunctionEnv.getUiService().getFeatureValue(FeatureId.ANIMOJI_TRACKING_HEAD, (value, extend) -> {
            if (value != null) {
                this.needShowPreviewBackground = "on".equals(value);
                this.mArAddon.setMaterialParam(new ArData().put(ArMaterialData.AR_REAL_BACKGROUND, this.needShowPreviewBackground));
            }
        });
    }

    /**
     * Reapplies the stored user choice after setMusicMute forced a mute; modes outside the cosplay
     * and background groups are left untouched.
     */
    void restoreMusicMuteStatus(String modeName) {
        if (isCosplayMode(modeName)) {
            LogHelper.logWithFlag(LogHelper.newBuilder("restore music mute "), this.mIsMusicMute, TAG);
            this.mArAddon.setMaterialParam(new ArData().put(ArMaterialData.AR_MUTE_MUSIC, this.mIsMusicMute));
        }
    }

    /**
     * The cosplay set also includes the GIF mode, which is absent from the material lists and mode
     * groups.
     */
    private boolean isCosplayMode(String modeName) {
        return isCosplay(modeName) || isBackground(modeName);
    }

    private boolean isCosplay(String modeName) {
        return "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode".equals(modeName) || "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode".equals(modeName) || "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(modeName);
    }

    private boolean isBackground(String modeName) {
        return "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode".equals(modeName) || "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode".equals(modeName);
    }

    /**
     * Forces mute in the add-on without changing mIsMusicMute, so restoreMusicMuteStatus can later
     * put back the user's setting.
     */
    void setMusicMute(String modeName) {
        if (isCosplayMode(modeName)) {
            Log.debug(TAG, "music mute");
            this.mArAddon.setMaterialParam(new ArData().put(ArMaterialData.AR_MUTE_MUSIC, true));
        }
    }

    /**
     * Each call registers the receiver and callback again, so it must be paired with deactive.
     * Seven actions are subscribed, but onArEngineIntent acts only on "onItemClicked" and
     * "onReset" and logs the rest as unsupported.
     */
    public void active(String name) {
        this.mCurrentModeName = name;
        if (this.mBlackScreenService != null) {
            this.mBlackScreenService.addCallback(this.mBlackScreenStateCallback);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onItemClicked");
        intentFilter.addAction("onReset");
        intentFilter.addAction("isTabVisibilityChanged");
        intentFilter.addAction("onItemDownloadReady");
        intentFilter.addAction("onItemUpdateRemind");
        intentFilter.addAction("onItemUpdateRemindTabName");
        intentFilter.addAction("onItemUpdateRemindShown");
        LocalBroadcastManager.getInstance(this.mFunctionEnv.getContext()).registerReceiver(this.mBroadcastReceiver, intentFilter);
        Log.debug(TAG, "registerReceiver mBroadcastReceiver");
        functionEnvironmentInit();
    }

    public void deactive() {
        Log.debug(TAG, "deactive begin");
        // The report restarts timing at now, and the next line then zeroes it, so the first switch
        // after reactivation sends no report and inactive time is never counted.
        reportUserActionMaterialUsedTime(this.mCurrentMaterialName);
        this.mMaterialUsedStartTime = 0;
        if (this.mBlackScreenService != null) {
            this.mBlackScreenService.removeCallback(this.mBlackScreenStateCallback);
        }
        LocalBroadcastManager.getInstance(this.mFunctionEnv.getContext()).unregisterReceiver(this.mBroadcastReceiver);
        Log.debug(TAG, "unregisterReceiver mBroadcastReceiver");
    }

    public void release() {
        this.mFunctionEnv.getPlatformService().getService(ActivityLifeCycleService.class).removeActivityResultCallback(SAVE_IMPORTED_MATERIAL_LISTENER);
        SAVE_IMPORTED_MATERIAL_LISTENER.release();
    }

    /**
     * Null or empty names, and names outside the four AR modes, give null. Cosplay photo/video
     * prefer the integrated group name when that is supported, and the two AR3DAnimoji modes
     * always use the AR group name.
     */
    public String getModeGroupName(String curModeName) {
        int modeIndex = -1;
        if (StringUtil.isEmptyString(curModeName)) {
            return null;
        }
        switch (curModeName) {
            case "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode":
                modeIndex = 0;
                break;
            case "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode":
                modeIndex = 3;
                break;
            case "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode":
                modeIndex = 2;
                break;
            case "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode":
                modeIndex = 1;
                break;
            default:
                break;
        }
        switch (modeIndex) {
            case 0:
            case 1:
                if (IntegratedModeUtil.isSupportedIntegrated()) {
                    return IntegratedModeUtil.getModeGroupName();
                }
                return ArUtil.getArModeGroupName();
            case 2:
            case 3:
                return ArUtil.getArModeGroupName();
            default:
                return null;
        }
    }

    private void initLocalMaterialList(String photoModeName, String videoModeName, String srcPath, String disablePath) {
        initLocalMaterialList(photoModeName, videoModeName, srcPath, disablePath, null);
    }

    /**
     * The source list gets the three bases plus the folder, then the country plugin path when one
     * exists, giving three or four entries. The disabled list gets the three bases plus the
     * folder, then the customer disable path as it stands, without the folder. After the lists are
     * set and any plugin items added, MaterialDataService is told only if it implements the
     * callback.
     */
    private void initLocalMaterialList(String photoModeName, String videoModeName, String srcPath, String disablePath, List<MaterialItem> pluginMaterials) {
        ArrayList<String> srcMaterialList = new ArrayList<>(10);
        ArrayList<String> disabledMaterialList = new ArrayList<>(10);
        for (String path : MATERIAL_BASE_PATHS) {
            srcMaterialList.add(path + srcPath);
            disabledMaterialList.add(path + disablePath);
        }
        if (AppUtil.getCountryPluginPath(this.mFunctionEnv.getContext()) != null) {
            srcMaterialList.add(AppUtil.getCountryPluginPath(this.mFunctionEnv.getContext()) + srcPath);
        }
        disabledMaterialList.add(AppUtil.getCustDisablePluginPath());
        LocalMaterialData.initLocalMaterialList(srcMaterialList, disabledMaterialList, photoModeName, videoModeName);
        if (pluginMaterials != null) {
            LocalMaterialData.addPluginMaterialList(pluginMaterials, photoModeName);
        }
        MaterialDataService materialDataService = this.mFunctionEnv.getPlatformService().getService(MaterialDataService.class);
        if (materialDataService instanceof MaterialDataService.MaterailDataCallback) {
            ((MaterialDataService.MaterailDataCallback) materialDataService).onMaterialDataChanged(photoModeName);
        }
    }

    /**
     * Intents without an action or extras are dropped silently; the string is first mapped to an
     * index, so 0 means click and 1 means reset.
     */
    private void onArEngineIntent(SafeIntent intent) {
        int actionIndex = -1;
        if (intent != null && intent.getAction() != null && intent.getExtras() != null) {
            String action = intent.getAction();
            SafeBundle extras = new SafeBundle(intent.getExtras());
            if (!StringUtil.isEmptyString(action)) {
                Log.debug(TAG, "onArEngineIntent " + action);
                if (extras.getString("Flag") != null) {
                    Log.debug(TAG, extras.getString("Flag"));
                }
                switch (action) {
                    case "onReset":
                        actionIndex = 1;
                        break;
                    case "onItemClicked":
                        actionIndex = 0;
                        break;
                    default:
                        break;
                }
                switch (actionIndex) {
                    case 0:
                        Log.debug(TAG, "material clicked");
                        onItemClicked(extras.getString("path"), extras.getString("value"));
                        return;
                    case 1:
                        Log.debug(TAG, "setCurrentMaterial null");
                        // Reset sends an empty Material to clear the effect, reports the previous
                        // material's usage, clears the name and hides the music control.
                        this.mArAddon.setMaterialParam(new ArData().put(ArMaterialData.AR_MATERIAL, new ArMaterialData.Material()));
                        reportUserActionMaterialUsedTime(this.mCurrentMaterialName);
                        this.mCurrentMaterialName = "";
                        setMusicVisibility(false);
                        return;
                    default:
                        LogHelper.warnWithArg("Not support action:", action, TAG);
                        return;
                }
            }
        }
    }

    /**
     * The path is resolved in one of four ways. An empty value passes the given path through with
     * no background. A value with no path, not under the imported-background folder, uses the
     * downloaded item's storage path or, for an unknown item, a fallback: for value "abc" that is
     * <filesDir>/plugin/cosplaymode/download_materials/unzip/sticker/abc. An imported value is
     * decoded as a bitmap from the value itself. Any other value keeps the given path.
     */
    private void onItemClicked(String path, String value) {
        String filePath = path;
        String name = Objects.toString(value, "");
        Bitmap background = null;
        if (!StringUtil.isEmptyString(name)) {
            // Without a path, resolve downloaded materials; imported backgrounds are decoded from the value itself.
            boolean clipPart = StringUtil.isEmptyString(filePath) && !name.contains("plugin/cosplaymode/imported_bg_materials");
            if (clipPart) {
                MaterialItem materialItem = MaterialData.getMaterialItemByValue(name);
                if (materialItem != null) {
                    filePath = MaterialData.getNetworkMaterialStoragePath(this.mFunctionEnv.getContext(), materialItem);
                } else {
                    filePath = this.mFunctionEnv.getContext().getFilesDir() + File.separator + "plugin/cosplaymode/download_materials" + File.separator + "unzip" + File.separator + "sticker" + File.separator + name;
                }
            } else if (name.contains("plugin/cosplaymode/imported_bg_materials")) {
                background = BitmapFactory.decodeFile(name);
            } else {
                Log.pass();
            }
        }
        Log.debug(TAG, "setCurrentMaterial filePath = " + (filePath != null) + " background = " + (background != null));
        ArData data = new ArData();
        // The real-background flag is sent only for the AR3DAnimoji video, GIF and photo modes;
        // other modes get only the material.
        if ("com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode".equals(this.mCurrentModeName) || "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode".equals(this.mCurrentModeName) || "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode".equals(this.mCurrentModeName)) {
            data.put(ArMaterialData.AR_REAL_BACKGROUND, this.needShowPreviewBackground);
        }
        data.put(ArMaterialData.AR_MATERIAL, new ArMaterialData.Material().setPath(filePath).setBackground(background));
        this.mArAddon.setMaterialParam(data);
        // Clicking the already selected material again keeps the timing running instead of
        // reporting.
        if (!name.equals(this.mCurrentMaterialName)) {
            reportUserActionMaterialUsedTime(this.mCurrentMaterialName);
            this.mCurrentMaterialName = name;
        }
        MaterialItem currentMaterial = MaterialData.getMaterialItemByValue(name);
        // The music control is shown only for known local items that carry music; unknown values
        // hide it.
        setMusicVisibility(currentMaterial != null && currentMaterial.isLocal() && currentMaterial.hasMusic());
    }

    /**
     * Sends the elapsed whole seconds through integer division, for example start 10000 and end
     * 75500 give 65. It reports only when timing is running and a callback exists, and always
     * restarts timing at the current time.
     */
    private void reportUserActionMaterialUsedTime(String lastMaterialName) {
        Log.debug(TAG, "report material is " + lastMaterialName);
        this.mMaterialUsedEndTime = System.currentTimeMillis();
        if (this.mMaterialUsedStartTime > 0 && this.mUserActionCallback != null) {
            String reportMaterialMessage = String.format(Locale.ENGLISH, "{materialName:%s, materialTime:%d}", new Object[]{lastMaterialName, Long.valueOf((this.mMaterialUsedEndTime - this.mMaterialUsedStartTime) / 1000)});
            this.mUserActionCallback.onAction(UserActionService.UserAction.ACTION_MATERIAL_USED_TIME, reportMaterialMessage);
        }
        this.mMaterialUsedStartTime = System.currentTimeMillis();
    }

    private void setMusicVisibility(boolean visibility) {
        Log.debug(TAG, "setMusicVisibility " + visibility);
        AppUtil.setMaterialHasMusic(visibility);
        // A visible control clears the AR_MUSIC conflict with null; hiding it sets the no-conflict
        // value, the same value functionEnvironmentInit starts with.
        this.mFunctionEnv.getUiService().setConflictParam(FeatureId.AR_MUSIC, visibility ? null : LogHelper.noConflictValue(), FeatureId.EXTERNAL_CONFLICT);
        this.mCurrentMusicMute = visibility ? "on" : "off";
    }
}
