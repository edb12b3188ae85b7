/*
 * Runs a burst shoot from the shutter. onReset checks the save backlog and free memory, builds the
 * multi-capture parameter and queues message 1 on burstHandler. Handling that message copies the
 * current mode's request settings into a CaptureSettings snapshot and switches the preview to the
 * burst mode plugin; startBurst then replays the snapshot onto the plugin's capture flow and calls
 * capture. The fields burstMode, pendingMode, captureParameter and burstSettings carry data
 * between these steps, which run on the main looper or the mode-switch looper. Lack of resources,
 * failures and interruptions move the controller to ShutterIdleState.
 */
package app.shutter.state;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;

import androidx.activity.JobById;

import app.mode3.ModePluginWrap;
import debug.DebugLogger;
import app.belmetra.CameraLogHelper;
import app.ui.CaptureMetadataKeys;

import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.internal.BurstPreviewFlowImpl;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.shutter.state.ShutterStateControllerInterface;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

/**
 * The ShutterState while processing burst shoot.
 *
 */
public final class BurstShutterState extends ShutterState
{
    public static final int initialValue = 0;
    private final ModePluginWrap mode;
    /**
     * Trigger name reported in the capture parameter; onReset substitutes "shutterButton" when it
     * is null.
     */
    private final String trigger;

