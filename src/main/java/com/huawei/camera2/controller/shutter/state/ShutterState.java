/*
 * Base shutter state, and the default for every shutter-button event and capture-process callback.
 * By default callbacks do nothing, a click captures, and a long click is routed by trigger and
 * mode to three hooks that return false here and are overridden by subclasses. It also provides
 * shared helpers: building capture parameters, reverting the prepare-capture request and unlocking
 * focus. The controller switches states and brackets each one with onEnter and onExit. Orientation
 * and the duration timestamps are static, so their values survive state switches.
 */
package com.huawei.camera2.controller.shutter.state;

import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.AwarenessExpService;
import com.huawei.camera2.api.platform.service.MsdpFlatStateService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.function.focus.operation.focus.AutoFocusNotifier;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CaptureRequestEx;

/**
 * Default implement. Each concrete state overrides necessary methods.
 */
public class ShutterState implements ShutterButton.OnStateChangedListener, Mode.CaptureFlow.CaptureProcessCallback
{
    private static final String TAG = "ShutterState";

    protected final ShutterStateParameter parameter;
    protected final ShutterStateControllerInterface stateController;

    /**
     * Static and shared by all states; a state sets the start time and later states read it
     * through the static getters.
     */
    private static long durationstarttime = 0;
    private static long durationendtime = 0;
    private static long durationtime = 0;
    /**
     * Shared by every state and written by onOrientationChanged on any instance, so a newly built
     * state uses the last reported orientation.
     */
    private static int orientation;
    /**
     * A device reporting fewer than 2 available burst frames cannot burst.
     */
    private static final int MIN_AVAILABLE_BURST_NUM = 2;

    /**
     * Read through isHanderPending(); false unless a subclass sets it.
     */
    protected boolean isHanderPending = false;

    public ShutterState(final ShutterStateParameter parameter, final ShutterStateControllerInterface stateController)
    {
        this.parameter = parameter;
        this.stateController = stateController;
    }

