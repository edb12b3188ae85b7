/*
 * Coordinates voice-triggered capture by owning at most one capture service, either loudness-based
 * or speech-recognition based, and switching it from the requested mode. Mode changes from
 * onParameterChanged or resume are stored and applied 300 ms later by switchTask on a dedicated
 * looper, so quick successive changes collapse into one switch. The current service is guarded by
 * the manager's monitor and receives the capture lifecycle events. Start, stop and start-failure
 * reports from the service are passed on to registered listeners on the main thread, either
 * directly or through posted tasks that reach the static notify methods.
 */
package com.huawei.camera2.function.mireno;

import android.app.Activity;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.AudioRecordStatusService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.function.mireno.parameter.MireNoModeParameter;
import com.huawei.camera2.function.mireno.parameter.MireNoParameter;
import com.huawei.camera2.function.mireno.parameter.ParameterChangedListener;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MireNoManager implements ParameterChangedListener, CaptureEventListener, OnMireNoStateChangedListener {

    /**
     * Null whenever voice capture is off. It is read and replaced only while holding this
     * manager's monitor.
     */
    private com.huawei.camera2.function.mireno.AbstractMireNoService captureService;

    private MireNoCallback callback;
    private AudioRecordStatusService audioRecordStatusService;
    private Activity activity;
    /**
     * A copy-on-write list, so dispatch iterates over a snapshot while listeners are added from
     * other threads.
     */
    private CopyOnWriteArrayList listeners;
    /**
     * Carries only the dispatch tasks posted here, so clearing all of its messages drops any
     * earlier undelivered state report.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs switchTask off the main thread on the looper supplied by HandlerThreadUtil.
     */
    private Handler voiceHandler;
    /**
     * Created open, so the timed wait in startMireNo returns at once while it stays open and waits
     * at most 500 ms otherwise.
     */
    private final ConditionVariable audioReady = new ConditionVariable(true);
    private UserActionService userActionService;
    /**
     * The last mode requested. switchTask reads it when it runs, not when it is posted.
     */
    private String voiceMode;
    private MireNoParameter parameter;


    /**
     * A null platformService leaves both services null. The audio status service is null-checked
     * before use, and the user action service is handed to new capture services as is.
     */
    public MireNoManager(Activity activity, PlatformService platformService) {
        this.voiceHandler = new Handler(HandlerThreadUtil.getMireNoLooper());
        this.activity = activity;
        this.listeners = new CopyOnWriteArrayList();
        if (platformService != null) {
            this.audioRecordStatusService = platformService.getService(AudioRecordStatusService.class);
            this.userActionService = platformService.getService(UserActionService.class);
        }
    }

    /**
     * Creates a manager that, when resumed, takes the voice capture switch and mode from param.
     *
     * @param activity the camera activity
     * @param param the voice capture switch and mode
     * @param modeParam the supported modes
     * @param actionCallback the user action callback
     * @param platformService the platform service
     */
    public MireNoManager(Activity activity, MireNoParameter param, MireNoModeParameter modeParam,
            UserActionService.ActionCallback actionCallback, PlatformService platformService) {
        this(activity, platformService);
        this.parameter = param;
    }

    /**
     * Starts the stored voice capture mode when the switch is on, or stops voice capture, as a
     * parameter change to that value does.
     */
    public final void resume() {
        // Falls back to "Off" when there is no parameter or the switch is not "on", which stops
        // any running service.
        String mode = "Off";
        if (parameter != null && "on".equals(MireNoParameter.readValue())) {
            mode = MireNoModeParameter.getPersistValueByModeValue(parameter.readModeValue("Off"));
        }
        onParameterChanged(mode);
    }

    /**
     * "Off" clears the audio record status callback and stops the service. Any other value goes to
     * startMireNo, which builds the loudness service for every value except "Recognition".
     */
    private Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            if ("Off".equals(MireNoManager.this.voiceMode)) {
                if (MireNoManager.this.audioRecordStatusService != null) {
                    MireNoManager.this.audioRecordStatusService.setStateCallback(null);
                }
                MireNoManager.this.stopMireNo();
                return;
            }
            MireNoManager.this.startMireNo(MireNoManager.this.voiceMode);
        }
    };

    // Entry points for the tasks posted to the main thread.
    public static void notifyMireNoStart(MireNoManager manager) {
        manager.dispatchMireNoStart();
    }

    public static void notifyMireNoStartFailure(MireNoManager manager) {
        manager.dispatchMireNoStartFailure();
    }

    public static void notifyMireNoStop(MireNoManager manager) {
        manager.dispatchMireNoStop();
    }

    /**
     * May be called from any thread because the list is copy-on-write.
     */
    public final void addListener(OnMireNoStateChangedListener listener) {
        this.listeners.add(listener);
    }

    public final void pause() {
        // Removes a pending switch first, so a queued start does not run after pausing. The
        // service is then paused and destroyed under the lock.
        this.voiceHandler.removeCallbacks(this.switchTask);
        synchronized (this) {
            if (this.captureService != null) {
                this.captureService.onPause();
                stopMireNo();
            }
        }
    }

    /**
     * Kept for services created later and passed on to the current one, so the callback survives
     * mode switches.
     */
    public final void setCallback(MireNoCallback callback) {
        synchronized (this) {
            this.callback = callback;
            if (this.captureService != null) {
                this.captureService.setShutterButtonAction(callback);
            }
        }
    }

    public final synchronized void windowFocusChanged(boolean hasFocus) {
        if (this.captureService != null) {
            this.captureService.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * A null mode or a mode matching the current service type does nothing. Starting from off
     * waits for audioReady and then refuses to start during a call or while audio is taken,
     * reporting failure without creating a service. Switching destroys the old service before
     * building the new one. Audio focus is requested and the timing log is closed only when a
     * service was created.
     */
    public final synchronized void startMireNo(String mode) {
        com.huawei.camera2.function.mireno.AbstractMireNoService recognition;
        Log begin = Log.begin("b", "start voice capture");
        if (mode == null) {
            Log.warn("b", "startMireNo mode = null");
        } else if ((mode.equals("Volume") && (this.captureService instanceof DecibelMireNoService)) || (mode.equals("Recognition") && (this.captureService instanceof RecognitionMireNoService))) {
            Log.debug("b", "same voice capture mode, do not switch. mode = " + mode);
        } else {
            if (this.captureService == null) {
                boolean isCalling = AppUtil.isCalling();
                this.audioReady.block(500);
                boolean audio = AppUtil.isAudioOccupied();
                if (isCalling || audio) {
                    onMireNoStartFailure();
                    Log.debug("b", "voice capture start failure, because calling = " + isCalling + " ,audioOccupied = " + audio);
                    return;
                }
                Log.debug("b", "mute music and fm start.");
            } else {
                this.captureService.destroy();
            }
            if (mode.equals("Recognition")) {
                recognition = new RecognitionMireNoService();
            } else {
                recognition = new DecibelMireNoService();
            }
            // The user action service is set before initialize runs, and the field is assigned
            // before initialize too.
            recognition.setUserActionService(this.userActionService);
            this.captureService = recognition;
            recognition.initialize(this, this.activity, this.callback);
            AppUtil.requestAudioFocus();
            begin.end();
        }
    }

    /**
     * Safe to call repeatedly: the field is cleared after destroy, so a second call finds null and
     * does nothing.
     */
    public final synchronized void stopMireNo() {
        if (this.captureService != null) {
            Log.debug("b", "stop MireNoManager");
            this.captureService.destroy();
            this.captureService = null;
        }
    }

    /**
     * Each forwarder takes the lock, so an event cannot reach a service that a concurrent switch
     * is replacing or destroying.
     */
    @Override
    public final void onCaptureStart() {
        synchronized (this) {
            if (this.captureService != null) {
                this.captureService.onCaptureStart();
            }
        }
    }

    @Override
    public final void onCaptureStop() {
        synchronized (this) {
        }
    }

    @Override
    public final void onCapturePrepare() {
        synchronized (this) {
            if (this.captureService != null) {
                this.captureService.onCapturePrepare();
            }
        }
    }

    @Override
    public final void onCaptureFinished() {
        synchronized (this) {
            if (this.captureService != null) {
                this.captureService.onCaptureFinished();
            }
        }
    }

    @Override
    public final void onCaptureCanceled() {
        synchronized (this) {
            if (this.captureService != null) {
                this.captureService.onCaptureCanceled();
            }
        }
    }

    @Override
    public final void onMireNoStart() {
        Log.debug("b", "voice capture started");
        if (this.mainHandler != null) {
            // Clears any start, stop or failure report still queued, so listeners receive only the
            // latest state.
            this.mainHandler.removeCallbacksAndMessages(null);
        }
        // Listeners are always called on the main thread, inline if already there, otherwise
        // through a posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            dispatchMireNoStart();
        } else if (this.mainHandler != null) {
            this.mainHandler.post(new SwitchedActionTask(this, 11));
        }
    }

    private void dispatchMireNoStart() {
        // Null entries in the list are skipped rather than failing the loop.
        if (this.listeners != null && this.listeners.size() > 0) {
            Iterator<OnMireNoStateChangedListener> it = this.listeners.iterator();
            while (it.hasNext()) {
                OnMireNoStateChangedListener listener = it.next();
                if (listener != null) {
                    listener.onMireNoStart();
                }
            }
        }
    }

    @Override
    public final void onMireNoStop() {
        Log.debug("b", "voice capture stopped");
        // Gives up the audio focus that startMireNo requests after creating a service.
        AppUtil.abandonAudioFocus();
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacksAndMessages(null);
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            dispatchMireNoStop();
        } else if (this.mainHandler != null) {
            this.mainHandler.post(new SwitchRunnable(this, 12));
        }
    }

    private void dispatchMireNoStop() {
        if (this.listeners != null && this.listeners.size() > 0) {
            Iterator<OnMireNoStateChangedListener> it = this.listeners.iterator();
            while (it.hasNext()) {
                OnMireNoStateChangedListener listener = it.next();
                if (listener != null) {
                    listener.onMireNoStop();
                }
            }
        }
    }

    @Override
    public final void onMireNoPause() {
    }

    @Override
    public final void onMireNoResume() {
    }

    /**
     * Unlike stop, this leaves audio focus alone; on the failure path inside startMireNo, focus
     * was never requested.
     */
    @Override
    public final void onMireNoStartFailure() {
        Log.debug("b", "voice capture start failure");
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacksAndMessages(null);
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            dispatchMireNoStartFailure();
        } else if (this.mainHandler != null) {
            this.mainHandler.post(new ShowDispatchTask(this, 11));
        }
    }

    private void dispatchMireNoStartFailure() {
        if (this.listeners != null && this.listeners.size() > 0) {
            Iterator<OnMireNoStateChangedListener> it = this.listeners.iterator();
            while (it.hasNext()) {
                OnMireNoStateChangedListener listener = it.next();
                if (listener != null) {
                    listener.onMireNoStartFailure();
                }
            }
        }
    }

    @Override
    public final void onParameterChanged(String mireNoValue) {
        // A null value is logged and the stored mode stays as it was.
        if (mireNoValue == null) {
            Log.error("b", "voice capture value is null");
            return;
        }
        this.voiceMode = mireNoValue;
        this.voiceHandler.removeCallbacks(this.switchTask);
        // Repeated changes within 300 ms keep only the last. Example: "Volume" and then "Off" 100
        // ms later applies only "Off".
        this.voiceHandler.postDelayed(this.switchTask, 300);
    }

    @Override
    public final void onFakeDataReport(int switchValue, int remainFrames) {
    }
}