    /**
     * On algorithm architecture 1 burst messages run on the main thread, otherwise on the
     * mode-switch thread; in both cases each message goes to handleBurstMessage before the default
     * handling. onExit clears this handler, so queued work is dropped when the state is left.
     */
    private final Handler burstHandler = Util.isAlgoArch1()
            ? new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            BurstShutterState.handleBurstMessage(BurstShutterState.this, msg);
            super.handleMessage(msg);
        }
    } : new Handler(HandlerThreadUtil.getModeSwitchLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            BurstShutterState.handleBurstMessage(BurstShutterState.this, msg);
            super.handleMessage(msg);
        }
    };
    /**
     * Built in onReset and reused both by startBurst and by onInterrupted for a further capture
     * call.
     */
    private CaptureParameter captureParameter;
    /**
     * Mode that was current when onReset ran; its request builder supplies the settings copied
     * into burstSettings, and returnToRealMode makes it current again.
     */
    private ModePluginWrap burstMode;
    /**
     * Set only after message 1 is queued in onReset; onInterrupted treats a non-null value as a
     * sign that the burst was launched.
     */
    private ModePluginWrap pendingMode;

    /**
     * Snapshot created on the first message 1 and reused afterwards, so a field that is not
     * reassigned keeps its earlier value.
     */
    private CaptureSettings burstSettings;

    /**
     * Construction method of BurstShutterState.
     *
     * @param context context
     * @param controller shutter control interface
     */
    public BurstShutterState(ShutterStateContext context, ShutterStateControllerInterface controller, ModePluginWrap mode, String trigger)
    {
        super(context, controller);
        this.mode = mode;
        this.trigger = trigger;
    }
    
    /**
     * Leaves burst mode: it does nothing unless the context's current mode is the burst mode
     * plugin, and then sets burstMode as the current mode, passing false as the last argument.
     */
    public static void returnToRealMode(BurstShutterState burstState)
    {
        ShutterStateContext shutterContext= burstState.context;
        String modeName = "com.huawei.camera2.mode.burst.BurstMode";
        if (modeName.equals(shutterContext.getMode().getModeConfiguration2().getName()))
        {
            Log.debug("a", "burst mode set current mode to real mode");
            shutterContext.getStartPreview().setCurrentMode(null, burstState.burstMode, false);
        }
    }

    /**
     * Only message code 1 is handled and other codes are ignored. Without a request builder
     * nothing is copied and no mode switch happens.
     */
    static void handleBurstMessage(BurstShutterState burst, Message msg)
    {
        switch (msg.what)
        {
            case 1:
                final CaptureRequestBuilder builder = burst.burstMode.getModePlugin().getMode().getCaptureFlow().getRequestBuilder();
                if (builder != null)
                {
                    if (burst.burstSettings == null)
                    {
                        burst.burstSettings = new CaptureSettings();
                    }
                    burst.burstSettings.afMode = builder.get(CaptureRequest.CONTROL_AF_MODE);
                    burst.burstSettings.focusDistance = builder.get(CaptureRequest.LENS_FOCUS_DISTANCE);
                    burst.burstSettings.exposureCompensation = builder.get(CaptureMetadataKeys.exposureCompValue);
                    burst.burstSettings.aeRegions = builder.get(CaptureRequest.CONTROL_AE_REGIONS);
                    try
                    {
                        // hwAeRegions is copied only when the builder returns an int array; if
                        // reading it throws, the error is logged and the field keeps its earlier
                        // value, which is null on a new snapshot.
                        if (builder.get(CaptureMetadataKeys.hwAeRegions) instanceof int[])
                        {
                            burst.burstSettings.hwAeRegions = builder.get(CaptureMetadataKeys.hwAeRegions);
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                        Log.error("a", "Get " + CaptureMetadataKeys.hwAeRegions + "failed." + CameraUtil.getExceptionMessage(e));
                    }
                    catch (Exception e)
                    {
                        Log.error("a", "Get " + CaptureMetadataKeys.hwAeRegions + "failed. " + CameraUtil.getExceptionMessage(e));
                    }
                    burst.burstSettings.aeMode = builder.get(CaptureRequest.CONTROL_AE_MODE);
                    burst.burstSettings.flashMode = builder.get(CaptureRequest.FLASH_MODE);
                    burst.burstSettings.thumbnailSize = builder.get(CaptureRequest.JPEG_THUMBNAIL_SIZE);
                    burst.burstSettings.cropRegion = builder.get(CaptureRequest.SCALER_CROP_REGION);
                    // Zoom is read from the standard zoom ratio key when the platform supports it,
                    // else from the vendor zoom key; startBurst writes it back to the vendor key
                    // and, when supported, to the standard key too.
                    burst.burstSettings.zoomRatio = CameraUtil.isControlZoomRatioSupported()
                            ? builder.get(CaptureMetadataKeys.standardZoomRatio)
                            : builder.get(CaptureMetadataKeys.zoomRatio);
                    burst.burstSettings.faceBeautyMode = builder.get(CaptureMetadataKeys.faceBeautyMode);
                    burst.burstSettings.faceBeautyLevel = builder.get(CaptureMetadataKeys.faceBeautyLevel);
                    burst.burstSettings.jalteRo = builder.get(CaptureMetadataKeys.jalteRo);
                    burst.burstSettings.underWaterMode = builder.get(CaptureMetadataKeys.underWaterMode);
                    burst.burstSettings.colorEffectMode = builder.get(CaptureMetadataKeys.colorEffectMode);
                    burst.burstSettings.colorEffectLevel = builder.get(CaptureMetadataKeys.colorEffectLevel);
                    burst.burstSettings.colorMode = builder.get(CaptureMetadataKeys.colorMode);
                    burst.burstSettings.captureStreamResolution = builder.get(CaptureMetadataKeys.captureStreamResolution);
                    ShutterStateContext context = burst.context;

                    // The settings are copied before this switch because burst.burstMode's builder
                    // is their source; after setCurrentMode and setMode the burst plugin is the
                    // context's mode.
                    ModePluginWrap currentModePluginWrap = context.getPluginManager().getModePlugin("com.huawei.camera2.mode.burst.BurstMode");
                    context.getStartPreview().setCurrentMode(null, currentModePluginWrap, false);
                    context.setMode(currentModePluginWrap);
                    Mode.CaptureFlow previewFlowImpl = currentModePluginWrap.getModePlugin().getMode().getPreviewFlow();
                    // The burst starts here only when the preview flow is a BurstPreviewFlowImpl
                    // and restartIfNeed returns false; otherwise this message starts no capture,
                    // and onFocusLockChanged can call startBurst later while burst mode is
                    // current.
                    if (previewFlowImpl instanceof BurstPreviewFlowImpl)
                    {
                        BurstPreviewFlowImpl preview = (BurstPreviewFlowImpl) previewFlowImpl;
                        if (!preview.restartIfNeed())
                        {
                            burst.startBurst(currentModePluginWrap);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies burstSettings to the capture flow of the given plugin and then captures with
     * captureParameter, so burstSettings must already have been filled by handleBurstMessage.
     */
    private void startBurst(ModePluginWrap currentModePluginWrap)
    {
        Log.debug("a", "doStartBurst");
        CaptureRequestBuilder builder = burstMode.getModePlugin().getMode().getCaptureFlow().getRequestBuilder();
        // The builder of burstMode is only checked here; a null builder stops the burst before any
        // parameter is set.
        if (builder == null)
        {
            Log.warn("a", "Get request builder failed.");
            return;
        }
        Mode.CaptureFlow cptflw = CaptureFlowUtil.getCaptureFlow2(currentModePluginWrap);
        Log.info("a", Log.Domain.WKF, "Start burst shooting.");
        cptflw.setParameter(CaptureRequest.CONTROL_AF_MODE, burstSettings.afMode);
        cptflw.setParameter(CaptureRequest.LENS_FOCUS_DISTANCE, burstSettings.focusDistance);
        cptflw.setParameter(CaptureMetadataKeys.exposureCompValue, burstSettings.exposureCompensation);
        cptflw.setParameter(CaptureMetadataKeys.hwAeRegions, burstSettings.hwAeRegions);
        cptflw.setParameter(CaptureRequest.CONTROL_AE_REGIONS, burstSettings.aeRegions);
        // On algorithm architectures 1 and 2 the saved AE and flash modes are replaced, with AE
        // forced on and flash off; other devices reuse the copied values.
        cptflw.setParameter(CaptureRequest.CONTROL_AE_MODE,
                (Util.isAlgoArch1() || Util.isAlgoArch2()) ? CaptureRequest.CONTROL_AE_MODE_ON : burstSettings.aeMode);
        cptflw.setParameter(CaptureRequest.FLASH_MODE,
                (Util.isAlgoArch1() || Util.isAlgoArch2()) ? CaptureRequest.FLASH_MODE_OFF : burstSettings.flashMode);
        cptflw.setParameter(CaptureRequest.JPEG_THUMBNAIL_SIZE, burstSettings.thumbnailSize);
        cptflw.setParameter(CaptureRequest.SCALER_CROP_REGION, burstSettings.cropRegion);
        Log.info("a", "shutter bursting zoom ratio : " + burstSettings.zoomRatio);
        cptflw.setParameter(CaptureMetadataKeys.zoomRatio, burstSettings.zoomRatio);
        if (CameraUtil.isControlZoomRatioSupported())
        {
            cptflw.setParameter(CaptureMetadataKeys.standardZoomRatio, burstSettings.zoomRatio);
        }
        cptflw.setParameter(CaptureMetadataKeys.faceBeautyMode, burstSettings.faceBeautyMode);
        cptflw.setParameter(CaptureMetadataKeys.faceBeautyLevel, burstSettings.faceBeautyLevel);
        cptflw.setParameter(CaptureMetadataKeys.jalteRo, burstSettings.jalteRo);
        cptflw.setParameter(CaptureMetadataKeys.underWaterMode, burstSettings.underWaterMode);
        cptflw.setParameter(CaptureMetadataKeys.colorEffectMode, burstSettings.colorEffectMode);
        cptflw.setParameter(CaptureMetadataKeys.colorEffectLevel, burstSettings.colorEffectLevel);
        cptflw.setParameter(CaptureMetadataKeys.colorMode, burstSettings.colorMode);
        cptflw.setParameter(CaptureMetadataKeys.captureStreamResolution, burstSettings.captureStreamResolution);
        Log.info("a", "Start burst with compensation value = " + burstSettings.exposureCompensation);
        currentModePluginWrap.getModePlugin().capture(captureParameter);
    }

    @Override
    public void onEnter()
    {
        // The burst is started through onReset only when the controller reports focus or needs a
        // pre-AE trigger; otherwise entering does nothing.
        if (controller.isFocused() || controller.isNeedPreAeTrigger())
        {
            onReset();
        }
    }

    @Override
    public void onExit()
    {
        // Passing null removes every callback and message, including a queued message 1 and any
        // posted runnables.
        burstHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReset()
    {
        MediaSaveManager saveManager = MediaSaveManager.instance();
        ShutterStateContext context = this.context;
        boolean enabled;
        // A burst is allowed only with at most 40 pending save tasks and enough free memory; with
        // 41 pending tasks a string resource is shown as a toast for 2000 ms and the state falls
        // back to idle.
        if (saveManager.getRemainSaveTaskCount() <= 40 && AppUtil.hasFreeMemoryForBurst())
        {
            enabled = true;
        }
        else
        {
            context.getTipsService().showToast(
                    AppUtil.getContext().getResources().getString(2131887651), 2000);
            enabled = false;
        }
        if (enabled)
        {
            final SilentCameraCharacteristics characteristics = context.getCharacteristics();
            ModePluginWrap currentModePluginWrap = this.mode;
            // A null characteristics object skips the availability check and lets the burst
            // proceed.
            if (characteristics == null || currentModePluginWrap.getModePlugin().isAvailable(context.getCharacteristics()))
            {
                Log.info("a", Log.Domain.WKF, "Switch to burst mode.");
                // The current mode is recorded before message 1 switches the context to the burst
                // plugin.
                burstMode = context.getMode();
                captureParameter = new CaptureParameter(CameraUtil.getCurrentCameraType(
                                context.getCharacteristics()), ModeType.MULTI_CAPTURE);
                captureParameter.addParameter("cm",
                        ConfigurationMap.getReportModeName("com.huawei.camera2.mode.burst.BurstMode"));
                captureParameter.addParameter("trigger",
                        null != trigger ? trigger : "shutterButton");
                Util.addOrientationCaptureParameter(captureParameter, ShutterState.getOrientation());
                addSensorParameters(captureParameter);
                // The message is only queued here, so pendingMode is set before handleBurstMessage
                // can run, and the return skips the fallback to ShutterIdleState.
                burstHandler.sendEmptyMessage(1);
                pendingMode = currentModePluginWrap;
                return;
            }
        }
        // Reached when resources are short or the burst plugin is unavailable, returning the
        // shutter to idle.
        controller.switchState(new ShutterIdleState(context, controller, true));
    }

    @Override
    public void onFocusLockChanged(boolean focusLocked)
    {
        String tag = "a";
        CameraLogHelper.logDebugWithFlag("onSessionAvailable: ", focusLocked, tag);
        // Only a gained focus lock leads to a burst start; the start is posted to burstHandler and
        // runs only if the plugin manager's current mode is then the burst mode.
        if (!focusLocked)
        {
            return;
        }
        burstHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ModePluginWrap currentModePluginWrap = context.getPluginManager().getCurrentMode();
                String modeName = "com.huawei.camera2.mode.burst.BurstMode";
                if (currentModePluginWrap != null && currentModePluginWrap.getModeConfiguration2() != null &&
                        DebugLogger.isMode(currentModePluginWrap, modeName))
                {
                    Log.debug("a", "session available in burst mode");
                    startBurst(currentModePluginWrap);
                }
            }
        });
    }

    @Override
    public void onCaptureProcessCompleted(CaptureParameter captureParameter0, TotalCaptureResult result)
    {
        ShutterStateContext context = this.context;
        String name = "com.huawei.camera2.mode.burst.BurstMode";
        // Completion in any other mode is ignored; in burst mode a JobById with id 4 is posted to
        // burstHandler and the pressed flag is reset.
        if (name.equals(context.getMode().getModeConfiguration2().getName()))
        {
            burstHandler.post(new JobById(this, 4));
            context.resetPressed();
            Log.debug("a", "burst mode CameraCaptureStateCallback onCaptureCompleted");
        }
    }

    @Override
    public void onCaptureProcessFailed(CaptureFailure failure)
    {
        // A failure with reason 10 is ignored and the burst state stays; a null failure or any
        // other reason returns to idle.
        if (failure != null && failure.getReason() == 10)
        {
            return;
        }
        controller.switchState(new ShutterIdleState(context, controller, true));
    }

    @Override
    public void onInterrupted()
    {
        Log.info("a", Log.Domain.OPS, "ShutterButton on Interrupted, "
                + (pendingMode == null));
        ShutterStateContext context = this.context;
        // Taken when burst mode is current and onReset got as far as queuing the burst.
        if (context.getMode() != null && pendingMode != null && "com.huawei.camera2.mode.burst.BurstMode"
                .equals(context.getMode().getModeConfiguration2().getName()))
        {
            Log.info("a", Log.Domain.WKF, "Burst onInterrupted, mode name="
                    + context.getMode().getModeConfiguration2().getName());
            Mode.CaptureFlow captureFlow = context.getMode().getModePlugin().getMode().getCaptureFlow();
            // While the burst flow is still bursting, capture is called again with the same
            // captureParameter; otherwise the same completion handling as
            // onCaptureProcessCompleted runs.
            if (captureFlow instanceof BurstFlowImpl && ((BurstFlowImpl) captureFlow).isBursting())
            {
                context.getMode().getModePlugin().capture(captureParameter);
            }
            else
            {
                burstHandler.post(new JobById(this, 4));
                context.resetPressed();
            }
        }
        else
        {
            // Before the burst is under way: if message 1 is still queued or focus is lost, the
            // queued switch is dropped and a single shot is taken by a new idle state receiving
            // onClick(null) after it becomes current.
            if (burstHandler.hasMessages(1) || !controller.isFocused())
            {
                burstHandler.removeMessages(1);
                Log.info("a", Log.Domain.WKF, "Burst shot is interrupted and replaced by single shot.");
                ShutterIdleState idleState = new ShutterIdleState(context, controller, false);
                controller.switchState(idleState);
                idleState.onClick(null);
            }
        }
    }
    /**
     * Values copied from the pre-burst request builder in handleBurstMessage and replayed by
     * startBurst; the int and float fields take unboxed values, while boxed and array fields can
     * hold null and pass it on.
     */
    private static final class CaptureSettings
    {
        int afMode;

        float focusDistance;

        float exposureCompensation;

        MeteringRectangle[] aeRegions;

        int[] hwAeRegions;

        int aeMode;

        int flashMode;

        Size thumbnailSize;

        Rect cropRegion;

        Float zoomRatio;

        Byte faceBeautyMode;

        Integer faceBeautyLevel;

        Byte jalteRo;

        Byte underWaterMode;
        Byte colorEffectMode;
        Integer colorEffectLevel;
        Byte colorMode;
        int[] captureStreamResolution;
    }

}
