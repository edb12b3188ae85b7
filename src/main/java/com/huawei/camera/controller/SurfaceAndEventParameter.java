/*
 * Mutable holder of state that is shared by the camera controller. It carries the key event and
 * its source, the plugin manager, user action executor and platform service, the preview view, UI
 * service, UI handler and camera controller, a retry count, and disabled, initializing and paused
 * flags. Fields are plain reads and writes with no validation or synchronisation, so each may be
 * null, false or 0 until its setter or the five-argument constructor fills it. previewShow reads
 * the preview when it runs, so a preview set later is still the one shown.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionExecutor;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.Log;

/**
 * Holds the surface preview, key event and controller state shared by the camera controller.
 */
public class SurfaceAndEventParameter {

    private static final String TAG = SurfaceAndEventParameter.class.getSimpleName();

    private CameraController cameraController;

    /**
     * Holds the Activity; only setContent assigns it.
     */
    private Activity content;

    /**
     * Only setCurrentTryTime changes this count; the class never changes it itself.
     */
    private int currentTryTime;

    private KeyEvent event;

    /**
     * All boolean flags start false and change only through their setters.
     */
    private boolean isAllEventDisabled;

    private boolean isInitializing;

    private boolean isKeyEventDisabled;

    private boolean isInitializingMenuPage;

    private PlatformService platformService;

    private PluginManagerInterface pluginManager;

    private View preview;

    private UiServiceImpl uiService;

    private Handler uiUpdateHandler;

    private UserActionExecutor userActionExecutor;

    private UserActionService.KeyEventFrom keyEventFrom;

    /**
     * Makes the current preview visible when one is set, and logs the step either way; with no
     * preview it only logs.
     */
    private Runnable previewShow = () -> {
        Log log = Log.begin(TAG, "show surface preview");
        if (preview != null) {
            preview.setVisibility(View.VISIBLE);
        }
        log.end();
    };

    private boolean isPaused = false;

    /**
     * SurfaceAndEventParameter
     *
     * @param event           KeyEvent
     * @param keyEventFrom    KeyEventFrom
     * @param pluginManager   PluginManagerInterface
     * @param executor        UserActionExecutor
     * @param platformService PlatformService
     */
    public SurfaceAndEventParameter(KeyEvent event,
                                    UserActionService.KeyEventFrom keyEventFrom,
                                    PluginManagerInterface pluginManager,
                                    UserActionExecutor executor,
                                    PlatformService platformService) {
        // Fills the event, its source, the plugin manager, the executor and the platform service;
        // every other field keeps its default until set.
        this.event = event;
        this.keyEventFrom = keyEventFrom;
        this.pluginManager = pluginManager;
        this.userActionExecutor = executor;
        this.platformService = platformService;
    }

    /**
     * Leaves every field at its default, so callers fill it through the setters.
     */
    public SurfaceAndEventParameter() {
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    public Activity getContent() {
        return content;
    }

    public int getCurrentTryTime() {
        return currentTryTime;
    }

    public KeyEvent getEvent() {
        return event;
    }

    public UserActionService.KeyEventFrom getKeyEventFrom() {
        return keyEventFrom;
    }

    public PlatformService getPlatformService() {
        return platformService;
    }

    public PluginManagerInterface getPluginManager() {
        return pluginManager;
    }

    public View getPreview() {
        return preview;
    }

    /**
     * Returns the same runnable on every call, so a copy posted to a Handler can be removed by
     * passing this same instance.
     */
    public Runnable getPreviewShow() {
        return previewShow;
    }

    public UiServiceImpl getUiService() {
        return uiService;
    }

    public Handler getUiUpdateHandler() {
        return uiUpdateHandler;
    }

    public UserActionExecutor getUserActionExecutor() {
        return userActionExecutor;
    }

    public boolean isAllEventDisabled() {
        return isAllEventDisabled;
    }

    public boolean isInitializing() {
        return isInitializing;
    }

    public boolean isInitializingMenuPage() {
        return isInitializingMenuPage;
    }

    public boolean isKeyEventDisabled() {
        return isKeyEventDisabled;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setAllEventDisabled(boolean allEventDisabled) {
        isAllEventDisabled = allEventDisabled;
    }

    public void setCameraController(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    public void setContent(Activity content) {
        this.content = content;
    }

    public void setCurrentTryTime(int currentTryTime) {
        // Stored as given; no range check is made.
        this.currentTryTime = currentTryTime;
    }

    public void setEvent(KeyEvent event) {
        this.event = event;
    }

    public void setInitializing(boolean initializing) {
        isInitializing = initializing;
    }

    public void setInitializingMenuPage(boolean initializingMenuPage) {
        isInitializingMenuPage = initializingMenuPage;
    }

    public void setKeyEventDisabled(boolean keyEventDisabled) {
        isKeyEventDisabled = keyEventDisabled;
    }

    public void setKeyEventFrom(UserActionService.KeyEventFrom keyEventFrom) {
        this.keyEventFrom = keyEventFrom;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public void setPlatformService(PlatformService platformService) {
        this.platformService = platformService;
    }

    public void setPluginManager(PluginManagerInterface pluginManager) {
        this.pluginManager = pluginManager;
    }

    public void setPreview(View preview) {
        this.preview = preview;
    }

    public void setUiService(UiServiceImpl uiService) {
        this.uiService = uiService;
    }

    public void setUiUpdateHandler(Handler uiUpdateHandler) {
        this.uiUpdateHandler = uiUpdateHandler;
    }

    public void setUserActionExecutor(UserActionExecutor userActionExecutor) {
        this.userActionExecutor = userActionExecutor;
    }
}
