package com.huawei.camera.controller.pluginmanager;

import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.uiservice.IFunctionConflictFilter;
import com.huawei.camera2.uiservice.UiServiceImpl;

import java.util.List;

/**
 * Plugin management interface for adding or removing plugins, getting
 * available plugins and setting I/O receiver,etc.
 */
public interface IPluginManager {
    /**
     * Notify the listener when available modes plugin changed.
     */
    public interface AvailableModesChangedListener {
        /**
         * Called when available modes changed in this manager.
         */
        void onModesChanged();
    }

    /**
     * Notify the listener when current mode changed.
     */
    public interface CurrentModeChangedListener {
        /**
         * Called when current mode changed in this manager.
         * @param current
         *         The mode which will be set, never be null.
         */
        void onCurrentModeChanged(ModePluginWrap current);
    }

    /**
     * Notify the listener when current mode is attached.
     */
    public interface CurrentModeAttachListener {
        /**
         * Called when current mode attach is started in this manager.
         */
        void onCurrentModeAttachStarted();

        /**
         * Called when current mode attach is completed in this manager.
         */
        void onCurrentModeAttachCompleted();
    }

    /**
     * Notify the listener when current mode is refreshed.
     */
    public interface CurrentModeRefreshListener {
        /**
         * Called when current mode refresh is completed in this manager.
         */
        void onCurrentModeRefreshCompleted();
    }

    /**
     * Notify the listener when plugins loaded.
     */
    public interface OnPluginsLoadedListener {
        /**
         * Called when plugins loaded in this manager.
         */
        void onPluginsLoaded();
    }

    /**
     * Notify the listener when current mode destroyed.
     */
    public interface CurrentModeDestroyedListener {
        /**
         * Called when current mode is destroyed.
         */
        void onCurrentModeDestroyed();
    }

    /**
     * Notify the listener when modes shown on the main page.
     */
    public interface OnMainPageModesShownListener {
        /**
         * Called when modes shown on the main page.
         */
        void onMainPageModesShown();
    }


    /**
     * Add CurrentModeChangedListener.
     * @param listener
     *         current mode changed listener.
     */
    void addCurrentModeChangedListener(CurrentModeChangedListener listener);

    /**
     * Add CurrentModeDestroyedListener.
     * @param listener
     *         current mode destroyed listener.
     */
    void addCurrentModeDestroyedListener(CurrentModeDestroyedListener listener);

    /**
     * Add MainPageModesShownListener.
     * @param listener
     *         main page modes shown listener.
     */
    void addMainPageModesShownListener(OnMainPageModesShownListener listener);

    /**
     * Add AvailableModesChangedListener.
     * @param listener
     *         available modes changed listener.
     */
    void addAvailableModesChangedListener(AvailableModesChangedListener listener);

    /**
     * Set PluginLoaderStatusListener.
     * @param listener
     *         status listener be set.
     */
    void setPluginLoaderStatusListener(PluginLoaderStatusListener listener);

    /**
     * Set modes plugins into UI container.
     * @param uiService
     *         UI service.
     * @param filter
     *         The filter object is default a plugin manager, and it's can be override. The filter will checkout
     *         what function plugins can be shown.
     */
    void setUiService(UiServiceImpl uiService, IFunctionConflictFilter filter);

    /**
     * Set current shooting mode.
     * @param shootingMode
     *         shooting mode be set to current mode.
     * @return
     *         {@code true} when set current mode success, otherwise {@code false}.
     */
    boolean setCurrentMode(ModePluginWrap shootingMode);

    /**
     * Attach / detach current shooting mode.
     * @param shootingMode
     *         shooting mode will be attached or detached.
     * @param isEnable
     *         {@code ture} means attach shooting mode, otherwise detach current mode.
     * @return
     *         {@code true} when attach / detach current mode success, otherwise {@code false}.
     */
    boolean setCurrentMode(ModePluginWrap shootingMode, boolean isEnable);

    /**
     * Detach current shooting mode and destroy current shooting mode.
     */
    void destroyCurrentMode();

    /**
     * Remove a mode from manager, ensure whatever scenes the mode will be removed immediately,
     * so make sure the given mode is not used anymore.
     * @param mode
     *         The shooting mode to be removed.
     */
    void removeMode(ModePluginWrap mode);

    /**
     * Bind a mode with {@link CameraController}. This will cause mode plugins to refresh.
     * Binding should be finished between activity and plugins, be done after {@link #onResume()}.
     * @param act
     *         Current activity.
     * @param controller
     *         CameraController from current activity.
     */
    void bindActivity(String act, CameraController controller);

    /**
     * Change mode or camera's API version if necessary.
     */
    void refreshAll(boolean isLongTermStable, boolean isMainPagePreview, boolean isFastStart);

    /**
     * Store current mode. When activity exit (onPause), mode should be persisted.
     * @param modeHint
     *         The hint of the mode which is going to be the next current mode.
     */
    void persistMode(String modeHint);

    /**
     * Restore a previously persisted mode. When activity enter from user guide page, mode should be restored.
     */
    void restoreMode();

    /**
     * When platform-service receives activity onResume, this function will be called.
     */
    void onResume();

    /**
     * When platform-service receives activity onPause, this function will be called.
     */
    void onPause();

    /**
     * When platform-service receives activity onDestroy, this function will be called.
     */
    void onDestroy();

    /**
     * Returns a ModePluginWrap instance with the given name.
     *
     * @param name The name for the mode
     * @return The matched ModePluginWrap instance
     */
    ModePluginWrap findModePluginByName(String name);

    /**
     * Checks whether the given mode is available.
     * <p>
     *
     * @param mode
     *        The mode to be checked.
     * @return {@code true} if the given mode is available, {@code false} otherwise.
     * @see #getAvailableModes()
     */
    boolean isModeAvailable(ModePluginWrap mode);

    /**
     * Returns a list containing all available modes. The returned list could be got directly
     * and could also be refreshed after calling {@link #refreshAll(boolean, boolean, boolean)}
     * method.
     *
     * @return A list of available modes.
     * @see #refreshAll
     */
    List<ModePluginWrap> getAvailableModes();


    /**
     * Return current mode.
     * @return
     *         current mode never null.
     */
    ModePluginWrap getCurrentMode();


    /**
     * Return mode plugin by mode name.
     * @param modeName
     *        mode name or role
     * @return
     *        ModePluginWrap instance fount by given mode name or role
     */
    ModePluginWrap getModePlugin(String modeName);

    /**
     * Called when start to switch camera. Expected to be called during camera switching.
     */
    void onCameraSwitchBegin();

    /**
     * Called when switching camera stops. Expected to be called during camera switching.
     */
    void onCameraSwitchEnd();

    /**
     * @return Whether the current camera is back camera.
     */
    boolean isBackCamera();

    /**
     * Set the filter makes GalleryInOutReceiver get the right I/O result.
     * @param filter Special filter for gallery I/O.
     */
    void setGalleryInOutReceiver(GalleryInOutReceiver filter);

    /**
     * Check mode plugins are loaded or not.
     * @return
     *      {@code true} if mode plugins are loaded, or {@code false}.
     */
    boolean isBuiltinPluginsLoaded();

    /**
     * Check main shown modes are loaded or not.
     * @return
     *      {@code true} if main shown modes are loaded, or {@code false}.
     */
    boolean isMainShowModeLoaded();
}
