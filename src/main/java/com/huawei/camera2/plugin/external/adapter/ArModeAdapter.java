/*
 * Connects the camera UI to an AR add-on and times how long each material stays selected. activate
 * registers a local broadcast receiver and a black-screen callback, and deactivate removes both.
 * Between those two calls, onArEngineIntent turns "onItemClicked" and "onReset" broadcasts into
 * material parameters for the add-on, keeps the current material id and shows or hides the music
 * controls. Each time the material changes, the time spent on the previous one is reported through
 * the user action service. The static setters turn UI strings into add-on parameters, and the
 * getters supply values for capture parameters.
 */
package com.huawei.camera2.plugin.external.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.huawei.camera.pluginsdk.EpMode;
import com.huawei.camera.pluginsdk.addon.ar.ArAddon;
import com.huawei.camera.pluginsdk.addon.ar.ArData;
import com.huawei.camera.pluginsdk.addon.ar.ArMaterialData;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.ui.element.armaterialdownloader.CosplayMaterialData;
import com.huawei.camera2.ui.element.materialview.MaterialItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import intents.BundleReader;
import common.AdapterHelper;
import app.mode2.ModeEnvironment;
import camera.ar.AdapterStateListener;
import camera.ar.AdapterValueListener;
import camera.ar.ToggleValueListener;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

/**
 * Adapter for ARMode
 */
public final class ArModeAdapter {
    private static final String TAG = "a";
    /**
     * Set by activate and returned by getModeName; it also appears in the black-screen log lines.
     */
    private String modeName = "";
    /**
     * Holds the material id from the "value" extra, not the resolved file path; "" means no
     * material is selected.
     */
    private String currentMaterialPath = "";
    // cosplay_mute represents the music state of the material selected.
    private String musicState = "";
    private boolean arRealBackground = true;
    /**
     * Persists between setMaterialMute calls, so a null value resends the last mute state.
     */
    private boolean materialMuted = false;
    /**
     * Wall-clock milliseconds when the current material started; 0 means no timing is running, and
     * reportMaterialUsage then sends no report.
     */
    private long materialStartTime = 0;
    private final ArAddon arAddon;
    private final ModeEnvironment pluginContext;
    private BlackScreenService blackScreenService;
    private BlackScreenService.BlackScreenStateCallback blackScreenCallback;
    private UserActionService.ActionCallback actionCallback;

    public static final int DEFAULT_VALUE = 0;
    static {
        ArUtil.getPresetMaterialPath();
        AppUtil.getVersionPluginPath();
        AppUtil.getRegionVersionPluginPath();
    }

    /**
     * Constructor of ArModeAdapter.
     * @param addon  The addon of the ArMode.
     * @param pluginContext  The plugin context which provided by the camera framework.
     */
    ArModeAdapter(@NonNull ArAddon addon, @NonNull ModeEnvironment pluginContext) {
        // When a black screen begins, the add-on is deactivated directly with a null helper if it
        // is also an EpMode; the callback is attached only between activate and deactivate.
        this.blackScreenCallback = new BlackScreenService.BlackScreenStateCallback() {
            @Override
            public void onEnter() {
                AdapterHelper.appendAndLog(
                        new StringBuilder("onEnter BlackScreenState, current mode is "), modeName, TAG);
                if (arAddon instanceof EpMode) {
                    ((EpMode) arAddon).deactive(null);
                }
            }

            @Override
            public void onExit() {
                AdapterHelper.appendAndLog(
                        new StringBuilder("onExit BlackScreenState, current mode is "), modeName, TAG);
            }
        };
        arAddon = addon;
        this.pluginContext = pluginContext;
        blackScreenService = pluginContext.getPlatformService().getService(BlackScreenService.class);
        // The action callback stays null unless the service implements ActionCallback;
        // reportMaterialUsage then reports nothing.
        Object service = pluginContext.getPlatformService().getService(UserActionService.class);
        if (service instanceof UserActionService.ActionCallback) {
            actionCallback = (UserActionService.ActionCallback) service;
        }
    }

