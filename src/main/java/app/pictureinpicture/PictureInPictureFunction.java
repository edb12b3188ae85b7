/*
 * Shows a small picture-in-picture preview over the camera preview once zoom reaches a threshold,
 * and hides it again when zoom drops or moon status changes. Each completed preview capture result
 * goes through captureCallback into processCaptureResult, which reads the physical lens id,
 * stabilization position values, moon status and thresholds, then calls startSmallPreview or
 * stopSmallPreview; zoom events can also stop it. Starting adds the small-preview ImageReader
 * surface to the preview request, and frames then flow through imageAvailableListener into
 * processPreviewFrame, which posts a rotated bitmap to the view on the main thread. stateLock
 * guards the running flag, first-frame flag, size and bitmap that these threads share, and
 * zoomLock guards zoomRatio. attach registers every callback and resets the flags, and detach
 * removes them, so attach must run before any callback can fire.
 */
package app.pictureinpicture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;

import androidx.activity.ActionById;
import androidx.activity.JobById;
import androidx.activity.result.MessageLog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.IntLog;

import com.airbnb.lottie.StepById;
import com.huawei.camera.R;
import com.huawei.camera.controller.DispatchRunnable2;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.PipService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.SuperMacroService;
import com.huawei.camera2.api.platform.service.TeleTrackService;
import com.huawei.camera2.api.platform.service.TripodStabilizerService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.pictureinpicture.PictureInPictureView;
import com.huawei.camera2.function.pictureinpicture.PipVisibilityOperation;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ImageUtils;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.WideSensorUiUtil;

import mivovia.material.OverTemperatureController;
import mivovia.material.HwCameraAdapterWrap;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;
import app.callback.ViewCleanupRunnable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;

/**
 * A function plugin that also acts as the view's PipVisibilityOperation, so the view reports user
 * on/off toggles through doOperation; get reports the feature value as "on" only while the small
 * preview runs.
 */
public final class PictureInPictureFunction extends FunctionBase implements PipVisibilityOperation {
    /**
     * Default index.
     */
    public static final int defaultIndex = 0;

    /**
     * Side length in pixels from AppUtil.dpToPixel(90); onPreviewLayoutSizeChanged keeps one side
     * at this length and scales the other by the preview aspect ratio.
     */
    private static final int defaultPipSize = AppUtil.dpToPixel(90);

    /**
     * Static, so the lock is shared by every instance; it guards smallPreviewRunning, bitmapDrawn,
     * smallPreviewSize and smallPreviewBitmap, which the reader, preview-callback, capture-result
     * and main threads all touch.
     */
    private static final Object stateLock = new Object();

    /**
     * Static lock for zoomRatio; readers copy zoomRatio into a local under it and then work with
     * the copy.
     */
    private static final Object zoomLock = new Object();

    /**
     * Names of the super macro modes.
     */
    private static final List<String> superMacroModes = Arrays.asList(
            "com.huawei.camera2.mode.supermacro.SuperMacroMode",
            "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode");

    /**
     * The size of the small preview.
     */
    private Size smallPreviewSize;

    /**
     * The bitmap of the small preview.
     */
    private Bitmap smallPreviewBitmap;

    /**
     * Taken in attach from the activity's camera environment; supplies, replaces and removes the
     * small-preview ImageReader. Not null-checked, so attach must have run before any method that
     * uses it.
     */
    private CameraService cameraService;

    /**
     * This and the following platform services are looked up in attach and may be null; their
     * callbacks are only registered and removed when the lookup returned a service.
     */
    private TeleTrackService teleTrackService;

    private TripodStabilizerService tripodStabilizerService;

    private SuperMacroService superMacroService;

    private ResolutionService resolutionService;

    private ModeSwitchService modeSwitchService;

    /**
     * Used for the over-temperature toast and to hide or restore hints; every use checks it for
     * null.
     */
    private TipsPlatformService tipsPlatformService;

    /**
     * First gate in startSmallPreview. attach sets it true, non-video preview flows keep it true,
     * and video preview flows copy it from the canStartSmallPreviewKey result value (1 means
     * allowed).
     */
    private boolean canStartSmallPreview;

    /**
     * Inflated only once, on the first attach, and then reused by later attach and detach cycles.
     */
    PictureInPictureView pictureInPictureView;
    /**
     * Converts zoom ratios that are not in UI units; when null, onZoomRatioChanged passes the
     * event ratio to the view unconverted.
     */
    private OpticalZoomSwitchService opticalZoomSwitchService;

    /**
     * Zoom at or above which the tele small preview starts. Defaults to 15 and is replaced in
     * attach and on every capture result by the sketch preview ratio from camera characteristics.
     */
    private float pipZoomThreshold = 15.0F;

    /**
     * Zoom threshold for super macro: attach sets 1.5, or 3.5 for photo and 4.0 for video capture
     * when the back camera supports tele macro.
     */
    private float macroZoomThreshold;

    /**
     * Zoom ratio in UI units; written only under zoomLock in onZoomRatioChanged.
     */
    private float zoomRatio;

    /**
     * Starts true and becomes false in attach; while true, imageAvailableListener closes frames
     * without processing them.
     */
    private boolean detached = true;

    /**
     * Whether the latest capture result came from the tele lens that qualifies; required for a
     * start outside super macro.
     */
    private boolean teleLensOk = false;

    /**
     * False until the first bitmap after a start or reset has been posted; that first frame also
     * queues the one-time DeferredCall, and the tracking tip is only shown once this is true.
     */
    private boolean bitmapDrawn = false;

    /**
     * Single-start guard: startSmallPreview sets it and stopSmallPreview clears it inside a
     * check-and-set under stateLock, so overlapping calls succeed only once.
     */
    private boolean smallPreviewRunning = false;

    /**
     * Set by doOperation when the user turns the view off; it suppresses auto on/off reports and
     * makes the capture "PipStatus" parameter read "off".
     */
    private boolean pipTurnedOff = false;

    /**
     * True from attach until the first zoom event whose ratio is not exactly 1.0, and it never
     * returns to true before the next attach; while true, no Autoon or Autooff reports are sent.
     */
    private boolean atUnitZoom = true;

    /**
     * Cleared only when switching from photo mode to burst mode, and reset to true in attach;
     * while false, detach leaves the small-preview reader in place.
     */
    private boolean shouldRemoveReader = true;

    /**
     * True when the low byte of the moon status result equals 115; chooses the moon-specific
     * threshold and field-of-view ratio.
     */
    private boolean inMoonMode = false;

    /**
     * True while the last tele track status was 1 or 4.
     */
    private boolean teleTracking = false;

    /**
     * Set by the super macro callback; isSuperMacroMode also returns true for the super macro mode
     * names regardless of this flag.
     */
    private boolean superMacroActive = false;

    /**
     * Cleared on super macro entry when over temperature, reset on exit; while false,
     * startSmallPreview sends the thermal guard parameter instead of starting.
     */
    private boolean smallPreviewAllowed = true;

    /**
     * With trackRetryCount, keeps reading the tele track position for up to 20 more capture
     * results after tracking stops.
     */
    private boolean trackingRecently = false;

    /**
     * True while the tripod stabilizer status is 2 or 3; in processCaptureResult it takes priority
     * over tele tracking.
     */
    private boolean tripodActive = false;

    /**
     * Limits the missing canStartSmallPreviewKey error to one log line until the key is read
     * successfully again.
     */
    private boolean logCanStartError = true;

    /**
     * Posts the show and stop runnables; both are posted here so a pending delayed stop can be
     * cancelled with removeCallbacks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Counts capture results read after tracking stopped; reset to 0 on each tracking result.
     */
    private int trackRetryCount;

