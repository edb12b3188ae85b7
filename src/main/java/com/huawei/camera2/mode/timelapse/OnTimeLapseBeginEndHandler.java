/*
 * Drives the camera UI around one time-lapse recording by reacting to capture-process callbacks.
 * Start plays a sound, hides the continuous-focus indicator, then shows a bottom tip and starts a
 * blinking recorder timer that joins the move manager. Completion, and failure routed through it,
 * plays another sound, restores focus, starts the shutter drawable's loading state, shows a saving
 * full-screen view and tears the timer down. The later post-process callbacks end that loading
 * state, either completed or reset, and hide the saving view. All view work is posted to a
 * main-looper handler, while the sound and focus calls run on the calling thread.
 */
package com.huawei.camera2.mode.timelapse;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.commonui.SavingFullscreenView;
import com.huawei.camera2.ui.element.drawable.mode.TimeLapseVideoDrawable;
import com.huawei.camera2.utils.Log;

public class OnTimeLapseBeginEndHandler extends CameraCaptureProcessCallback {
    private static final String TAG = ("OSGI_NCAM_" + OnTimeLapseBeginEndHandler.class.getSimpleName());
    private final Context context;
    private final FocusService focusService;
    private final TipsPlatformService tipService;
    private boolean needShowTime = true;
    private final UiController uiController;
    private final TimeLapseVideoDrawable timeLapseDrawable;
    /**
     * Bound to the main looper, so each posted runnable changes views on the UI thread whichever
     * thread delivers the callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public OnTimeLapseBeginEndHandler(Context context, FocusService focusService, TipsPlatformService tipService, UiController uiController, Bus bus, TimeLapseVideoDrawable timeLapseVideoDrawable) {
        super();
        this.context = context;
        this.focusService = focusService;
        this.tipService = tipService;
        this.uiController = uiController;
        this.timeLapseDrawable = timeLapseVideoDrawable;
    }

    @Override
    public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
        SoundUtil.playSound(this.context, 1);
        if (focusService != null) {
            focusService.showCafIndicator(false);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                tipService.showBottomTextTip(2131427809);
                // Position type and blinking are set before the timer is started on the lines that
                // follow.
                showTimeLapseTimeText();
                if (uiController != null && uiController.getRecorderTimer() != null) {
                    uiController.getRecorderTimer().setRecordIconView();
                    uiController.getRecorderTimer().start();
                }
                if (uiController != null && uiController.getMoveManager() != null) {
                    // Adding the timer as a child moveable is paired with its removal in the
                    // completion path.
                    uiController.getMoveManager().addChildMoveable((Moveable) uiController.getRecorderTimer());
                }
            }
        });
    }

    /**
     * The blink and position type set here are undone on completion, where the position type goes
     * back to 0.
     */
    private void showTimeLapseTimeText() {
        if (uiController.getRecorderTimer() != null) {
            uiController.getRecorderTimer().setPositionType(3);
            uiController.getRecorderTimer().setIsBlink(true);
        }
    }

    @Override
    public void onCaptureProcessFailed(CaptureFailure failure) {
        // A failure reuses the completion path with null parameter and result, so the UI teardown
        // is the same; the completion body never reads either argument.
        onCaptureProcessCompleted(null, null);
    }

    @Override
    public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
        SoundUtil.playSound(this.context, 8);
        // Shows the focus indicator again that the start path hid, then unlocks focus with a 0L
        // argument.
        focusService.showCafIndicator(true);
        focusService.unlockFocus(0L);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The loading state started here is ended by completeLoading or reset in the
                // post-process callbacks below.
                timeLapseDrawable.startLoading();
                tipService.hideBottomTextTip();
                if (uiController != null) {
                    // This saving view stays up until a post-process callback hides it.
                    uiController.showFullScreenView(new SavingFullscreenView(context));
                    Log.d(TAG, "show video time end");
                    RecorderTimerInterface recorderTimer = uiController.getRecorderTimer();
                    if (recorderTimer != null) {
                        // Stop, clear and position type 0 reverse the timer setup from the start
                        // path, and the removal below mirrors addChildMoveable.
                        recorderTimer.stop();
                        recorderTimer.clear();
                        recorderTimer.setPositionType(0);
                        if (uiController.getMoveManager() != null) {
                            uiController.getMoveManager().remove((Moveable) recorderTimer);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCapturePostProcessCanceled() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancellation resets the shutter drawable instead of completing it, then hides
                // the saving view shown at completion.
                timeLapseDrawable.reset();
                uiController.hideFullScreenView();
            }
        });
    }

    @Override
    public void onCapturePostProcessCompleted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A successful post-process finishes the loading animation before the saving view
                // is hidden.
                timeLapseDrawable.completeLoading();
                uiController.hideFullScreenView();
            }
        });
    }

}
