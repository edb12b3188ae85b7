/*
 * Resting shutter state and the hub from which captures start. Touch-down prepares the sensor,
 * either by a fast-notify command or by a prepare-capture flag, then locks focus; it moves to the
 * early-capture prepare state when click-down capture applies. A click captures directly, except
 * that a front-camera volume-key press is delayed; burst and GIF modes ignore clicks. Long clicks
 * are routed by the base class to the Panorama 3D, GIF or burst hooks here, and a capture prepare
 * callback moves to the capturing state. A capture that fails to start unlocks focus.
 */
package com.huawei.camera2.controller.shutter.state;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.camera2.controller.HwCameraAdapterWrap;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

public class ShutterIdleState extends ShutterState
{
    private static final String TAG = "ShutterIdleState";

    private static final String SHUTTERIDLESTATE_ONTOUCHDOWN = "ShutterIdleState.onTouchDown";

    /**
     * Delay, in milliseconds, before a volume-key press on the front camera captures.
     */
    private static final int VOLUMEKEY_CAPTURE_DELAY_TIME = 200;

    /**
     * Only holds the delayed volume-key capture; onExit clears it so a capture still pending does
     * not fire after idle is left.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * When true, onEnter unlocks focus; callers that replay a click or burst pass false so focus
     * stays locked for that capture.
     */
    private final boolean isUnlockFocusOnEnter;

    public ShutterIdleState(final ShutterStateParameter parameter, final ShutterStateControllerInterface stateController, final boolean isUnlockFocusOnEnter)
    {
        super(parameter, stateController);
        this.isUnlockFocusOnEnter = isUnlockFocusOnEnter;
    }

    private boolean isSupportClickDownCapture(String curModeName, String trigger)
    {
        // All three must hold: the mode allows it, the trigger is exactly "shutterButton" (so a
        // null trigger fails), and the camera characteristics support it.
        return CameraUtil.isModeSupportClickDownCapture(curModeName)
                && "shutterButton".equals(trigger)
                && CameraUtil.isClickDownCaptureSupported(parameter.getCurrentCharacteristics());
    }

    @Override
    public void onCancelled()
    {
        Log.info(TAG, Log.Domain.WKF, "shutterButton on Cancelled");
        // Reverts the prepare flag set in onTouchDown; passing false leaves focus locked while the
        // shutter button is still pressed.
        cancelPrepareCaptureFlag();
        unlockFocus(false);
    }

    @Override
    public void onCaptureProcessPrepare()
    {
        stateController.switchState(new ShutterCapturingState(parameter, stateController));
    }

    @Override
    public void onCaptureProcessPrepareFailed()
    {
        // Only the prepare flag is reverted; the state stays idle.
        cancelPrepareCaptureFlag();
    }