    /**
     * Added to the preview flow in attach and removed in detach; every completed preview result is
     * passed to processCaptureResult.
     */
    private HwCaptureCallback captureCallback = new HwCaptureCallback()
    {
        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession paramCameraCaptureSession, @NonNull CaptureRequest paramCaptureRequest, @NonNull TotalCaptureResult paramTotalCaptureResult) {
            PictureInPictureFunction.processCaptureResult(PictureInPictureFunction.this, paramTotalCaptureResult);
        }
    };

    /**
     * Show picture in picture.
     */
    private final ActionById showPipRunnable = new ActionById(this, 6);

    /**
     * Stop picture in picture.
     */
    private final StepById stopPipRunnable = new StepById(this, 9);

    /**
     * Called when the camera service supplies a small-preview ImageReader; records its size, makes
     * a matching blank bitmap and attaches the frame listener.
     */
    private CameraService.ImageReaderCallback smallPreviewReaderCallback = new CameraService.ImageReaderCallback()
    {
        @Override
        public final void onChanged(@NonNull ImageReader imageReader)
        {
            Log.debug("d", "onChanged: imageReader = " + imageReader);
            synchronized (PictureInPictureFunction.stateLock)
            {
                smallPreviewSize = new Size(imageReader.getWidth(), imageReader.getHeight());
                // Width and height are swapped because frames are rotated 90 degrees before
                // display; a 640x480 reader gives a bitmap 480 wide and 640 high.
                smallPreviewBitmap = Bitmap.createBitmap(smallPreviewSize.getHeight(), smallPreviewSize.getWidth(), Bitmap.Config.ARGB_8888, true);
                // Clearing the running and drawn flags lets the next qualifying capture result
                // start the preview again against the new reader.
                smallPreviewRunning = false;
                bitmapDrawn = false;
            }
            env.getUiService().notifyDataChanged(FeatureId.PICTURE_IN_PICTURE, false);
            // Set after the lock is released; frames are delivered on previewCallbackHandler, not
            // on the main thread.
            imageReader.setOnImageAvailableListener(imageAvailableListener, previewCallbackHandler);
        }
    };

    /**
     * Thread for frame callbacks; startSmallPreview clears its queued messages so frames from an
     * earlier run are not processed.
     */
    private final Handler previewCallbackHandler = BaseFlow.getSmallPreviewCallbackHandler();

    /**
     * Registered in attach on the capture flow; it tags still captures taken at or above the
     * applicable zoom threshold with whether the view was turned on or off.
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler()
    {
        @Override
        public final int getRank()
        {
            return 0;
        }

        @Override
        public final void handle(@NonNull CaptureParameter paramCaptureParameter, @NonNull Promise paramPromise)
        {
            float zoom;
            synchronized (zoomLock)
            {
                zoom = zoomRatio;
            }

            // && binds tighter than ||, so the test reads (not super macro and zoom at or above
            // pipZoomThreshold) or (super macro and zoom at or above macroZoomThreshold); for
            // example, outside macro with threshold 15, zoom 20 adds "on" unless the user turned
            // the view off.
            if ((!isSuperMacroMode()) && (Float.compare(zoom, pipZoomThreshold) >= 0) || (isSuperMacroMode()) && (Float.compare(zoom, macroZoomThreshold) >= 0))
            {
                paramCaptureParameter.addParameter("PipStatus", pipTurnedOff ? "off" : "on");
            }
            // done() is called on every path, so the capture always continues whether or not the
            // parameter was added.
            paramPromise.done();
        }
    };

    /**
     * Runs on previewCallbackHandler for each small-preview frame.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener()
    {
        @Override
        public final void onImageAvailable(@NonNull ImageReader paramImageReader)
        {
            Image image = paramImageReader.acquireNextImage();
            // acquireNextImage may return null when no image is queued; there is nothing to close
            // then.
            if (image == null) {
                return;
            }
            try
            {
                // Frames that arrive after detach are still acquired and closed, but never
                // converted.
                if (!PictureInPictureFunction.this.detached)
                {
                    byte[] imageData = CameraUtil.getDataFromImage(image);
                    PictureInPictureFunction.processPreviewFrame(PictureInPictureFunction.this, imageData);
                }
            }
            catch (IllegalThreadStateException e)
            {
                Log.error("d", "onImageAvailable image IllegalThreadStateException: " + e.getMessage());
            }
            catch (Exception e)
            {
                Log.error("d", "onImageAvailable image exception: " + CameraUtil.getExceptionMessage(e));
            }
            finally
            {
                // The image is always closed, even after a failure, so the reader's limited
                // buffers are handed back; otherwise it would stop delivering frames.
                try
                {
                    image.close();
                }
                catch (IllegalThreadStateException e)
                {
                    Log.error("d", "onImageAvailable image close IllegalThreadStateException: " + e.getMessage());
                }
                catch (Exception e)
                {
                    Log.error("d", "onImageAvailable image close exception: " + CameraUtil.getExceptionMessage(e));
                }
            }
        }
    };

    /**
     * Only the pre-change hook is used: it recomputes the small preview size before the main
     * preview changes resolution.
     */
    private ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback()
    {
        @Override
        public final void onPostChangeResolution(String s, boolean b) {

        }

        @Override
        public final void onPreChangeResolution(String previewSize, boolean b)
        {
            PictureInPictureFunction.updateSmallPreviewSize(PictureInPictureFunction.this, previewSize);
        }

        @Override
        public final void onRestartFirstPreviewArrived(boolean b) {

        }
    };

    /**
     * True from the begin of a mode switch until its end.
     */
    private boolean isModeSwitching = false;

    /**
     * Tracks whether a mode switch is in progress; detach and onPreviewLayoutSizeChanged read
     * isModeSwitching.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback()
    {
        @Override
        public final void onSwitchModeBegin(@NonNull String string1, @Nullable String string2, @NonNull String string3, @Nullable String string4)
        {
            isModeSwitching = true;
            // Only a switch from photo mode to burst mode keeps the reader; the flag stays false
            // until the next attach.
            if (("com.huawei.camera2.mode.photo.PhotoMode".equals(string1)) && ("com.huawei.camera2.mode.burst.BurstMode".equals(string3))) {
                shouldRemoveReader = false;
            }
        }

        @Override
        public final void onSwitchModeEnd() {
            isModeSwitching = false;
        }
    };

    /**
     * Reacts to entering and leaving super macro while the current mode may not be a super macro
     * mode.
     */
    private SuperMacroService.SuperMacroCallback superMacroCallback = new SuperMacroService.SuperMacroCallback()
    {
        /**
         * Handle super macro enter event.
         */
        @Override
        public final void onEnter()
        {
            superMacroActive = true;
            // Over temperature: keep the small preview off and tell the user.
            int temperatureState = OverTemperatureController.getTemperatureLevel();
            IntLog.debugInt("startSmallPreview temperatureState = ", temperatureState, "d");
            // The temperature check applies only on hardware reporting hot-temperature support and
            // a level above 0; smallPreviewAllowed then stays false until onExit.
            if (CameraMtkUtil.isPipHotTempSupported(env.getCharacteristics()) && temperatureState > 0) {
                smallPreviewAllowed = false;
                if (tipsPlatformService != null) {
                    tipsPlatformService.showToast(env.getContext().getString(R.string.small_preview_temperature_over), 3000);
                    ReporterWrap.reportCameraOverHotReducedPowerConsumption("overhot_no_show_pip");
                }
            }
            // Macro uses a field-of-view ratio of 1.0 and both sketch rectangle ratios from the
            // characteristics; onExit clears these ratios to 0.
            pictureInPictureView.setFovRatio(1.0F);
            float wideRatio = CameraUtil.getWideMacroSketchRectRatio(env.getCharacteristics());
            float teleRatio = CameraUtil.getTeleMacroSketchRectRatio(env.getCharacteristics());
            pictureInPictureView.setMacroSketchRatios(wideRatio, teleRatio);
            boolean feasible = false;
            // An immediate start is tried only for tele macro in video capture; otherwise
            // processCaptureResult starts it on a later result.
            if (CameraUtil.isSupportTeleMacro(env.getCharacteristics())) {
                if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
                    feasible = startSmallPreview();
                }
            }
            if (feasible) {
                env.getUiService().notifyDataChanged(FeatureId.PICTURE_IN_PICTURE, false);
                // Cancels a stop still pending from stopSmallPreview's 300 ms delay before posting
                // the show runnable.
                mainHandler.removeCallbacks(stopPipRunnable);
                mainHandler.post(showPipRunnable);
            }
        }

        /**
         * Handle super macro exit event.
         */
        @Override
        public final void onExit()
        {
            superMacroActive = false;
            smallPreviewAllowed = true;
            // Reads zoomRatio without zoomLock. Below the tele threshold the preview is stopped,
            // and an Autooff report is sent only if it was running, not turned off by the user,
            // and zoom has moved from 1.0.
            if (Float.compare(zoomRatio, pipZoomThreshold) < 0) {
                if (stopSmallPreview()) {
                    if (!pipTurnedOff && !atUnitZoom) {
                        ReporterWrap.reportPictureInPictureStatus(env.getModeName(), "Autooff", zoomRatio, ReporterUtil.getCameraId(env.getCharacteristics()));
                    }
                }
            } else {
                // Still at or above the threshold, so the preview stays and only the field-of-view
                // ratio goes back to the tele value, using the moon variant in moon mode.
                if (inMoonMode) {
                    pictureInPictureView.setFovRatio(CameraUtil.getTeleEisThresholdInMoon(CameraUtil.getBackCameraCharacteristics()));
                } else {
                    pictureInPictureView.setFovRatio(CameraUtil.getTeleEisThreshold(CameraUtil.getBackCameraCharacteristics()));
                }
            }
            // Non-macro sketch ratios are 0 after exit; attach uses 1.0 for a non-macro mode.
            pictureInPictureView.setMacroSketchRatios(0.0F, 0.0F);
        }

        @Override
        public final void onHide() {}

        @Override
        public final void onShow() {}
    };

    private TeleTrackService.TrackStatusChangedCallback trackStatusCallback = new OverlayListener(this)
    {
        @Override
        public final void onTrackingStatusChanged(int status)
        {
            MessageLog.debugInt("Status ", status, "d");
            boolean toBeTracked = false;
            // Status 1 or 4 counts as tracking; any other status ends it, and processCaptureResult
            // then opens the 20-result grace window.
            if ((status == 1) || (status == 4)) {
                toBeTracked = true;
            }
            teleTracking = toBeTracked;
            // Status 2 shows the first-use tip only after a small preview bitmap has been drawn.
            if ((status == 2) && (bitmapDrawn)) {
                PictureInPictureFunction.showFirstPipTip(PictureInPictureFunction.this);
            }
            // The raw status is passed on as the view's color mode, after which a BringToFrontTask
            // built from this listener runs on the main thread.
            if (pictureInPictureView != null) {
                pictureInPictureView.setPipColorMode(status);
                HandlerThreadUtil.runOnMainThread(new BringToFrontTask(this));
            }
        }
    };

    private TripodStabilizerService.TripodStabilizerStatusChangedCallback tripodStatusCallback = new TripodStabilizerService.TripodStabilizerStatusChangedCallback()
    {
        /**
         * Handle tripod stabilize status change event.
         */
        @Override
        public final void onTripodStabilizerStatusChanged(int status)
        {
            boolean stabilizerStatus = false;
            // Only statuses 2 and 3 count as stabilizing; tripodActive selects the tripod position
            // key in processCaptureResult.
            if ((status == 2) || (status == 3)) {
                stabilizerStatus = true;
            }
            tripodActive = stabilizerStatus;
        }
    };

    /**
     * Shows the picture-in-picture tip bubble while the stored first-use flag is still "true",
     * with a FirstPipFlagWriter passed along with the bubble.
     */
    static void showFirstPipTip(PictureInPictureFunction pictureInPictureFunction) {
        String persistKey = "true";
        // The default "true" means a device with no stored value shows the tip; persistKey is then
        // reused to hold the tip text.
        String modifyFlagStr = PreferencesUtil.readString("persist_never_restore", "is-first-pip", persistKey);
        if ("true".equals(modifyFlagStr))
        {
            persistKey = AppUtil.getString(R.string.help_tip_pip_desc);
            // The bubble is skipped when the tip string resource resolves to null.
            if (persistKey != null)
            {
                pictureInPictureFunction.env.getUiService().showBubbleText("pic_in_pic_tip", persistKey, new FirstPipFlagWriter(), null);
            }
        }
    }

    private boolean isSuperMacroMode()
    {
        // True either after the super macro onEnter callback or when the current mode name is one
        // of superMacroModes.
        return (superMacroActive) || (superMacroModes.contains(env.getModeName()));
    }

    /**
     * Returns whether P3 scene mode is supported.
     *
     * @param modeName current mode name
     * @return true means P3 scene mode supported
     */
    private boolean isP3SceneSupported(String modeName) {
        // Null or empty scene lists mean no support; otherwise scene 47 counts only for super
        // macro mode and scene 0 only for photo mode.
        int[] sceneModes = CameraMtkUtil.getP3SceneMode(env.getCharacteristics());
        if ((sceneModes == null) || (sceneModes.length == 0)) {
            return false;
        }
        // Boxed into a List so contains can look up an int value.
        List<Integer> p3SceneList = Arrays.stream(sceneModes).boxed().collect(Collectors.toList());
        boolean result = false;
        if ((p3SceneList.contains(47)) && ("com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(modeName))) {
            result = true;
        }
        else if ((p3SceneList.contains(0)) && ("com.huawei.camera2.mode.photo.PhotoMode".equals(modeName))) {
            result = true;
        }
        return result;
    }

    /**
     * Start small preview.
     * @return false means the small preview cannot be started or is already running
     */
    private boolean startSmallPreview() {
        // canStartSmallPreview is checked first, so a video flow that reported "cannot start"
        // makes every call return false without changing state.
        if (!canStartSmallPreview) {
            return false;
        }
        float zoomValue;
        synchronized (zoomLock) {
            zoomValue = zoomRatio;
        }
        PictureInPictureView pictureInPictureView;
        float fovRatio;
        // In super macro the ratio is 1.0 when tele macro is unsupported, zoom is below 10 or the
        // mode is video capture, and 3.5 otherwise; for example photo at zoom 12 with tele macro
        // gives 3.5. Outside macro the tele value is used, with the moon variant in moon mode.
        if (isSuperMacroMode())
        {
            if ((!CameraUtil.isSupportTeleMacro(env.getCharacteristics())) || (Float.compare(zoomValue, 10.0F) < 0) || (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE)) {
                pictureInPictureView = this.pictureInPictureView;
                fovRatio = 1.0F;

            } else {

                pictureInPictureView = this.pictureInPictureView;
                fovRatio = 3.5F;
            }
        }
        else
        {
            if (inMoonMode)
            {
                pictureInPictureView = this.pictureInPictureView;
                fovRatio = CameraUtil.getTeleEisThresholdInMoon(CameraUtil.getBackCameraCharacteristics());
            }
            else
            {
                pictureInPictureView = this.pictureInPictureView;
                fovRatio = CameraUtil.getTeleEisThreshold(CameraUtil.getBackCameraCharacteristics());
            }
        }

        // The field-of-view ratio is applied even when the start is then refused by the thermal or
        // running checks.
        pictureInPictureView.setFovRatio(fovRatio);
        // When over temperature, the thermal guard parameter is set to 1 and the preview flow is
        // captured again through SharedSteps.capturePreviewFlow; the small preview itself is not
        // started.
        if (!smallPreviewAllowed) {
            // Over temperature: tell the preview flow instead of starting the small preview.
            env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.sketchThermalGuard, (byte)1);
            androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
            return false;
        }
        // Check-and-set under the lock: when two threads call at once, only the first sets the
        // flag and goes on.
        synchronized (stateLock) {
            if (smallPreviewRunning) {
                return false;
            }
            smallPreviewRunning = true;
        }
        Log log = Log.begin("d", "start small preview");
        ImageReader imageReader = cameraService.getSmallPreviewImageReader();
        previewCallbackHandler.removeCallbacksAndMessages(null);
        CaptureRequestBuilder builder = env.getMode().getPreviewFlow().getRequestBuilder();
        if ((imageReader != null) && (builder != null)) {
            // The reader's surface is added to the repeating preview request, and capture(null)
            // resends it so frames start arriving at imageAvailableListener.
            builder.addTarget(imageReader.getSurface());
            env.getMode().getPreviewFlow().capture(null);
            log.end();
        }
        return true;
    }

    /**
     * Returns true only when a running preview was stopped and its surface removed from the
     * request.
     */
    private boolean stopSmallPreview() {
        PictureInPictureView view = pictureInPictureView;
        synchronized (stateLock) {
            if (!smallPreviewRunning) {
                return false;
            }
            smallPreviewRunning = false;
            boolean turnedOff = pipTurnedOff;
            // Queued to the main thread while still holding the lock, together with the
            // pipTurnedOff value read under that lock.
            HandlerThreadUtil.runOnMainThread(true, new DeferredCall(view, 4, turnedOff, 0));
            // Resetting bitmapDrawn makes the next start run the first-frame step again.
            bitmapDrawn = false;
        }
        Log log = Log.begin("d", "stop small preview");
        env.getUiService().notifyDataChanged(FeatureId.PICTURE_IN_PICTURE, false);
        CaptureRequestBuilder builder = env.getMode().getPreviewFlow().getRequestBuilder();
        ImageReader imageReader = cameraService.getSmallPreviewImageReader();
        if ((builder != null) && (imageReader != null)) {
            // The surface is removed and the request resent so the camera stops filling the
            // reader.
            builder.removeTarget(imageReader.getSurface());
            androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
            // The stop runnable is delayed 300 ms; a successful start within that time cancels it
            // with removeCallbacks.
            mainHandler.postDelayed(stopPipRunnable, 300L);
            log.end();
            return true;
        }
        // Reached when the builder or reader is null; smallPreviewRunning has already been cleared
        // at this point.
        return false;
    }

    /**
     * Paired with hideControlsAndHints: shows the cover gradient and top bar views with reason
     * code 14 and restores hints saved by hideHintTemp. The views are touched only when the
     * context is an Activity and each view implements VisibleConflictable.
     */
    public static void showControlsAndHints(PictureInPictureFunction pictureInPictureFunction) {
        if ((pictureInPictureFunction.env.getContext() instanceof Activity)) {
            View view = ((Activity)pictureInPictureFunction.env.getContext()).findViewById(R.id.cover_gradient_id);
            if ((view instanceof VisibleConflictable)) {
                ((VisibleConflictable)view).setVisible(true, 14);
            }
        }
        if (pictureInPictureFunction.tipsPlatformService != null) {
            pictureInPictureFunction.tipsPlatformService.restoreHintFromTemp();
        }
        if ((pictureInPictureFunction.env.getContext() instanceof Activity)) {
            View view = ((Activity)pictureInPictureFunction.env.getContext()).findViewById(R.id.multi_tier_top_bar);
            if ((view instanceof VisibleConflictable)) {
                ((VisibleConflictable)view).setVisible(true, 14);
            }
        }
    }

    public static void notifyPipDataChanged(PictureInPictureFunction pictureInPictureFunction) {
        pictureInPictureFunction.env.getUiService().notifyDataChanged(FeatureId.PICTURE_IN_PICTURE, false);
    }

    /**
     * Mirror of showControlsAndHints: hides the same two views with reason code 14 and stores the
     * current hints so they can be restored.
     */
    public static void hideControlsAndHints(PictureInPictureFunction pictureInPictureFunction) {
        if ((pictureInPictureFunction.env.getContext() instanceof Activity)) {
            View view = ((Activity)pictureInPictureFunction.env.getContext()).findViewById(R.id.cover_gradient_id);
            if ((view instanceof VisibleConflictable)) {
                ((VisibleConflictable)view).setVisible(false, 14);
            }
        }
        if (pictureInPictureFunction.tipsPlatformService != null) {
            pictureInPictureFunction.tipsPlatformService.hideHintTemp();
        }
        if ((pictureInPictureFunction.env.getContext() instanceof Activity)) {
            View view = ((Activity)pictureInPictureFunction.env.getContext()).findViewById(R.id.multi_tier_top_bar);
            if ((view instanceof VisibleConflictable)) {
                ((VisibleConflictable)view).setVisible(false, 14);
            }
        }
    }

    /**
     * Runs for every completed preview result: it updates the tracking position, the tele lens
     * flag, the start permission, moon state and threshold, then starts or stops the small
     * preview.
     */
    static void processCaptureResult(PictureInPictureFunction pictureInPictureFunction, TotalCaptureResult captureResult) {
        Byte physicalId = CameraUtil.getPreviewCameraPhysicalId(captureResult);
        // Without a physical camera id nothing else is done for this result, so the flags keep
        // their previous values.
        if (physicalId == null) {
            Log.error("d", "physical id is null");
        } else {
            // Tripod EIS comes first; tele tracking EIS is still read for up to 20 results after tracking stops.
            CaptureResult.Key eisKey = null;
            if (pictureInPictureFunction.tripodActive) {
                eisKey = CaptureResultKeys.tripodEisKey;
            } else if (pictureInPictureFunction.teleTracking) {
                pictureInPictureFunction.trackRetryCount = 0;
                pictureInPictureFunction.trackingRecently = true;
                eisKey = CaptureResultKeys.teleTrackEisKey;
            } else if ((pictureInPictureFunction.trackingRecently) && (pictureInPictureFunction.trackRetryCount < 20)) {
                pictureInPictureFunction.trackRetryCount += 1;
                eisKey = CaptureResultKeys.teleTrackEisKey;
            } else {
                pictureInPictureFunction.trackingRecently = false;
                pictureInPictureFunction.pictureInPictureView.setPositionRatio(null);
            }

            if (eisKey != null) {
                // Starts as an empty array; if the key is unsupported the get throws, the array
                // stays empty, and the length check skips the update.
                double[] eisArray = new double[0];
                try {
                    eisArray = (double[]) captureResult.get(eisKey);
                }
                catch (IllegalArgumentException iae)
                {
                    Log.info("d", iae.getMessage());
                }
                // Only a two-value array is passed to the view; null or other lengths leave the
                // previous position.
                if ((eisArray != null) && (eisArray.length == 2)) {
                    if (CustomConfigurationUtilHelper.isSmartFollowDebugOpen())
                    {
                        String trackMode;
                        if (pictureInPictureFunction.tripodActive) {
                            trackMode = "tripod";
                        } else {
                            trackMode = "teleTrack";
                        }
                        Log.info("d", "eis for {},{}", new String[] { trackMode, Arrays.toString(eisArray) });
                    }
                    pictureInPictureFunction.pictureInPictureView.setPositionRatio(eisArray);
                }
            }
            String firstTeleCameraId = HwCameraAdapterWrap.getCameraAbility().getFirstTeleId();
            String secondTeleCameraId = HwCameraAdapterWrap.getCameraAbility().getSecondTeleId();
            // Without either tele id and without picture-in-picture support in macro, the method
            // returns here, skipping canStart, moon, threshold and start/stop handling.
            if (StringUtil.isEmptyString(firstTeleCameraId)) {
                if (StringUtil.isEmptyString(secondTeleCameraId)) {
                    if (!CameraUtil.isSupportPipInMacro(CameraUtil.getBackCameraCharacteristics())) {
                        return;
                    }
                }
            }
            boolean isTeleLenOk1 = false;
            // The tele id strings are parsed with Byte.valueOf and compared with the result's
            // physical id.
            if ((!StringUtil.isEmptyString(firstTeleCameraId)) && (physicalId.equals(Byte.valueOf(firstTeleCameraId)))) {
                isTeleLenOk1 = true;
            }
            boolean isTeleLenOk2 = false;
            if ((!StringUtil.isEmptyString(secondTeleCameraId)) && (physicalId.equals(Byte.valueOf(secondTeleCameraId)))) {
                isTeleLenOk2 = true;
            }
            boolean teleLenOk = false;
            if ((isTeleLenOk1) || (isTeleLenOk2)) {
                teleLenOk = true;
            }
            // Logs only when the lens match changes from the stored value, to avoid a log line on
            // every frame.
            if (teleLenOk != pictureInPictureFunction.teleLensOk) {
                Log.debug("d", Log.Domain.MISC, "processCaptureResult current physical id: " + physicalId + " first tele id: " + HwCameraAdapterWrap.getCameraAbility().getFirstTeleId() + " second tele id: " + HwCameraAdapterWrap.getCameraAbility().getSecondTeleId() + " isTeleLenOk: " + teleLenOk);
            }
            // When a second tele id exists only that lens counts; for example, with ids "2" and
            // "4", a result from physical id 2 sets teleLensOk false.
            pictureInPictureFunction.teleLensOk = (StringUtil.isEmptyString(secondTeleCameraId) ? teleLenOk : isTeleLenOk2);
            // Non-video preview flows may always start; video flows follow the result key, and a
            // missing value keeps the previous setting.
            if (!(pictureInPictureFunction.env.getMode().getPreviewFlow() instanceof VideoPreviewFlowImpl)) {
                pictureInPictureFunction.canStartSmallPreview = true;
            } else {
                try {
                    Byte canStart = captureResult.get(CaptureResultKeys.canStartSmallPreviewKey);
                    if (canStart != null) {
                        pictureInPictureFunction.logCanStartError = true;
                        pictureInPictureFunction.canStartSmallPreview = (canStart == 1);
                    }
                } catch (IllegalArgumentException exception) {
                    if (pictureInPictureFunction.logCanStartError) {
                        Log.error("d", "getCanStartSmallPreview failed, detail: " + exception.getMessage());
                        pictureInPictureFunction.logCanStartError = false;
                    }
                }

            }
            Integer moonModeStatus = captureResult.get(CaptureResultKeys.moonModeStatusKey);
            int moonStatus;
            if (moonModeStatus == null) {
                moonStatus = 0;
            } else {
                moonStatus = moonModeStatus;
            }
            // Low byte 3 of the moon status blocks a start outside macro; results without the key
            // count as 0.
            boolean isMoonModeOpen = (moonStatus & 0xFF) == 3;
            // Holds the previous inMoonMode value; exitMoonMode becomes true only on a change from
            // moon mode to no moon mode.
            boolean moonModeStateChanged = pictureInPictureFunction.inMoonMode;
            Integer moonMode = captureResult.get(CaptureResultKeys.moonModeStatusKey);
            if (moonMode == null) {
                moonMode = 0;
            }
            pictureInPictureFunction.inMoonMode = ((moonMode & 0xFF) == 115);
            boolean exitMoonMode = (moonModeStateChanged) && (!pictureInPictureFunction.inMoonMode);
            // Starts at 15 and is replaced by the moon or normal sketch ratio from the
            // characteristics when present; a Byte of 10 gives 10.0.
            float threshold = 15.0F;

            if (pictureInPictureFunction.inMoonMode) {
                Byte hwSketchPreviewRatioInMoon = pictureInPictureFunction.env.getCharacteristics().get(CameraCapabilityKeys.hwSketchPreviewRatioInMoon);
                if (hwSketchPreviewRatioInMoon != null) {
                    threshold = hwSketchPreviewRatioInMoon;
                }
            } else {
                Byte hwSketchPreviewRatio = pictureInPictureFunction.env.getCharacteristics().get(CameraCapabilityKeys.hwSketchPreviewRatio);
                if (hwSketchPreviewRatio != null) {
                    threshold = hwSketchPreviewRatio;
                }
            }
            pictureInPictureFunction.pipZoomThreshold = threshold;
            float zoomValue;
            synchronized (zoomLock) {
                zoomValue = pictureInPictureFunction.zoomRatio;
            }
            boolean shouldStartSmallPreview;
            // Super macro needs only zoom at or above macroZoomThreshold. Otherwise all of these
            // must hold: not video capture, zoom at or above pipZoomThreshold, teleLensOk, and
            // moon status not open; for example photo at zoom 15.0 from the tele lens starts with
            // threshold 15.
            if (pictureInPictureFunction.isSuperMacroMode()) {
                shouldStartSmallPreview = Float.compare(pictureInPictureFunction.zoomRatio, pictureInPictureFunction.macroZoomThreshold) >= 0;
            } else {
                shouldStartSmallPreview = (pictureInPictureFunction.env.getModeConfiguration().getModeType() != ModeType.VIDEO_CAPTURE) &&
                        (Float.compare(pictureInPictureFunction.zoomRatio, pictureInPictureFunction.pipZoomThreshold) >= 0) &&
                        (pictureInPictureFunction.teleLensOk) && (!isMoonModeOpen);
            }

            if (shouldStartSmallPreview) {
                // The UI is notified and the show runnable posted only when this call actually
                // started the preview, not when it was already running.
                if (pictureInPictureFunction.startSmallPreview()) {
                    pictureInPictureFunction.env.getUiService().notifyDataChanged(FeatureId.PICTURE_IN_PICTURE, false);
                    pictureInPictureFunction.mainHandler.removeCallbacks(pictureInPictureFunction.stopPipRunnable);
                    pictureInPictureFunction.mainHandler.post(pictureInPictureFunction.showPipRunnable);
                }
            } else if ((zoomValue - pictureInPictureFunction.pipZoomThreshold < 0.1F) &&
                    ((isMoonModeOpen) || (exitMoonMode))) {
                    if (pictureInPictureFunction.stopSmallPreview()) {
                        if ((!pictureInPictureFunction.pipTurnedOff) && (!pictureInPictureFunction.atUnitZoom)) {
                            ReporterWrap.reportPictureInPictureStatus(pictureInPictureFunction.env.getModeName(), "Autooff", zoomValue, ReporterUtil.getCameraId(pictureInPictureFunction.env.getCharacteristics()));
                        }
                    }
            } else {
                // No change: the preview keeps its current state.
                Log.pass();
            }
        }
    }

    /**
     * Runs on the preview-callback thread and does the whole conversion under stateLock, so a
     * resize or stop cannot change the size or bitmap partway through a frame.
     */
    static void processPreviewFrame(PictureInPictureFunction pictureInPictureFunction, byte[] bytes) {
        PictureInPictureView view = pictureInPictureFunction.pictureInPictureView;
        Context context = pictureInPictureFunction.env.getContext();
        synchronized (PictureInPictureFunction.stateLock) {
            // A frame that arrives after a stop or reset is dropped here.
            if (!pictureInPictureFunction.smallPreviewRunning) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Rotated 90 degrees using the reader's size, so the NV21 image is built with width
            // and height swapped; a 640x480 frame becomes 480x640.
            bytes = RotationUtil.rotateYuv(bytes, pictureInPictureFunction.smallPreviewSize.getWidth(), pictureInPictureFunction.smallPreviewSize.getHeight(), 90);
            YuvImage curYuvImage = new YuvImage(bytes, ImageFormat.NV21, pictureInPictureFunction.smallPreviewSize.getHeight(), pictureInPictureFunction.smallPreviewSize.getWidth(), null);
            // The P3 flag comes from the current mode name, as isP3SceneSupported defines it.
            pictureInPictureFunction.smallPreviewBitmap = ImageUtils.yuvToBitmapWithoutRotate(context, curYuvImage, pictureInPictureFunction.isP3SceneSupported(pictureInPictureFunction.env.getMode().getModeName()));
            // A failed conversion leaves bitmapDrawn unchanged, so the next successful frame still
            // counts as the first.
            if (pictureInPictureFunction.smallPreviewBitmap == null) {
                Log.debug("d", "currentBitmap is null");
                return;
            }
            long timeSpan = System.currentTimeMillis() - currentTime;
            // Conversion time is logged only when it takes more than 200 ms.
            if (timeSpan > 200L) {
                Log.debug("d", "onPreviewFrame: time = " + timeSpan);
            }
            // These two UI types get a further 90 degree rotation; the scaled copy keeps the same
            // size before the rotated bitmap is made.
            if ((pictureInPictureFunction.env.getUiService().getUiType() == UiType.TAH_FULL) || (pictureInPictureFunction.env.getUiService().getUiType() == UiType.ALT_FOLD)) {
                Matrix matrix = new Matrix();
                matrix.setRotate(90.0F);
                pictureInPictureFunction.smallPreviewBitmap = Bitmap.createScaledBitmap(pictureInPictureFunction.smallPreviewBitmap, pictureInPictureFunction.smallPreviewBitmap.getWidth(), pictureInPictureFunction.smallPreviewBitmap.getHeight(), true);
                pictureInPictureFunction.smallPreviewBitmap = Bitmap.createBitmap(pictureInPictureFunction.smallPreviewBitmap, 0, 0, pictureInPictureFunction.smallPreviewBitmap.getWidth(), pictureInPictureFunction.smallPreviewBitmap.getHeight(), matrix, true);
            }
            Bitmap bitmap = pictureInPictureFunction.smallPreviewBitmap;
            // The finished bitmap is posted through DispatchRunnable2 to the view on the main
            // thread.
            HandlerThreadUtil.runOnMainThread(true, new DispatchRunnable2(5, view, bitmap));
            // Only the first frame after a start or reset queues this DeferredCall, which passes
            // pipTurnedOff.
            if (!pictureInPictureFunction.bitmapDrawn) {
                HandlerThreadUtil.runOnMainThread(true, new DeferredCall(view, 0, pictureInPictureFunction.pipTurnedOff, 0));
                pictureInPictureFunction.bitmapDrawn = true;
            }
        }
    }

    /**
     * Called before a resolution change: derives the main preview size for the new aspect ratio,
     * then the matching small preview size, and asks for a new reader.
     */
    static void updateSmallPreviewSize(PictureInPictureFunction pictureInPictureFunction, String s) {
        Size previewSize = SizeUtil.convertSizeStringToSize(s);
        if (previewSize == null) {
            Log.error("d", "onPreChangeResolution wrong preview size " + s);
        } else {
            // Aspect ratio of the requested size; for example "1920x1080" gives about 1.78.
            double ratio = (double) previewSize.getWidth() / previewSize.getHeight();
            boolean localSensorFlag = CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported();
            SizeUtil.PreviewSizeLimit previewSizeLimit = new SizeUtil.PreviewSizeLimit(pictureInPictureFunction.env.getContext(), false, false, pictureInPictureFunction.env.getCharacteristics());
            // The optimal size is looked up as if in the video or photo mode, depending on whether
            // the capture flow is a Recorder.
            String modeName = (pictureInPictureFunction.env.getMode().getCaptureFlow() instanceof Recorder) ? "com.huawei.camera2.mode.video.VideoMode" : "com.huawei.camera2.mode.photo.PhotoMode";
            List<Size> supportPreviewSize = SizeUtil.getDeviceSupportPreviewSize(pictureInPictureFunction.env.getCharacteristics(), pictureInPictureFunction.env.getContext(), pictureInPictureFunction.env.getModeName());
            previewSize = SizeUtil.getOptimalPreviewSize(supportPreviewSize, ratio, modeName, previewSizeLimit, localSensorFlag);

            if (previewSize == null) {
                Log.warn("d", "onPreChangeResolution return , previewSize == null");
            } else {
                Size smallPreviewSize = SizeUtil.getPicInPicSize(pictureInPictureFunction.env.getCharacteristics(), previewSize);
                synchronized (stateLock) {
                    // Without a small preview size, the running and drawn flags are cleared and no
                    // new reader is requested.
                    if (smallPreviewSize == null) {
                        pictureInPictureFunction.smallPreviewRunning = false;
                        pictureInPictureFunction.bitmapDrawn = false;
                        Log.warn("d", "onPreChangeResolution: get small picture size failed!");
                        return;
                    }
                    pictureInPictureFunction.smallPreviewSize = new Size(smallPreviewSize.getWidth(), smallPreviewSize.getHeight());
                    Log.debug("d", "onPreChangeResolution new small preview size " + pictureInPictureFunction.smallPreviewSize);
                    // Clearing the flags makes the next qualifying capture result start again with
                    // the new reader.
                    pictureInPictureFunction.smallPreviewRunning = false;
                    pictureInPictureFunction.bitmapDrawn = false;
                }
                pictureInPictureFunction.env.getUiService().notifyDataChanged(FeatureId.PICTURE_IN_PICTURE, false);
                pictureInPictureFunction.cameraService.acquireSmallPreviewImageReader(smallPreviewSize);
                // The flow receives the pixel count; a 640x480 small preview sends 307200.
                pictureInPictureFunction.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.hwSketchPreviewSize, smallPreviewSize.getWidth() * smallPreviewSize.getHeight());
            }
        }
    }

    /**
     * Connects the view, services and camera flows, resetting every per-session flag before the
     * capture callbacks are registered.
     */
    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface paramFunctionEnvironmentInterface)
    {
        // The base attach runs first; every following step reads env.
        super.attach(paramFunctionEnvironmentInterface);
        if (this.pictureInPictureView == null) {
            this.pictureInPictureView = ((PictureInPictureView)View.inflate(this.env.getContext(), R.layout.camera_picture_in_picture, null));
        }
        this.env.getUiService().addViewIn(this.pictureInPictureView, Location.PREVIEW_AREA);
        this.env.getUiService().addUiTypeCallback(this.pictureInPictureView);
        this.pictureInPictureView.setVisibilityOperation(this);
        synchronized (stateLock)
        {
            this.bitmapDrawn = false;
        }
        this.atUnitZoom = true;
        // Frames are processed from this point on; detach sets it back to true.
        this.detached = false;
        this.opticalZoomSwitchService = this.env.getPlatformService().getService(OpticalZoomSwitchService.class);
        this.tipsPlatformService = this.env.getPlatformService().getService(TipsPlatformService.class);
        // Both subscribers are sticky, so EventBus delivers the last posted layout and zoom events
        // on registration and the view gets its layout and zoom right away.
        this.env.getBus().register(this);
        this.teleLensOk = false;
        this.teleTracking = false;
        this.tripodActive = false;
        this.superMacroActive = false;
        this.pipTurnedOff = false;
        this.shouldRemoveReader = true;
        this.canStartSmallPreview = true;
        this.logCanStartError = true;

        Byte pipThreshold = this.env.getCharacteristics().get(CameraCapabilityKeys.hwSketchPreviewRatio);
        // A characteristics Byte of 10 gives threshold 10.0; without the key it is 15.
        this.pipZoomThreshold = (pipThreshold == null ? 15.0F : pipThreshold);
        // macroZoomThreshold is 1.5 unless the back camera supports tele macro; then 4.0 for video
        // and 3.5 for photo.
        this.macroZoomThreshold = 1.5F;
        if (CameraUtil.isSupportTeleMacro(CameraUtil.getBackCameraCharacteristics())) {
            this.macroZoomThreshold = (this.env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE ? 4.0f : 3.5f);
        }
        this.teleTrackService = this.env.getPlatformService().getService(TeleTrackService.class);
        if (this.teleTrackService != null) {
            this.teleTrackService.addTeleTrackStatusChangedCallback(this.trackStatusCallback);
        }
        this.tripodStabilizerService = this.env.getPlatformService().getService(TripodStabilizerService.class);
        if (this.tripodStabilizerService != null) {
            this.tripodStabilizerService.addTripodStabilizerStatusChangedCallback(this.tripodStatusCallback);
        }
        this.superMacroService = this.env.getPlatformService().getService(SuperMacroService.class);
        if (this.superMacroService != null) {
            this.superMacroService.addSuperMacroCallback(this.superMacroCallback);
        }
        String modeName = this.env.getModeName();
        // Super macro modes start with field-of-view ratio 1.0 and the macro sketch ratios; other
        // modes use the tele value and sketch ratios of 1.0.
        if (superMacroModes.contains(modeName)) {
            this.pictureInPictureView.setFovRatio(1.0F);
            float wideRatio = CameraUtil.getWideMacroSketchRectRatio(this.env.getCharacteristics());
            float teleRatio = CameraUtil.getTeleMacroSketchRectRatio(this.env.getCharacteristics());
            this.pictureInPictureView.setMacroSketchRatios(wideRatio, teleRatio);
        } else {
            this.pictureInPictureView.setFovRatio(CameraUtil.getTeleEisThreshold(CameraUtil.getBackCameraCharacteristics()));
            this.pictureInPictureView.setMacroSketchRatios(1.0F, 1.0F);
        }

        PipService pipService = this.env.getPlatformService().getService(PipService.class);
        // The view gets the PipService as its status callback only when that service implements
        // PipStatusChangedCallback.
        if ((pipService instanceof PipService.PipStatusChangedCallback)) {
            pictureInPictureView.setStatusCallback((PipService.PipStatusChangedCallback)pipService);
        }

        this.cameraService = ActivityUtil.getCameraEnvironment(this.env.getContext()).get(CameraService.class);
        this.resolutionService = this.env.getPlatformService().getService(ResolutionService.class);
        if (this.resolutionService != null) {
            this.resolutionService.addResolutionCallback(this.resolutionCallback);
        }
        this.modeSwitchService = this.env.getPlatformService().getService(ModeSwitchService.class);
        if (this.modeSwitchService != null) {
            this.modeSwitchService.addModeSwitchCallback(this.modeSwitchCallback);
        }
        this.cameraService.addSmallPreviewImageReaderCallback(this.smallPreviewReaderCallback);
        // If a reader already exists, its pixel count goes to the preview flow now, because the
        // resize path may not run.
        ImageReader smallPreviewImageReader = this.cameraService.getSmallPreviewImageReader();
        if (smallPreviewImageReader != null) {
            this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.hwSketchPreviewSize, smallPreviewImageReader.getWidth() * smallPreviewImageReader.getHeight());
        }
        // The pre-capture handler and capture callback are added last, so results only reach
        // processCaptureResult after every service above is set up.
        this.env.getMode().getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
        this.env.getMode().getPreviewFlow().addCaptureCallback(this.captureCallback);
    }

    /**
     * Undoes attach: removes the view, callbacks and subscriptions, may remove the reader, and
     * resets the session flags.
     */
    @Override
    public final void detach(boolean paramBoolean)
    {
        this.env.getUiService().removeViewIn(this.pictureInPictureView, Location.PREVIEW_AREA);
        // Cleanup of the view runs on the UI thread through ViewCleanupRunnable.
        AppUtil.runOnUiThread(new ViewCleanupRunnable(this.pictureInPictureView, 4));
        this.env.getUiService().removeUiTypeCallback(this.pictureInPictureView);
        synchronized (stateLock)
        {
            this.bitmapDrawn = false;
        }
        this.env.getBus().unregister(this);
        this.env.getMode().getCaptureFlow().removePreCaptureHandler(this.preCaptureHandler);
        this.env.getMode().getPreviewFlow().removeCaptureCallback(this.captureCallback);
        if (this.resolutionService != null) {
            this.resolutionService.removeResolutionCallback(this.resolutionCallback);
        }
        // The reader is kept when shouldRemoveReader is false after a photo-to-burst switch, or
        // when paramBoolean is false while a mode switch is in progress; otherwise it is removed.
        if (this.cameraService.getSmallPreviewImageReader() != null) {
            if (this.shouldRemoveReader) {
                if ((!paramBoolean) && (isModeSwitching)) {
                    Log.info("d", "mode refresh, small preview image reader need not remove");
                } else {
                    this.cameraService.removeSmallPreviewImageReader();
                }
            }
        }
        if (this.modeSwitchService != null) {
            this.modeSwitchService.removeModeSwitchCallback(this.modeSwitchCallback);
        }
        if (this.teleTrackService != null) {
            this.teleTrackService.removeTeleTrackStatusChangedCallback(this.trackStatusCallback);
        }
        if (this.tripodStabilizerService != null) {
            this.tripodStabilizerService.removeTripodStabilizerStatusChangedCallback(this.tripodStatusCallback);
        }
        if (this.superMacroService != null) {
            this.superMacroService.removeSuperMacroCallback(this.superMacroCallback);
        }
        this.pictureInPictureView.setPipColorMode(0);
        // Posted without delay, unlike the 300 ms delay used by stopSmallPreview.
        this.mainHandler.post(this.stopPipRunnable);
        // Set after the callbacks are removed; frames still queued are then closed unprocessed.
        this.detached = true;
        this.teleLensOk = false;
        this.pipTurnedOff = false;
        this.teleTracking = false;
        this.superMacroActive = false;
        this.tripodActive = false;
        super.detach(paramBoolean);
    }

    /**
     * 0 means the user turned the view on, and any other value means off; the new state is
     * reported together with the current zoom.
     */
    @Override
    public final void doOperation(int paramInt)
    {
        float zoom;
        synchronized (zoomLock)
        {
            zoom = this.zoomRatio;
        }
        String state;
        if (paramInt == 0)
        {
            this.pipTurnedOff = false;
            state = "on";
        }
        else
        {
            this.pipTurnedOff = true;
            state = "off";
        }
        ReporterWrap.reportPictureInPictureStatus(this.env.getModeName(), state, zoom, ReporterUtil.getCameraId(this.env.getCharacteristics()));
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface cpi) {
        String result;
        // A disabled conflict parameter always reads "off"; otherwise the value follows
        // smallPreviewRunning.
        if (cpi.isDisabled()) {
            result = "off";
        } else {
            synchronized (stateLock) {
                result = smallPreviewRunning ? "on" : "off";
            }
        }
        return result;
    }

    @Override
    @Nullable
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String currentMode)
    {
        HashMap<FeatureId, ConflictParamInterface> map = new HashMap<>(30);
        // In moon mode QR code and text recognition are disabled; otherwise the map is empty.
        if (inMoonMode)
        {
            FeatureConflictUtil.disableConflictParam(map, FeatureId.QR_CODE_RECOGNITION);
            FeatureConflictUtil.disableConflictParam(map, FeatureId.TEXT_RECOGNITION);
        }
        return map;
    }

    @Override
    @NonNull
    public final FeatureId getFeatureId() {
        return FeatureId.PICTURE_IN_PICTURE;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        // The two values get can return.
        return new ValueSet().setValues(Arrays.asList(new String[] { "off", "on" }));
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Available only for a back camera opened from the main entry, with picture-in-picture or
        // macro picture-in-picture support, and not in back-for-front capture state.
        boolean supported = CameraUtil.isSupportPicInPic(functionEnvironmentInterface.getCharacteristics())
                || CameraUtil.isSupportPipInMacro(functionEnvironmentInterface.getCharacteristics());
        return (!functionEnvironmentInterface.isFrontCamera()) && (functionEnvironmentInterface.isEntryMain())
                && (supported) && (!AppUtil.isBackForFrontCaptureState());
    }

    @Subscribe(sticky=true)
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        // A null event is ignored before any state changes.
        if (event == null) {
            return;
        }
        // A layout change resets running and drawn, so the next qualifying capture result starts
        // the preview again.
        synchronized (stateLock) {
            smallPreviewRunning = false;
            bitmapDrawn = false;
        }
        // During a mode switch the notification runs as a JobById on the mode-switch thread
        // instead of right away.
        if (!isModeSwitching) {
            env.getUiService().notifyDataChanged(FeatureId.PICTURE_IN_PICTURE, false);
        } else {
            HandlerThreadUtil.runOnModeSwitchThread(new JobById(this, 6));
        }
        Log.debug("d", "onPreviewLayoutSizeChanged: previewSize = " + event.getSize());
        // Top offset = valid touch area top minus preview margin top, never below 0; 300 and 200
        // give 100.
        int uiType = Math.max(event.getValidTouchAreaTop() - event.getPreviewMarginTop(), 0);
        // In photo mode a 4:3 preview on 16:9-capable hardware adds the margin minus the 16:9
        // aligned top; other ratios add the wide-sensor offset.
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(env.getModeName())) {
            float ratio = (float) event.getSize().getHeight() / event.getSize().getWidth();
            if ((CameraUtil.isWideSixteenToNineSupported()) && (SizeUtil.isPictureRatio4To3(ratio))) {
                uiType += (event.getPreviewMarginTop() - UiUtil.calcAlignTop(env.getContext(), 1.7777778F));
            } else {
                uiType += WideSensorUiUtil.getPreviewMarginTopOffset(ratio, env.getContext());
            }
        }
        // Horizontal centering: half the difference between the main view width and the preview
        // width; 1080 and 1080 give 0.
        int marginLeft = (BaseUiModel.from(env.getContext()).getUiInfo().get().mainViewWidth - event.getSize().getWidth()) / 2;
        boolean isVideoMode = env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE;
        // In TAH_FULL or ALT_FOLD the width stays at defaultPipSize and height = width × preview
        // width / preview height; otherwise height stays and width = height × preview height /
        // preview width, so 1080x1440 gives 1.33 times the side.
        int width = defaultPipSize;
        int height = defaultPipSize;
        if ((env.getUiService().getUiType()) == UiType.TAH_FULL  || (env.getUiService().getUiType() == UiType.ALT_FOLD)) {
            height = (int) ((float)(width * event.getSize().getWidth()) / event.getSize().getHeight());
        } else {
            width = (int) ((float)(height * event.getSize().getHeight()) / event.getSize().getWidth());
        }

        // Arguments are passed as top, left, height, width, then the video flag.
        pictureInPictureView.updateLayout(uiType, marginLeft, height, width, isVideoMode);
        IntLog.debugInt("onPreviewLayoutSizeChanged: currentPreviewMarginTop = ", uiType, "d");
    }

    @Subscribe(sticky=true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged zoomRatioChanged) {
        float tmpRatio = zoomRatioChanged.getRatio();
        // Only a non-UI ratio with an optical zoom service is converted, and only then is
        // zoomRatio updated under zoomLock.
        if ((opticalZoomSwitchService != null) && (!zoomRatioChanged.isUiValue())) {
            synchronized (zoomLock) {

                tmpRatio = opticalZoomSwitchService.getUiValue(zoomRatioChanged.getRatio());
                zoomRatio = tmpRatio;
            }
        }
        pictureInPictureView.setZoomRatio(tmpRatio);
        // Below the threshold for the current mode the preview stops; an Autooff report follows
        // only if it was running, not turned off and zoom has left 1.0.
        if (((!isSuperMacroMode()) && (Float.compare(tmpRatio, pipZoomThreshold) < 0 ))|| ((isSuperMacroMode()) && (Float.compare(tmpRatio, macroZoomThreshold) < 0))) {
            if (stopSmallPreview()) {
                if ((!pipTurnedOff) && (!atUnitZoom)) {
                    ReporterWrap.reportPictureInPictureStatus(env.getModeName(), "Autooff", zoomRatio, ReporterUtil.getCameraId(env.getCharacteristics()));
                }
            }
        } else {
            if ((!pipTurnedOff) && (!atUnitZoom)) {
                ReporterWrap.reportPictureInPictureStatus(env.getModeName(), "Autoon", tmpRatio, ReporterUtil.getCameraId(env.getCharacteristics()));
            }
            if (isSuperMacroMode()) {
                // Same ratio choice as startSmallPreview: 1.0 without tele macro, below zoom 10 or
                // in video capture, and 3.5 otherwise.
                if ((!CameraUtil.isSupportTeleMacro(env.getCharacteristics())) || (Float.compare(tmpRatio, 10.0F) < 0) || (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE)) {
                    pictureInPictureView.setFovRatio(1.0F);
                } else {
                    pictureInPictureView.setFovRatio(3.5F);
                }
            } else {
                if (inMoonMode) {
                    pictureInPictureView.setFovRatio(CameraUtil.getTeleEisThresholdInMoon(CameraUtil.getBackCameraCharacteristics()));
                } else {
                    pictureInPictureView.setFovRatio(CameraUtil.getTeleEisThreshold(CameraUtil.getBackCameraCharacteristics()));
                }
            }
        }
        // Once any event has a ratio other than exactly 1.0, atUnitZoom stays false until the next
        // attach.
        this.atUnitZoom = ((this.atUnitZoom) && (Float.compare(tmpRatio, 1.0F) == 0));
    }

    /**
     * The tele track status callback of a PictureInPictureFunction; BringToFrontTask reaches the
     * picture-in-picture view through function.
     */
    abstract static class OverlayListener extends TeleTrackService.TrackStatusChangedCallback {
        /**
         * Set once by the constructor; trackStatusCallback passes this function here.
         */
        final PictureInPictureFunction function;

        OverlayListener(PictureInPictureFunction function) {
            this.function = function;
        }
    }
}