    /**
     * Reports whole seconds since materialStartTime, then restarts the timer. For example, a start
     * of 10000 ms and a current time of 25500 ms gives 15500 / 1000 = 15 in materialTime.
     */
    private void reportMaterialUsage(String path) {
        Log.debug(TAG, "report material is " + path);
        long removeTimeDelta = System.currentTimeMillis();
        if (this.materialStartTime > 0 && this.actionCallback != null) {
            String extraInfo = String.format(Locale.ENGLISH,
                    "{materialName:%s, materialTime:%d}",
                    path, (removeTimeDelta - this.materialStartTime) / 1000);
            this.actionCallback.onAction(UserActionService.UserAction.ACTION_MATERIAL_USED_TIME, extraInfo);
        }
        // The timer restarts even when nothing was reported, so the first material after
        // activation is timed from its click.
        this.materialStartTime = System.currentTimeMillis();
    }

    /**
     * Resets the feature to the default conflict parameter under the external conflict source,
     * then asks for its current value through an AdapterStateListener that holds this adapter.
     */
    private void initConflictState(FeatureId id) {
        final ModeEnvironment modeContext = this.pluginContext;
        modeContext.getUiService().setConflictParam(id, AdapterHelper.defaultConflictParam(),
                FeatureId.EXTERNAL_CONFLICT);
        modeContext.getUiService().getFeatureValue(id, new AdapterStateListener(this));
    }

    /**
     * Active engine data and register broadcast receiver.
     * @param modeName The name of the current mode which the ar is attached to.
     */
    public final void activate(String modeName) {
        // Stored before anything is registered, so the callbacks and logs that follow see the new
        // mode name.
        this.modeName = modeName;
        if (blackScreenService != null) {
            blackScreenService.addCallback(blackScreenCallback);
        }
        // Of these actions, onArEngineIntent handles only "onItemClicked" and "onReset"; the rest
        // reach its default branch and are logged as unsupported.
        IntentFilter intent = new IntentFilter();
        intent.addAction("onItemClicked");
        intent.addAction("onReset");
        intent.addAction("isTabVisibilityChanged");
        intent.addAction("onItemDownloadReady");
        intent.addAction("onItemUpdateRemind");
        intent.addAction("onItemUpdateRemindTabName");
        intent.addAction("onItemUpdateRemindShown");

        final ModeEnvironment modeContext = this.pluginContext;
        // Each activate registers the receiver, so each activate needs a matching deactivate to
        // unregister it.
        LocalBroadcastManager.getInstance(modeContext.getContext()).registerReceiver(this.actionReceiver, intent);
        Log.debug(TAG, "registerReceiver mBroadcastReceiver");
        initConflictState(FeatureId.AR_MUSIC);
        initConflictState(FeatureId.AR_MUSIC_BOX);
        modeContext.getUiService().getFeatureValue(FeatureId.BEAUTY_LEVEL, new ToggleValueListener(this, 0));
        modeContext.getUiService().getFeatureValue(FeatureId.ANIMOJI_TRACKING_HEAD, new AdapterValueListener(this));
    }