    private boolean burstAvailableChecker()
    {
        // The checks run in order and the first failing one makes the result false, so a null mode
        // is never reached before the configuration and burst-number checks.
        boolean canBurst = true;
        // && binds tighter than ||, so the test reads: burst unsupported, or (an environment
        // exists and capture is unavailable); a null environment does not block burst.
        if (!CustomConfigurationUtil.isBurstCaptureSupported() ||
                parameter.getFunctionEnvironment() != null && !parameter.getFunctionEnvironment().isCaptureAvailable())
        {
            canBurst = false;
        }
        else if (HwCameraAdapterWrap.getCameraAbility().getAvailableBurstNum() < MIN_AVAILABLE_BURST_NUM)
        { // if number < 2, do not support burst
            Log.debug(TAG, "can not burst, burstNum < MIN_ACAILABLE_BURST_NUM");
            canBurst = false;
        }
        else if (parameter.getCurrentMode() == null)
        {
            Log.error(TAG, "can not burst, mode = null");
            canBurst = false;
        }
        else if (CameraUtil.isFrontCamera(parameter.getCurrentCharacteristics()))
        {
            Log.error(TAG, "can not burst, is front camera");
            canBurst = false;
        }
        else if (AppUtil.isBackForFrontCaptureState())
        {
            canBurst = false;
        }
        else
        {
            String currentModeName = parameter.getCurrentMode().getModeConfiguration().getName();
            if (CameraUtilHelper.isBurstSupported(currentModeName))
            {
                // photo mode with the back camera AI switch on does not burst on long click
                if ("com.huawei.camera2.mode.photo.PhotoMode".equals(currentModeName) && CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_BACK_ID))
                {
                    canBurst = false;
                }
                else
                {
                    Log.debug(TAG, "can burst!");
                }
            }
            else
            {
                Log.debug(TAG, "can not burst, do not support zoom");
                canBurst = false;
            }
        }
        return canBurst;
    }

    public static long getDurationendtime()
    {
        return durationendtime;
    }

    public static long getDurationstarttime()
    {
        return durationstarttime;
    }

    public static long getDurationtime()
    {
        return durationtime;
    }

    public static int getOrientation()
    {
        return orientation;
    }

    public boolean onFocused()
    {
        return false;
    }

    public static void setDurationendtime(final long durationendtime)
    {
        ShutterState.durationendtime = durationendtime;
    }

    public static void setDurationstarttime(final long durationstarttime)
    {
        ShutterState.durationstarttime = durationstarttime;
    }

    public static void setDurationtime(final long durationtime)
    {
        ShutterState.durationtime = durationtime;
    }

    protected void addFlatAndFaceDirectionReport(final CaptureParameter captureParameter)
    {
        // getCurrentMode() must be non-null here; a missing platform service or a null capture
        // parameter adds nothing.
        PlatformService platformService = parameter.getCurrentMode().getPlatformService();
        if (platformService == null || captureParameter == null)
        {
            return;
        }
        // report flat status
        MsdpFlatStateService flatStateService = platformService.getService(MsdpFlatStateService.class);
        if (flatStateService != null && flatStateService.getMsdpFlatState())
        {
            // Added only when the device reports flat; otherwise the key is absent rather than
            // "false".
            captureParameter.addParameter("msdpFlatStatus", "true");
        }
        // report face direction
        AwarenessExpService awarenessService = platformService.getService(AwarenessExpService.class);
        if (awarenessService != null)
        {
            int faceDirection = awarenessService.getFaceDirection();
            // Only non-negative directions are reported: 90 becomes "90", while -1 adds nothing.
            if (faceDirection >= 0)
            {
                captureParameter.addParameter("swingFaceDirection", String.valueOf(faceDirection));
            }
        }
    }

    protected void cancelPrepareCaptureFlag()
    {
        // Undoes the preparation from the idle touch-down, using the same precedence: fast notify
        // first, then the prepare flag.
        if (parameter.isFastNotifySupported())
        {
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(9);
        }
        else if (parameter.isPrepareCaptureSupported())
        {
            parameter.getCurrentMode().getModePlugin().getMode().getPreviewFlow().setParameter(
                    CaptureRequestEx.HUAWEI_PREPARE_CAPTURE_FLAG, (byte) 2);
            // Unlike the set path, which issues a preview capture only when focus locking fails,
            // the revert path always issues one after setting flag value 2.
            parameter.getCurrentMode().getModePlugin().getMode().getPreviewFlow().capture(null);
        }
        else
        {
            Log.pass();
        }
    }

    @Override
    public void onCancelled()
    {
    }

    @Override
    public void onCaptureProcessCanceled()
    {

    }

    @Override
    public void onCapturePostProcessCanceled()
    {

    }

    @Override
    public void onCaptureProcessFinished()
    {

    }

    /**
     * generate a CaptureParameter for capture
     *
     * @param trigger from which hardware keys
     * @return CaptureParameter
     */
    protected CaptureParameter generateCaptureParameter(final String trigger)
    {
        // Every parameter carries the camera type, the mode type, the trigger, the shared
        // orientation and, when available, the flat and face-direction reports.
        int camera = CameraUtil.getCurrentCameraType(parameter.getCurrentCharacteristics());
        ModeType modeType = parameter.getCurrentMode().getModeConfiguration().getModeType();
        CaptureParameter captureParameter = new CaptureParameter(camera, modeType);
        captureParameter.addParameter("trigger",
                trigger == null ? "shutterButton" : trigger);
        Util.addOrientationCaptureParameter(captureParameter, orientation);
        addFlatAndFaceDirectionReport(captureParameter);
        return captureParameter;
    }

    /**
     * generate a CaptureParameter for capture
     *
     * @param trigger          from which hardware keys
     * @param shutterEventType the type of click event
     */
    protected CaptureParameter generateCaptureParameter(final String trigger, final String shutterEventType)
    {
        CaptureParameter captureParameter = generateCaptureParameter(trigger);
        // Adds the event type that callers pass, "click" or "longclick", on top of the
        // single-argument result.
        captureParameter.setShutterEventType(shutterEventType);
        return captureParameter;
    }

    @Override
    public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result)
    {
    }

    @Override
    public void onCaptureProcessConfirmed()
    {
    }

    @Override
    public void onCaptureProcessFailed(CaptureFailure captureFailure)
    {
    }

    @Override
    public void onCaptureProcessStarted(Mode.UserEventType userEventType)
    {
    }

    @Override
    public void onCapturePostProcessCompleted()
    {
    }

    @Override
    public void onCaptureProcessPrepare()
    {
    }

    @Override
    public void onCaptureProcessPrepareFailed()
    {
    }

    public void onEnter()
    {
    }

    public void onExit()
    {
    }

    @Override
    public void onInterrupted()
    {
    }

    /**
     * Whether the GIF guide stays hidden in this state: it does while a GIF is being captured.
     *
     * @return true in the GIF capture state
     */
    public boolean shouldSkipGifGuide()
    {
        return this instanceof ShutterCosplayGifState;
    }

    public boolean isHanderPending()
    {
        return isHanderPending;
    }

    @Override
    public void onTouchDown(final String trigger)
    {
    }

    @Override
    public void onClick(final String trigger)
    {
        // Default click captures without an event type and ignores whether the capture started;
        // the idle state overrides this.
        parameter.getCurrentMode().getModePlugin().capture(generateCaptureParameter(trigger));
    }

    @Override
    public final boolean onLongClick(String trigger, View view)
    {
        if (parameter == null)
        {
            return false;
        }
        boolean handled = false;
        if ("bluetooth".equals(trigger))
        {
            if (view instanceof ShutterButton)
            {
                ((ShutterButton) view).doShutterButtonRelease(new CameraKeyEvent.ShutterEvent(0, trigger));
            }
            handled = false;
        }
        else if (stateController.isBurstDisabled(AppUtil.getContext()))
        {
            handled = false;
        }
        else if ("slideCapture".equals(trigger))
        {
            Log.debug(TAG, "side capture long click");
            handled = false;
        }
        else if ("com.huawei.camera2.mode.panorama3d.Panorama3DMode".equals(parameter.getCurrentMode().getModeConfiguration().getName()))
        {
            handled = onLongClickInPanorama3D(trigger);
        }
        else if ("com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode".equals(parameter.getCurrentMode().getModeConfiguration().getName())
                || "com.huawei.camera2.mode.animoji.AnimojiGIFMode".equals(parameter.getCurrentMode().getModeConfiguration().getName())
                || "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode".equals(parameter.getCurrentMode().getModeConfiguration().getName()))
        {
            handled = onLongClickInCosplayGif(trigger);
        }
        else
        {
            // Burst needs both the checker and the burst plugin's own availability check; even
            // then the base hook returns false, so only states that override onLongClickToBurst
            // act on it.
            if (burstAvailableChecker())
            {
                ModePluginWrap burstMode = parameter.getPluginManager().getModePlugin("com.huawei.camera2.mode.burst.BurstMode");
                if (null != burstMode && burstMode.checkAvailable(parameter.getCurrentCharacteristics()))
                {
                    handled = onLongClickToBurst(trigger, burstMode);
                } else
                {
                    handled = false;
                }
            }
        }

        return handled;
    }

    protected boolean onLongClickInPanorama3D(final String trigger)
    {
        return false;
    }

    protected boolean onLongClickInCosplayGif(final String trigger)
    {
        return false;
    }

    protected boolean onLongClickToBurst(final String trigger, final ModePluginWrap burstModePlugin)
    {
        return false;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public void onOrientationChanged(final int orientation)
    {
        ShutterState.orientation = orientation;
    }

    public void onSessionAvailable(final boolean available)
    {

    }

    protected void unlockFocus(boolean isIgnorePressed)
    {
        // Passing false leaves focus locked while the shutter button is pressed; true unlocks it
        // regardless.
        if (isIgnorePressed || !parameter.isShutterButtonPressed())
        {
            int waitTime = AutoFocusNotifier.unlockFocusTimeDelay;
            // The wait defaults to AutoFocusNotifier.unlockFocusTimeDelay and drops to 0 when
            // motion detection reports movement, so focus unlocks immediately while the device
            // moves.
            if (parameter.getMotionDetectService() != null && parameter.getMotionDetectService().isMoving())
            {
                waitTime = 0;
            }
            Log.debug(TAG, "waitTime=" + waitTime);
            parameter.getFocusService().unlockFocus(waitTime);
        }
    }
}
