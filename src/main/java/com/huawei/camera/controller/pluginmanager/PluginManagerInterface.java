/*
 * Contract for the component that manages camera mode plugins. It keeps the current mode and the
 * available modes, and it sets, persists, restores and removes modes. Four add methods take
 * listeners for changes to the available modes and for the current mode changing, becoming active
 * or being destroyed. It also receives pause, resume and destroy calls, camera switch begin and
 * end, UI service and gallery wiring, and flip animation settings. The nested interfaces define
 * the callback shapes.
 */
package com.huawei.camera.controller.pluginmanager;

import app.ui.layout.FunctionalStartupUpdater;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.uiservice.FunctionConflictFilterInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.util.FlipDirection;

import java.util.List;

import app.mode3.ModePluginWrap;

public abstract interface PluginManagerInterface {
    void refreshAll(boolean isCreate, boolean cameraApiChanged, boolean needCallback);

    void availableModesChanged();

    /**
     * Records whether the startup mode is one of the built-in modes.
     *
     * @param isExisted true when the startup mode is built in
     */
    void setStartupModeExistedInBuiltin(boolean isExisted);

    /**
     * Two overloads; the shorter one leaves out the creation flag. Both return an int whose
     * meaning this interface does not define.
     */
    int setCurrentMode(ModePluginWrap modePlugin, boolean isSwitch);

    int setCurrentMode(ModePluginWrap modePlugin, boolean isSwitch, boolean isCreate);

    /**
     * getExistModePlugin, getModePlugin and findModePluginByName all map a mode name to a
     * ModePluginWrap. Nothing here makes them interchangeable, so check how each behaves before
     * swapping one for another.
     */
    ModePluginWrap getExistModePlugin(String modeName);

    ModePluginWrap getModePlugin(String modeName);

    String getCurrentModeName();

    ModePluginWrap getCurrentMode();

    List<ModePluginWrap> getAvailableModes();

    /**
     * Unlike getAvailableModes, this needs a Context and returns ModeEntry items, not plugin
     * wrappers.
     */
    List<ModeEntry> getAvailableModeEntries(Context context);

    FunctionalStartupUpdater getFunctionalStartupUiManager();

    void notifyUpdateFunctionalStartupUi();

    void updateFunctionalStartupUi();

    boolean isBuiltinPluginsLoaded();

    void setPluginLoaderStatusListener(PluginLoaderStatusListener pluginLoaderStatusListener);

    ModePluginWrap findModePluginByName(String modeName);

    void addAvailableModesChangedListener(AvailableModesChangedListener availableModesChangedListener);

    void addCurrentModeChangedListener(CurrentModeChangedListener currentModeChangedListener);

    void addCurrentModeActiveListener(CurrentModeActiveListener currentModeActiveListener);

    void addCurrentModeDestroyedListener(CurrentModeDestroyedListener currentModeDestroyedListener);

    /**
     * The input list must not be null; the result is also a List of ModeEntry.
     */
    List<ModeEntry> createGroupEntries(@NonNull List<ModeEntry> modeEntries);

    void destroyCurrentMode(boolean flag, @Nullable ModePluginWrap modePlugin);

    void setUiService(UiServiceImpl uiService, FunctionConflictFilterInterface functionConflictFilter);

    /**
     * Takes a plain Runnable rather than one of the nested listener types.
     */
    void setCoreFunctionsAttachedListener(Runnable coreFunctionsAttachedListener);

    /**
     * persistMode needs a non-null plugin. restoreMode takes no argument, so what it restores is
     * state held by the implementation.
     */
    void persistMode(@NonNull ModePluginWrap modePlugin);

    void restoreMode();

    void removeMode(ModePluginWrap modePlugin);

    void clearModeEntries();

    void onPause();

    void onResume();

    void onDestroy();

    void onCameraSwitchBegin();

    void onCameraSwitchEnd();

    void setGalleryInOutReceiver(GalleryInOutReceiver galleryInOutReceiver);

    boolean isFrontCamera();

    boolean isBackCamera();

    /**
     * Takes a plugin, camera characteristics and an int value and returns a ModePluginWrap; the
     * meaning of the int is not defined here.
     */
    ModePluginWrap getAvailableMode(ModePluginWrap modePlugin, SilentCameraCharacteristics silentCameraCharacteristics, int value);

    boolean isModeAvailable(ModePluginWrap modePlugin);

    /**
     * Flip direction and the show flag each have a setter here and a matching getter
     * (getFlipAnimDirection, getNeedShowFlipAnim).
     */
    FlipDirection getFlipAnimDirection();

    void setFlipAnimDirection(FlipDirection flipDirection);

    void setNeedShowFlipAnim(boolean needShowFlipAnim);

    /**
     * Marks the next mode change as one of a warm start (a resume without a new create).
     */
    void setModeChangeFromWarmStart();

    boolean getNeedShowFlipAnim();

    void bindActivity(String cameraId, CameraController cameraController);

    boolean isMainShowModeLoaded();

    boolean isModeSupported(String modeName);

    interface AvailableModesChangedListener {
        void onModesChanged();
    }

    /**
     * Three attach callbacks in one interface; an implementer must provide all three.
     */
    interface CurrentModeAttachListener {
        void onCurrentModeAttachStarted();

        void onCurrentModeAttachCompleted();

        void onCoreFunctionsAttached();
    }

    interface CurrentModeRefreshListener {
        void onCurrentModeRefreshCompleted();
    }

    interface CurrentModeActiveListener {
        void onCurrentModeActive(ModePluginWrap modePlugin);
    }

    interface CurrentModeChangedListener {
        void onCurrentModeChanged(@NonNull ModePluginWrap modePlugin);
    }

    interface OnPluginsLoadedListener {
        void onPluginsLoaded();
    }

    interface CurrentModeDestroyedListener {
        void onCurrentModeDestroyed(ModePluginWrap modePlugin);
    }
}