    /**
     * Deactivate engine data and unregister broadcast receiver.
     */
    public final void deactivate() {
        Log.debug(TAG, "deactive begin");
        // Reports the material still selected, then zeroes the start time so that time spent
        // inactive is not counted against the next material.
        reportMaterialUsage(currentMaterialPath);
        materialStartTime = 0;
        if (blackScreenService != null) {
            blackScreenService.removeCallback(blackScreenCallback);
        }
        final ModeEnvironment modeContext = pluginContext;
        LocalBroadcastManager.getInstance(modeContext.getContext()).unregisterReceiver(actionReceiver);
        Log.debug(TAG, "unregisterReceiver mBroadcastReceiver");
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver wraps each intent in a SafeIntent before it reaches the static
            // dispatcher.
            SafeIntent safeIntent = new SafeIntent(intent);
            onArEngineIntent(ArModeAdapter.this, safeIntent);
        }
    };

    /**
     * Set real enviroment resoucre mode
     *
     * @param value for set up real enviroment mode. "on" represent on, anything else off.
     */
    public static void setRealBackground(ArModeAdapter adapter, String value) {
        // A null value changes nothing and sends nothing; any non-null value other than "on" turns
        // the real background off.
        if (value != null) {
            adapter.arRealBackground = "on".equals(value);
            adapter.arAddon.setMaterialParam(
                    new ArData().put(ArMaterialData.AR_REAL_BACKGROUND, adapter.arRealBackground));
        }
    }

    /**
     * Set beauty level of material.
     *
     * @param  value The beauty level value, which sent from the ui.
     */
    public static void setBeautyLevel(ArModeAdapter adapter, String value) {
        if (value != null) {
            int beautyLevel = 0;
            // The value is parsed as a float and truncated, so "3.7" sends 3; a string that does
            // not parse logs an error and sends 0.
            try {
                Float levelValue = Float.valueOf(value);
                beautyLevel = levelValue.intValue();
            } catch (NumberFormatException exception) {
                Log.error(TAG, "beauty level change error");
            }
            Log.debug(TAG, "beauty level change to " + beautyLevel);
            adapter.arAddon.setMaterialParam(new ArData().put(ArMaterialData.AR_MATERIAL_BEAUTY_LEVEL, beautyLevel));
        }
    }

    /**
     * Set mute property of the material music.
     *
     * @param  value "off" mutes the music; null keeps the current state.
     */
    public static void setMaterialMute(ArModeAdapter adapter, String value) {
        // "off" refers to the music, so it sets muted to true; any other non-null value unmutes.
        // The parameter is sent even when the value is null.
        if (value != null) {
            adapter.materialMuted = "off".equals(value);
        }
        Log.debug(TAG, "setMaterialMute " + adapter.materialMuted);
        adapter.arAddon.setMaterialParam(new ArData().put(ArMaterialData.AR_MUTE_MUSIC, adapter.materialMuted));
    }

    /**
     * A null conflict parameter lifts the restriction on both music features, and a disabled one
     * greys them out; musicState mirrors the result for capture parameters.
     */
    private void setMusicVisibility(boolean visible) {
        Log.debug(TAG, "setMusicVisibility " + visible);
        AppUtil.setMaterialHasMusic(visible);
        final ModeEnvironment modeContext = this.pluginContext;
        modeContext.getUiService().setConflictParam(
                FeatureId.AR_MUSIC, visible ? null : new ConflictParam().disable(), FeatureId.EXTERNAL_CONFLICT);
        modeContext.getUiService().setConflictParam(
                FeatureId.AR_MUSIC_BOX, visible ? null : new ConflictParam().disable(), FeatureId.EXTERNAL_CONFLICT);
        this.musicState = visible ? "on" : "off";
    }

    static void onArEngineIntent(ArModeAdapter adapter, SafeIntent intent) {
        // Intents that lack an action or extras are ignored, including an "onReset" without
        // extras.
        if (intent.getAction() != null && intent.getExtras() != null) {
            String action = intent.getAction();
            BundleReader bundle = new BundleReader(intent.getExtras());
            if (StringUtil.isEmptyString(action)) {
                return;
            }
            Log.debug(TAG, "onArEngineIntent " + action);
            if (bundle.getString("Flag") != null) {
                Log.debug(TAG, bundle.getString("Flag"));
            }
            boolean onMaterialClicked;
            switch (action) {
                case "onItemClicked":
                    Log.debug(TAG, "material clicked");
                    String filePath = bundle.getString("path");
                    // A missing "value" becomes "", so the equals check further down never sees
                    // null.
                    String materialId = Objects.toString(bundle.getString("value"), "");
                    Bitmap background = null;
                    if (!StringUtil.isEmptyString(materialId)) {
                        // A material counts as a cloud material when it has no path and its id is
                        // not under the imported-background folder.
                        boolean isCloudMaterial = StringUtil.isEmptyString(filePath)
                                && !materialId.contains("plugin/cosplaymode/imported_bg_materials");
                        if (isCloudMaterial) {
                            MaterialItem materialItem = CosplayMaterialData.getMaterialItemByValue(materialId);
                            // unknown materials are looked up among the downloaded stickers
                            if (materialItem == null) {
                                StringBuilder materialBuilder = new StringBuilder();
                                materialBuilder.append(adapter.pluginContext.getContext().getFilesDir())
                                        .append(File.separator)
                                        .append("plugin/cosplaymode/download_materials")
                                        .append(File.separator)
                                        .append("unzip")
                                        .append(File.separator)
                                        .append("sticker");
                                String stickerDir = materialBuilder.toString();
                                // An id such as "../x" that resolves outside the sticker folder
                                // leaves filePath as it was, and a warning is logged.
                                if (isInsideFolder(stickerDir, materialId)) {
                                    filePath = materialBuilder.append(File.separator).append(materialId).toString();
                                } else {
                                    Log.warn(TAG, "material id is outside the sticker folder");
                                }
                            }
                        } else if (materialId.contains("plugin/cosplaymode/imported_bg_materials")) {
                            // For imported backgrounds, the id itself is the image file path; it
                            // is decoded into a bitmap that stays null if decoding fails.
                            background = BitmapFactory.decodeFile(materialId);
                        } else {
                            Log.pass();
                        }
                    }
                    Log.debug(TAG, "setCurrentMaterial filePath = "
                            + (filePath != null) + " background = " + (background != null));
                    // The material is sent even when the id is empty; in that case it carries
                    // whatever "path" held and no background.
                    adapter.arAddon.setMaterialParam(new ArData().put(ArMaterialData.AR_MATERIAL,
                                    new ArMaterialData.Material().setPath(filePath).setBackground(background)));
                    // Re-clicking the current material neither reports usage nor restarts the
                    // timer.
                    if (!materialId.equals(adapter.currentMaterialPath)) {
                        adapter.reportMaterialUsage(adapter.currentMaterialPath);
                        adapter.currentMaterialPath = materialId;
                    }
                    // Music controls are shown only for a known local item that has music; unknown
                    // ids hide them.
                    MaterialItem materialItem = CosplayMaterialData.getMaterialItemByValue(materialId);
                    onMaterialClicked = materialItem != null
                            && materialItem.isLocal()
                            && materialItem.hasMusic();
                    adapter.setMusicVisibility(onMaterialClicked);
                    break;
                case "onReset":
                    Log.debug(TAG, "setCurrentMaterial null");
                    // An empty Material clears the selection in the add-on before the usage report
                    // and the state reset.
                    adapter.arAddon.setMaterialParam(
                            new ArData().put(ArMaterialData.AR_MATERIAL, new ArMaterialData.Material()));
                    adapter.reportMaterialUsage(adapter.currentMaterialPath);
                    adapter.currentMaterialPath = "";
                    adapter.setMusicVisibility(false);
                    break;
                default:
                    Log.warn(TAG, "Not support action:" + action);
                    break;
            }
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." and links, before the prefix test. The
     * trailing separator keeps a sibling such as "sticker2/x" from matching "sticker", and makes a
     * name that resolves to the folder itself return false. An IOException also returns false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            Log.warn(TAG, "resolve material path failed");
            return false;
        }
    }

    /**
     * Gets current material path
     *
     * @return the path description of current material
     */
    final String getCurrentMaterialPath() {
        return this.currentMaterialPath;
    }

    /**
     * Gets current mode name
     *
     * @return current mode being activated
     */
    final String getModeName() {
        return this.modeName;
    }

    /**
     * Gets current music play state
     *
     * @return current music play state
     */
    final String getMusicState() {
        return this.musicState;
    }
}
