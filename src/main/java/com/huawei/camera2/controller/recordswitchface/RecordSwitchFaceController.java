/*
 * Tracks camera-facing switches made during video recording and drives the recording layout around
 * them. Recording and normal layouts are posted to the main thread through a ParameterHolder, only
 * for modes with the combined shutter/pause button, and are skipped while a switch is in progress.
 * notifySwitchFacingBegin and notifySwitchFacingEnd set and clear the app-wide record-switch-face
 * state around the listener callbacks and count switches. The lifecycle callback, registered in
 * initLayout, resets this state on pause, resume and destroy. Construction also creates a
 * ConflictParamManager, which keeps video parameters steady across a switch.
 */
package com.huawei.camera2.controller.recordswitchface;

import android.content.Context;

import androidx.annotation.Nullable;

import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera.controller.NumberLogHelper;
import com.huawei.camera.controller.RecordTimerController;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.ui.element.CameraSwitchOutCircleView;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

import recordlayout.ParameterHolder;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RecordSwitchFaceController {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Stored by changeLayout even when the layout change is ignored, so later combined-button
     * checks use the latest mode.
     */
    private Mode currentMode;
    private PlatformService platformService;
    private UiServiceImpl uiService;
    /**
     * Set by enableCombinedButton; cleared by disableCombinedButton and by both layout switches.
     */
    private boolean combinedBtnActive = false;
    private boolean recording = false;
    /**
     * Incremented on each switch begin and reset only by the layout switches and onPause, not by
     * notifySwitchFacingEnd, so it accumulates across consecutive switches.
     */
    private int switchFacingCount = 0;
    private ParameterHolder parameterHolder = new ParameterHolder();

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public final void onPause() {
            Log.debug("RecordSwitchFaceController", "onPaused ");
            // The timer is stopped and cleared only when the pause comes mid-switch; the cast
            // requires the timer from uiService to be a RecordTimerController.
            if (AppUtil.isRecordSwitchFaceState()) {
                RecorderTimerInterface recorderTimerInterface = RecordSwitchFaceController.this.uiService.getRecorderTimer();
                if (recorderTimerInterface != null) {
                    RecordTimerController recordTimerController = (RecordTimerController) recorderTimerInterface;
                    recordTimerController.stop();
                    recordTimerController.clear();
                    recordTimerController.setPositionType(0);
                }
            }
            // The recording flag and the count are reset on every pause, whether or not a switch
            // was underway.
            RecordSwitchFaceController.this.setRecordState(false);
            RecordSwitchFaceController.this.switchFacingCount = 0;
        }

        @Override
        public final void onResume() {
            Log.debug("RecordSwitchFaceController", "onResume ");
            // Clearing the app-wide state on resume and destroy keeps an interrupted switch from
            // making the layout methods return early afterwards.
            AppUtil.setRecordSwitchFaceState(false);
        }

        @Override
        public final void onDestroy() {
            AppUtil.setRecordSwitchFaceState(false);
        }
    };
    /**
     * Copy-on-write, so the notify loops iterate a snapshot; listeners added or removed during a
     * callback don't affect the current loop.
     */
    private CopyOnWriteArrayList<RecordSwitchFaceListener> listeners = new CopyOnWriteArrayList<>();

    public interface RecordSwitchFaceListener {
        default void onSwitchFacingBegin() {
        }

        default void onSwitchFacingEnd() {
        }
    }

    /**
     * ConflictParamManager calls methods on pluginManagerInterface and platformService in its
     * constructor, so both must be non-null despite the annotations; its reference is not kept
     * here.
     */
    public RecordSwitchFaceController(@Nullable PluginManagerInterface pluginManagerInterface, @Nullable PlatformService platformService, @Nullable UiServiceImpl uiServiceImpl) {
        this.platformService = platformService;
        this.uiService = uiServiceImpl;
        new ConflictParamManager(pluginManagerInterface, this.platformService, uiServiceImpl);
    }

    public final void switchToRecordingLayout() {
        if (AppUtil.isRecordSwitchFaceState()) {
            return;
        }
        if (ModeUtil.isModeUseShutterPauseCombinedBtn(this.currentMode)) {
            this.switchFacingCount = 0;
            this.combinedBtnActive = false;
            Log.info("a", "layoutToRecording");
            // The count and button flag are reset on the calling thread; only the layout work
            // itself is posted to the main thread.
            HandlerThreadUtil.runOnMainThread(new androidx.activity.TaskById(this.parameterHolder, 4));
        }
    }

    public final void switchToNormalLayout() {
        if (AppUtil.isRecordSwitchFaceState()) {
            return;
        }
        if (ModeUtil.isModeUseShutterPauseCombinedBtn(this.currentMode)) {
            this.switchFacingCount = 0;
            this.combinedBtnActive = false;
            ParameterHolder parameterHolder = this.parameterHolder;
            Log.info("a", "layoutToNormal");
            HandlerThreadUtil.runOnMainThread(new BackgroundTask(parameterHolder, 1));
        }
    }

    public final void enableCombinedButton() {
        // Enable and disable do nothing for modes without the combined button, leaving
        // combinedBtnActive unchanged.
        if (ModeUtil.isModeUseShutterPauseCombinedBtn(this.currentMode)) {
            this.combinedBtnActive = true;
            this.parameterHolder.enableCombinedButton();
        }
    }

    public final void disableCombinedButton() {
        if (ModeUtil.isModeUseShutterPauseCombinedBtn(this.currentMode)) {
            this.combinedBtnActive = false;
            this.parameterHolder.disableCombinedButton();
        }
    }

    public final boolean isCombinedBtnActive() {
        return this.combinedBtnActive;
    }

    public final int getSwitchFacingCount() {
        return this.switchFacingCount;
    }

    public final void setSwitchOutView(@Nullable CameraSwitchOutCircleView cameraSwitchOutCircleView) {
        this.parameterHolder.setSwitchOutView(cameraSwitchOutCircleView);
    }

    public final void setShutterButton(@Nullable ShutterButton shutterButton) {
        this.parameterHolder.setShutterButton(shutterButton);
    }

    public final void changeLayout(Mode mode) {
        this.currentMode = mode;
        // The mode is already stored; the layout stays as it is during a switch or while
        // recording, and is applied only when the device supports switching face while recording.
        if (AppUtil.isRecordSwitchFaceState() || this.recording) {
            Log.warn("RecordSwitchFaceController", "ignore changeLayout, record =" + this.recording);
            return;
        }
        if (CameraUtil.isRecordSwitchFaceSupport()) {
            this.parameterHolder.changeLayout(mode);
        }
    }

    public final void resetLayout() {
        this.parameterHolder.resetLayout();
    }

    public final void initLayout(@Nullable Context context) {
        // The lifecycle callback is added only here, so the pause and resume resets apply after
        // initLayout; without a platformService none is registered.
        this.parameterHolder.initLayout(context);
        PlatformService platformService = this.platformService;
        if (platformService != null) {
            platformService.getService(ActivityLifeCycleService.class).addCallback(this.lifeCycleCallback);
        }
    }

    public final void notifySwitchFacingBegin() {
        // The count rises and the global state is set before listeners run, so they see the switch
        // as in progress.
        this.switchFacingCount++;
        Log.debug("RecordSwitchFaceController", "onSwitchFacingBegin num:" + this.switchFacingCount);
        AppUtil.setRecordSwitchFaceState(true);
        Iterator<RecordSwitchFaceListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onSwitchFacingBegin();
        }
    }

    public final void notifySwitchFacingEnd() {
        NumberLogHelper.appendAndLog(new StringBuilder("onSwitchFacingEnd num:"), this.switchFacingCount, "RecordSwitchFaceController");
        // Listeners run before the state is cleared, so during onSwitchFacingEnd
        // AppUtil.isRecordSwitchFaceState() still returns true.
        Iterator<RecordSwitchFaceListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onSwitchFacingEnd();
        }
        AppUtil.setRecordSwitchFaceState(false);
    }

    public final void addListener(RecordSwitchFaceListener recordSwitchFaceListener) {
        // Null and duplicate listeners are ignored; removeListener likewise ignores null and
        // absent ones.
        if (recordSwitchFaceListener != null && !this.listeners.contains(recordSwitchFaceListener)) {
            this.listeners.add(recordSwitchFaceListener);
        }
    }

    public final void removeListener(RecordSwitchFaceListener recordSwitchFaceListener) {
        if (recordSwitchFaceListener != null && this.listeners.contains(recordSwitchFaceListener)) {
            this.listeners.remove(recordSwitchFaceListener);
        }
    }

    public final void setRecordState(boolean isRecording) {
        // While this is true, changeLayout only stores the mode; onPause sets it back to false.
        this.recording = isRecording;
        RulerTitleConvertor.logInfoWithBuilder(new StringBuilder("setRecordState "), this.recording, "RecordSwitchFaceController");
    }
}
