package com.huawei.camera.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.controller.OverTemperatureController;
import com.huawei.secure.android.common.intent.SafeIntent;

/**
 * Camera module.
 */
public abstract class CameraModule {
    /**
     * The hosting activity, set once in the constructor and shared by subclasses.
     */
    protected Activity content;

    /**
     * Constructor of camera module.
     *
     * @param activity The activity which camera module work for.
     */
    public CameraModule(Activity activity) {
        content = activity;
    }

    /**
     * The base class returns itself; a subclass that wraps other modules can override this to
     * return the active one.
     */
    public CameraModule getCurrentCameraModule() {
        return this;
    }

    /**
     * Get the specified activity.
     *
     * @return The activity which camera module work for.
     */
    public Activity getContent() {
        return content;
    }

    /**
     * Get preview bitmap.
     *
     * @return preview bitmap.
     */
    public abstract Bitmap generatePreviewBitmap();

    public abstract Bitmap generateBackgroundBitmap();

    /**
     * blur preview
     *
     * @param src src bitmap
     */
    public abstract void blurPreview(Bitmap src);

    public abstract long getStartTime();

    /**
     * to get ui controller for ui
     *
     * @return ui controller
     */
    public abstract UiController getUiController();

    /**
     * get Handler for update UI
     *
     * @return Handler
     */
    protected abstract Handler getUiUpdateHandler();

    /**
     * onActivityDestroy
     */
    protected abstract void onActivityDestroy();

    /**
     * called by activity on create new intent.
     *
     * @param intent
     *            the intent
     */
    protected abstract void onNewIntentTasks(SafeIntent intent);

    /**
     * Initializes a series of tasks after the user guide.
     *
     * @param savedInstanceState
     *            The saved instance state.
     * @param isCaptureIntent
     *            True if capture intent.
     * @param isSecureCameraIntent
     *            True if secure camera.
     * @return True if success.
     */
    protected abstract boolean onCreateTasksAfterUserGuide(Bundle savedInstanceState,
                                                           boolean isCaptureIntent, boolean isSecureCameraIntent);

    /**
     * Initializes a series of tasks till the user guide.
     *
     * @param savedInstanceState
     *            The saved instance state.
     * @param isCaptureIntent
     *            True if capture intent.
     * @param isSecureCameraIntent
     *            True if secure camera.
     * @param starter
     *            The quick starter.
     * @return True if success.
     */
    protected abstract boolean onCreateTasksInUserGuide(Bundle savedInstanceState,
                                                        boolean isCaptureIntent, boolean isSecureCameraIntent,
                                                        CameraQuickStarterManager starter);

    /**
     * onCreateTasks
     *
     * @param savedInstanceState
     *            instanceState
     * @param isFirstRun
     *            isFirstRun
     * @param quickStarterManager
     *            quickStarter
     * @return hold status
     */
    protected abstract boolean onCreateTasks(Bundle savedInstanceState,
                                           boolean isFirstRun, CameraQuickStarterManager quickStarterManager);

    /**
     * called by activity on start.
     */
    protected abstract void onStartTasks();

    /**
     * called by activity on resume.
     */
    protected abstract void onResumeTasks();

    /**
     * called by activity on pause.
     */
    protected abstract void onPauseTasks();

    /**
     * called by the activity on stop.
     */
    public abstract void onStopTasks();

    /**
     * called by activity on destroy.
     */
    protected abstract void onDestroyTasks();

    /**
     * called by activity on back pressed.
     *
     * @return True if event is accepted
     */
    protected abstract boolean onBackPressed();

    /**
     * called by activity on activityResult.
     *
     * @param requestCode
     *            Request code.
     * @param resultCode
     *            Result code.
     * @param data
     *            Data.
     */
    protected abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * called on search request.
     *
     * @return True if event is accepted
     */
    public abstract boolean onSearchRequested();

    /**
     * called by activity on window focus changed.
     *
     * @param focus
     *            is Focused.
     */
    protected abstract void onWindowFocusChanged(boolean focus);

    /**
     * called by activity on configuration changed.
     *
     * @param newConfig
     *            configuration.
     */
    protected abstract void onConfigurationChanged(Configuration newConfig);

    /**
     * called by the activity on onKeyDown.
     *
     * @param keyCode
     *            is key code.
     * @param event
     *            is key event.
     * @param userActionKeyEventFrom
     *            action key event from.
     * @return True if event is accepted
     */
    protected abstract boolean onKeyDown(int keyCode, KeyEvent event,
                                         UserActionService.KeyEventFrom userActionKeyEventFrom);

    /**
     * called by the activity on onKeyUp.
     *
     * @param keyCode
     *            key code from key event.
     * @param event
     *            is key event.
     * @param userActionKeyEventFrom
     *            is action key event from.
     * @return True if event is accepted
     */
    protected abstract boolean onKeyUp(int keyCode, KeyEvent event,
                                       UserActionService.KeyEventFrom userActionKeyEventFrom);

    /**
     * called by the activity on dispatchtouchEvent.
     *
     * @param ev
     *            is motion event.
     * @return True if event is accepted
     */
    protected abstract boolean dispatchTouchEvent(MotionEvent ev);

    /**
     * init OverTemperature Controller.
     */
    public abstract void initOverTemperatureController(
            OverTemperatureController overTemperatureController);

    /**
     * called the activity on userInteraction.
     */
    protected abstract void onUserInteraction();

    /**
     * Whether or not the activity is a secure camera.
     *
     * @return True if is a secure camera.
     */
    public abstract boolean isSecureCamera();

    /**
     * called by activity on screen off.
     */
    public abstract void onScreenOff();
}