    @Override
    public void onClick(@NonNull final String trigger)
    {
        // Burst captures are driven from the burst state, so a plain click in burst mode does
        // nothing here.
        if ("com.huawei.camera2.mode.burst.BurstMode".equals(parameter.getCurrentMode().getModeConfiguration().getName()))
        {
            Log.info(TAG, Log.Domain.OPS, "BurstMode should not respond OnClick event");
            return;
        }

        if ("com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode".equals(parameter.getCurrentMode().getModeConfiguration().getName())
                || "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode".equals(parameter.getCurrentMode().getModeConfiguration().getName())
                || "com.huawei.camera2.mode.animoji.AnimojiGIFMode".equals(parameter.getCurrentMode().getModeConfiguration().getName()))
        {
            Log.info(TAG, Log.Domain.OPS, "GIF mode should not respond OnClick event");
            return;
        }

        if ("volumeKey".equals(trigger) && CameraUtil.isFrontCamera(parameter.getCurrentCharacteristics()))
        {
            // Dropping any earlier pending capture collapses rapid presses into one capture:
            // presses at 0 ms and 100 ms give a single capture at 300 ms.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // A false result means the capture did not start; focus is unlocked even if
                    // the shutter is still pressed.
                    if (!parameter.getCurrentMode().getModePlugin().capture(generateCaptureParameter(trigger, "click")))
                    {
                        unlockFocus(true);
                    }
                }
            }, VOLUMEKEY_CAPTURE_DELAY_TIME);
        }
        else
        {
            if (!parameter.getCurrentMode().getModePlugin().capture(generateCaptureParameter(trigger, "click")))
            {
                unlockFocus(true);
            } else
            {
                Log.pass();
            }
        }
    }

    @Override
    public void onEnter()
    {
        if (isUnlockFocusOnEnter)
        {
            unlockFocus(false);
        }
    }

    @Override
    public void onExit()
    {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected boolean onLongClickInCosplayGif(final String trigger)
    {
        Log.info(TAG, Log.Domain.OPS, "onLongClickInCosplayGif");
        // The start time goes into the static field shared by all states, so the GIF state can
        // read it after the switch below.
        setDurationstarttime(System.currentTimeMillis());
        Log.debug(TAG, "start time:" + getDurationstarttime());
        if (!parameter.getCurrentMode().getModePlugin().capture(generateCaptureParameter(trigger, "longclick")))
        {
            unlockFocus(true);
        }
        // The switch to the GIF state happens whether or not the capture started.
        stateController.switchState(new ShutterCosplayGifState(parameter, stateController, trigger));

        return true;
    }

    @Override
    protected boolean onLongClickInPanorama3D(final String trigger)
    {
        if (!parameter.getCurrentMode().getModePlugin().capture(generateCaptureParameter(trigger, "longclick")))
        {
            unlockFocus(true);
        }
        // As with GIF, the switch to the Panorama 3D capturing state happens even when the capture
        // fails to start.
        stateController.switchState(new ShutterPanorama3dCapturingState(parameter, stateController, trigger));

        return true;
    }

    @Override
    protected boolean onLongClickToBurst(String trigger, ModePluginWrap burstModePlugin)
    {
        stateController.switchState(new ShutterBurstingState(parameter, stateController, burstModePlugin, trigger));

        return true;
    }

    @Override
    public void onTouchDown(String trigger)
    {
        Log logBegin = Log.begin(TAG, SHUTTERIDLESTATE_ONTOUCHDOWN);
        super.onTouchDown(trigger);
        // Panorama 3D skips sensor preparation, focus locking and early capture entirely.
        if ("com.huawei.camera2.mode.panorama3d.Panorama3DMode".equals(parameter.getCurrentMode().getModeConfiguration().getName()))
        {
            logBegin.end();
            return;
        }
        Log logPrecaptureLog = Log.begin(TAG, "PreCaptureSent");
        Log logScene = Log.begin(TAG, "CameraScene.onCaptureStart()");
        CameraScene.fastHibernation();
        logScene.end();
        boolean isPrepare = false;
        // Fast notify takes precedence over the prepare flag; cancelPrepareCaptureFlag checks in
        // the same order and sends the matching revert (command 9, or flag value 2).
        if (parameter.isFastNotifySupported())
        {
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(4);
        }
        else if (parameter.isPrepareCaptureSupported())
        {
            Log.debug(TAG, "set prepare capture flag start");
            parameter.getCurrentMode().getModePlugin().getMode().getPreviewFlow().setParameter(
                    CaptureRequestEx.HUAWEI_PREPARE_CAPTURE_FLAG, (byte) 1);
            isPrepare = true;
        }
        else
        {
            Log.pass();
        }
        logPrecaptureLog.end();
        // lockFocus is called in every case because it is the left operand; the extra preview
        // capture is sent only when locking returned false and the prepare flag was set, so the
        // fast-notify path never does this.
        if (!parameter.getFocusService().lockFocus() && isPrepare)
        {
            parameter.getCurrentMode().getModePlugin().getMode().getPreviewFlow().capture(null);
        }
        if (isSupportClickDownCapture(parameter.getCurrentMode().getModeConfiguration().getName(), trigger))
        {
            // The switch comes after focus locking, so the early-capture states start with the
            // focus request already made.
            stateController.switchState(new ShutterEarlyCapturePrepareState(parameter, stateController, trigger));
        }
        logBegin.end();
    }
}
