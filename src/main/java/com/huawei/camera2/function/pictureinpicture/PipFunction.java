/*
 * Shows a picture-in-picture thumbnail from a second, smaller preview stream once the zoom is at
 * 15 or above and the preview runs on a tele lens. attach registers callbacks with the resolution,
 * mode switch, tele track and camera services, the capture and preview flows, and the event bus,
 * and detach removes them. Zoom events store zoomValue and stop the small preview below 15. Each
 * completed preview result checks the physical camera id and, when tele and zoomed, adds the
 * small-preview reader surface to the preview request. Frames then come in on the small-preview
 * handler, are rotated and turned into a bitmap, and are pushed to PictureInPictureView.
 */
package com.huawei.camera2.function.pictureinpicture;

import outlined.common.helper.util.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.PipService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.TeleTrackService;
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
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ImageUtils;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.WideSensorUiUtil;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

public class PipFunction extends FunctionBase implements PipVisibilityOperation {
    private static final String TAG = PipFunction.class.getSimpleName();
    /**
     * Frame conversion time in milliseconds above which onPreviewFrame logs the duration.
     */
    private static final int MAX_FRAME_TIME = 200;
    /**
     * Exact zoom ratio that keeps isFirstZoomNotified true; any other ratio clears it for the rest
     * of the attach.
     */
    private static final float MAIN_ZOOM_1_X = 1.0f;
    /**
     * Thumbnail width in pixels from 90dp; onPreviewLayoutSizeChanged derives the other side from
     * the preview aspect ratio.
     */
    private static final int IMAGE_WIDTH = AppUtil.dpToPixel(90);
    /**
     * Number of capture results after tele tracking stops during which setSmallPreviewOffset still
     * applies the stabilization offset.
     */
    private static final int PREVIEW_FRAME_COUNTDOWN = 20;
    private CameraService cameraService;
    private ResolutionService resolutionService;
    private Bitmap currentBitmap;
    private ModeSwitchService modeSwitchService;
    private Size smallPreviewSize;
    private PictureInPictureView pictureInPictureView;
    private OpticalZoomSwitchService opticalZoomSwitchService;
    private TipsPlatformService tipService;
    private float zoomValue;
    /**
     * Static, so one lock is shared by every instance; it guards isSmallPreviewStarted,
     * isPipViewVisible, smallPreviewSize and currentBitmap across the camera, main and
     * small-preview threads.
     */
    private static final Object PIP_CONTROL_LOCK = new Object();
    /**
     * Static lock guarding zoomValue, which is written on the event thread and read from capture
     * and pre-capture callbacks.
     */
    private static final Object ZOOM_CHANGE_LOCK = new Object();

    /**
     * True until attach and again after detach; onImageAvailable drops frames while it is set.
     */
    private boolean isDetach = true;
    /**
     * Recomputed from every completed preview capture result in processPhysicalId.
     */
    private boolean isTeleLenOk = false;
    private boolean isPipViewVisible = false;
    /**
     * Set only by startSmallPreview once the reader surface is being added; any resolution, reader
     * or layout change clears it, so the next tele capture result adds the surface again.
     */
    private boolean isSmallPreviewStarted = false;
    /**
     * Set by doOperation when the user closes the thumbnail; it blocks the automatic on/off
     * reports and sets the PipStatus capture parameter to off.
     */
    private boolean isManualClosedPip = false;
    /**
     * Keeps the automatic on/off reports quiet while every zoom so far is exactly 1.0.
     */
    private boolean isFirstZoomNotified = true;
    /**
     * Cleared by a switch from photo mode to burst mode so that detach keeps the small-preview
     * reader for the next mode.
     */
    private boolean isNeedRemoveImageReader = true;
    /**
     * Follows the tele track status: true only for status 1 or 4.
     */
    private boolean isTeleTrackingOn = false;
    /**
     * Set the first time tracking is on and not cleared here; it enables the post-tracking
     * countdown in setSmallPreviewOffset.
     */
    private boolean isTeleTrackingOpened = false;
    private TeleTrackService teleTrackService;
    /**
     * Counts capture results since tracking stopped, up to PREVIEW_FRAME_COUNTDOWN, and is reset
     * to 0 while tracking is on.
     */
    private int tempCount;
    /**
     * "on" and "off" double as the supported values and as the get() result; the Auto variants are
     * only sent in reports.
     */
    private static final String PIP_STATUS_ON = "on";
    private static final String PIP_STATUS_AUTO_ON = "Autoon";
    private static final String PIP_STATUS_OFF = "off";
    private static final String PIP_STATUS_AUTO_OFF = "Autooff";
    /**
     * Main-looper handler used to post the show and hide runnables so view changes run on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every completed preview capture feeds processPhysicalId, which is what starts the small
     * preview.
     */
    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            processPhysicalId(result);
        }
    };

    /**
     * Posted when the small preview starts: hides the hint and collaboration buttons, stashes the
     * current tip, and marks the best moment entry as conflicting with this feature.
     */
    private final Runnable hideConflictUiElements = () -> {
        if (env.getContext() instanceof Activity) {
            View successView = ((Activity) env.getContext()).findViewById(R.id.btn_show_hint);
            if (successView instanceof VisibleConflictable) {
                ((VisibleConflictable) successView).setVisible(false, 14);
            }
        }
        if (tipService != null) {
            tipService.hideHintTemp();
        }
        if (env.getContext() instanceof Activity) {
            View garbeRixView = ((Activity) env.getContext()).findViewById(R.id.btn_collaboration);
            if (garbeRixView instanceof VisibleConflictable) {
                ((VisibleConflictable) garbeRixView).setVisible(false, 14);
            }
        }
        // disable the best moment entry while the small preview is shown
        env.getUiService().setConflictParam(FeatureId.BUTTON_BEST_MOMENT_ENTRY, LogHelper.hiddenConflictValue(),
                FeatureId.PICTURE_IN_PICTURE);
    };
    /**
     * Undoes hideConflictUiElements. stopSmallPreview posts it 300 ms late and detach posts it at
     * once. processPhysicalId removes it before hiding, so a pending show cannot re-show elements
     * after a restart.
     */
    private final Runnable showConflictUiElements = () -> {
        if (env.getContext() instanceof Activity) {
            View successView = ((Activity) env.getContext()).findViewById(R.id.btn_show_hint);
            if (successView instanceof VisibleConflictable) {
                ((VisibleConflictable) successView).setVisible(true, 14);
            }
        }
        if (tipService != null) {
            tipService.restoreHintFromTemp();
        }
        if (env.getContext() instanceof Activity) {
            View garbeRixView = ((Activity) env.getContext()).findViewById(R.id.btn_collaboration);
            if (garbeRixView instanceof VisibleConflictable) {
                ((VisibleConflictable) garbeRixView).setVisible(true, 14);
            }
        }
        // reset param
        env.getUiService().setConflictParam(FeatureId.BUTTON_BEST_MOMENT_ENTRY, null, FeatureId.PICTURE_IN_PICTURE);
    };
    /**
     * Called when the camera service provides a new small-preview reader. The size is taken from
     * the reader and the bitmap is allocated with width and height swapped, because frames are
     * rotated 90 degrees. The flags are cleared so the next tele capture result adds the new
     * surface. The listener is then bound to the small-preview handler.
     */
    private CameraService.ImageReaderCallback imageReaderCallback = new CameraService.ImageReaderCallback() {
        @Override
        public void onChanged(@NonNull ImageReader imageReader) {
            Log.debug(TAG, "onChanged: imageReader = " + imageReader);
            synchronized (PIP_CONTROL_LOCK) {
                smallPreviewSize = new Size(imageReader.getWidth(), imageReader.getHeight());
                // Width and height are swapped for the rotated frame
                currentBitmap = Bitmap.createBitmap(smallPreviewSize.getHeight(), smallPreviewSize.getWidth(),
                        Bitmap.Config.ARGB_8888,
                        true);
                // Reset variable status only
                isSmallPreviewStarted = false;
                isPipViewVisible = false;
            }
            env.getUiService().notifyDataChanged(FeatureId.PICTURE_IN_PICTURE, false);
            imageReader.setOnImageAvailableListener(imageAvailableListener, handler);
        }
    };
    /**
     * Runs before each capture. When zoom is at 15 or above it records whether the thumbnail was
     * manually closed as the PipStatus parameter. It always calls done(), so the capture goes on
     * either way.
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise captureMotor) {
            float zoomRatio;
            synchronized (ZOOM_CHANGE_LOCK) {
                zoomRatio = zoomValue;
            }
            // Example: zoom 15.0 compares as 0 and adds the parameter; 14.9 adds nothing.
            if (Float.compare(zoomRatio, 15.0f) >= 0) {
                String pipEnable = isManualClosedPip ? PIP_STATUS_OFF : PIP_STATUS_ON;
                parameter.addParameter("PipStatus", pipEnable);
            }
            captureMotor.done();
        }

        @Override
        public int getRank() {
            return 0;
        }
    };
    private final Handler handler = BaseFlow.getSmallPreviewCallbackHandler();
    /**
     * Runs on the small-preview handler. A null image means no frame is ready.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(@NonNull ImageReader reader) {
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }
            try {
                // Frames that arrive after detach are still acquired and closed but not converted.
                if (!isDetach) {
                    onPreviewFrame(CameraUtil.getDataFromImage(image));
                }
            } catch (IllegalThreadStateException e) {
                Log.error(TAG, "onImageAvailable image IllegalThreadStateException: " + e.getMessage());
            } catch (Exception e) {
                Log.error(TAG, "onImageAvailable image exception: " + CameraUtil.getExceptionMessage(e));
            } finally {
                try {
                    image.close();
                } catch (IllegalThreadStateException e) {
                    Log.error(TAG,
                            "onImageAvailable image close IllegalThreadStateException: " + e.getMessage());
                } catch (Exception e) {
                    Log.error(TAG, "onImageAvailable image close exception: " + CameraUtil.getExceptionMessage(e));
                }
            }
        }
    };
    /**
     * Before the main preview resolution changes, this picks a matching small-preview size and
     * asks the camera service for a reader of that size.
     */
    private ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public void onPreChangeResolution(String previewSizeString, boolean forceChange) {
            Size previewSize = SizeUtil.convertSizeStringToSize(previewSizeString);
            if (previewSize == null) {
                LogHelper.logWarnWithValue("onPreChangeResolution wrong preview size ", previewSizeString, TAG);
                return;
            }
            // Example: "1920x1080" gives a ratio of about 1.78, which picks the best photo-mode
            // preview size with that aspect from the device list.
            double ratio = (double) previewSize.getWidth() / previewSize.getHeight();
            boolean isAbove2K = CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported();
            SizeUtil.PreviewSizeLimit previewSizeLimit = new SizeUtil.PreviewSizeLimit(env.getContext(), false, false,
                    env.getCharacteristics());
            List<Size> supportList = SizeUtil.getDeviceSupportPreviewSize(env.getCharacteristics(),
                    env.getContext(), env.getModeName());
            previewSize = SizeUtil.getOptimalPreviewSize(supportList, ratio, "com.huawei.camera2.mode.photo.PhotoMode",
                    previewSizeLimit, isAbove2K);
            if (previewSize == null) {
                Log.warn(TAG, "onPreChangeResolution return , previewSize == null");
                return;
            }
            Size picInPicSize = SizeUtil.getPicInPicSize(env.getCharacteristics(), previewSize);
            synchronized (PIP_CONTROL_LOCK) {
                // With no small size the flags are still reset, but no reader is requested and the
                // UI is not notified.
                if (picInPicSize == null) {
                    isSmallPreviewStarted = false;
                    isPipViewVisible = false;
                    Log.warn(TAG, "onPreChangeResolution: get small picture size failed!");
                    return;
                }
                smallPreviewSize = new Size(picInPicSize.getWidth(), picInPicSize.getHeight());
                Log.debug(TAG, "onPreChangeResolution new small preview size " + smallPreviewSize);
                isSmallPreviewStarted = false;
                isPipViewVisible = false;
            }
            env.getUiService().notifyDataChanged(FeatureId.PICTURE_IN_PICTURE, false);
            // The sketch preview size parameter is set to the pixel count; for example, 640x480
            // gives 307200.
            cameraService.acquireSmallPreviewImageReader(picInPicSize);
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SKETCH_PREVIEW_SIZE,
                    picInPicSize.getWidth() * picInPicSize.getHeight());
        }

        @Override
        public void onPostChangeResolution(String previewSize, boolean forceChange) {

        }

        @Override
        public void onRestartFirstPreviewArrived(boolean result) {

        }
    };
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String fromMode, @Nullable String fromSubMode, @NonNull String toMode,
                                      @Nullable String toSubMode) {
            // Only this one transition keeps the reader; every other switch leaves the flag as
            // attach set it.
            if ("com.huawei.camera2.mode.photo.PhotoMode".equals(fromMode)
                    && "com.huawei.camera2.mode.burst.BurstMode".equals(toMode)) {
                isNeedRemoveImageReader = false;
            }
        }

        @Override
        public void onSwitchModeEnd() {
            // empty
        }
    };

    private TeleTrackService.TrackStatusChangedCallback trackStatusChangedCallback = new TeleTrackService.TrackStatusChangedCallback() {
        @Override
        public void onTrackingStatusChanged(int status) {
        // Status 1 or 4 counts as tracking on. Status 2 shows the one-time drag hint, but only
        // while the thumbnail is visible.
        LogHelper.logInfoWithValue("Status ", status, TAG);
        isTeleTrackingOn = status == 1 || status == 4;
        if (status == 2 && isPipViewVisible) {
            showDragBubbleIfNeeded();
        }
        if (pictureInPictureView != null) {
            // The color mode takes the raw status. Raising the view to the front and redrawing it
            // run on the main thread, because this callback's thread is not fixed.
            pictureInPictureView.setPipColorMode(status);
            HandlerThreadUtil.runOnMainThread(() -> {
                pictureInPictureView.bringToFront();
                pictureInPictureView.invalidate();
            });
        }
        }
    };

    /**
     * Converts one raw frame into the thumbnail bitmap on the small-preview handler. The view is
     * read once into a local, so a concurrent reassignment cannot swap it mid-frame.
     */
    private void onPreviewFrame(byte[] previewData) {
        PictureInPictureView tmpPipView = pictureInPictureView;

        Context context = env.getContext();
        synchronized (PIP_CONTROL_LOCK) {
            // Drop the frame if the small preview is not started.
            if (!isSmallPreviewStarted) {
                return;
            }
            long prepared = System.currentTimeMillis();
            // Reader frames are width x height; rotating by 90 yields NV21 data of height x width.
            // For example, 640x480 becomes a 480x640 image, which is why the YuvImage dimensions
            // are swapped.
            byte[] rgb = RotationUtil
                    .rotateYuv(previewData, smallPreviewSize.getWidth(), smallPreviewSize.getHeight(), 90);

            currentBitmap = ImageUtils.yuvToBitmapWithoutRotate(context, new YuvImage(rgb, ImageFormat.NV21,
                    smallPreviewSize.getHeight(), smallPreviewSize.getWidth(), null));
            if (currentBitmap == null) {
                Log.debug(TAG, "currentBitmap is null");
                return;
            }
            long time = System.currentTimeMillis() - prepared;
            if (time > MAX_FRAME_TIME) {
                Log.debug(TAG, "onPreviewFrame: time = " + time);
            }
            // In the TAH_FULL UI type the bitmap is copied and rotated a further 90 degrees to
            // match that layout.
            if (env.getUiService().getUiType() == UiType.TAH_FULL) {
                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                Bitmap tmpBitmap = Bitmap
                        .createScaledBitmap(currentBitmap, currentBitmap.getWidth(), currentBitmap.getHeight(), true);
                currentBitmap = Bitmap
                        .createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
            }
            PictureInPictureView.updatePipBitmap(tmpPipView, currentBitmap);

            // The first converted frame after a start makes the view visible; later frames only
            // update the bitmap.
            if (!isPipViewVisible) {
                PictureInPictureView.changeVisibility(tmpPipView, View.VISIBLE, isManualClosedPip);
                isPipViewVisible = true;
            }
        }
    }

    /**
     * Decides from one preview result whether the small preview should start. A missing physical
     * id skips the offset update too.
     */
    private void processPhysicalId(TotalCaptureResult result) {
        Byte physicalId = CameraUtil.getPreviewCameraPhysicalId(result);
        if (physicalId == null) {
            Log.error(TAG, "processPhysicalId id is null");
            return;
        }

        // The tracking offset is applied before the tele checks, so it updates even on results
        // from non-tele lenses.
        setSmallPreviewOffset(result);

        String firstTeleId = HwCameraAdapterWrap.getCameraAbility().getFirstTeleId();
        String secondTeleId = HwCameraAdapterWrap.getCameraAbility().getSecondTeleId();
        // If neither tele id is configured, isTeleLenOk keeps its previous value and nothing
        // starts.
        if (StringUtil.isEmptyString(firstTeleId) && StringUtil.isEmptyString(secondTeleId)) {
            Log.error(TAG, "tele id is wrong");
            return;
        }

        boolean isFirstTele = !StringUtil.isEmptyString(firstTeleId)
                && Objects.equals(physicalId, Byte.valueOf(firstTeleId));
        boolean isSecondTele = !StringUtil.isEmptyString(secondTeleId)
                && Objects.equals(physicalId, Byte.valueOf(secondTeleId));
        boolean isTele = isFirstTele || isSecondTele;
        if (isTele != isTeleLenOk) {

            Log.debug(TAG, Log.Domain.MISC,
                    "processPhysicalId current physical id: " + physicalId + " first tele id: "
                            + HwCameraAdapterWrap.getCameraAbility().getFirstTeleId() + " second tele id: "
                            + HwCameraAdapterWrap.getCameraAbility().getSecondTeleId() + " isTeleLenOk: "
                            + isTele);
        }
        // When a second tele id exists, only that lens counts. Example: first "2", second "4",
        // physical 2 gives false. With second empty and physical 2, it gives true.
        isTeleLenOk = StringUtil.isEmptyString(secondTeleId) ? isTele : isSecondTele;
        boolean notifyHasChanged = false;
        // The zoom check and the start happen under the zoom lock, so the zoom value cannot change
        // between them.
        synchronized (ZOOM_CHANGE_LOCK) {
            if (Float.compare(zoomValue, 15.0f) >= 0 && isTeleLenOk) {
                notifyHasChanged = startSmallPreview();
            }
        }
        // Only the call that actually started the preview notifies the UI, cancels a pending
        // delayed show, and hides the conflicting elements.
        if (notifyHasChanged) {
            env.getUiService().notifyDataChanged(FeatureId.PICTURE_IN_PICTURE, false);
            mainHandler.removeCallbacks(showConflictUiElements);
            mainHandler.post(hideConflictUiElements);
        }
    }

    /**
     * Moves the thumbnail's highlighted region using the stabilization delta from the capture
     * result while tracking, and resets it with an empty array once tracking is over.
     */
    private void setSmallPreviewOffset(TotalCaptureResult result) {
        double[] offset = new double[]{};
        if (!isTeleTrackingOn) {
            // Example: after tracking stops, tempCount goes 0 to 19 over the next 20 results while
            // still applying the delta; the 21st result passes the empty array.
            if (isTeleTrackingOpened && tempCount < PREVIEW_FRAME_COUNTDOWN) {
                offset = result.get(CaptureResultEx.HUAWEI_PREVIEW_EIS_INFO_DELTA2);
                pictureInPictureView.setPositionRatio(offset);
                tempCount++;
            } else {
                pictureInPictureView.setPositionRatio(offset);
            }
        } else {
            isTeleTrackingOpened = true;
            tempCount = 0;
            // Reading the vendor key can throw IllegalArgumentException; offset then stays empty
            // and no position is set.
            try {
                offset = result.get(CaptureResultEx.HUAWEI_PREVIEW_EIS_INFO_DELTA2);
            } catch (IllegalArgumentException e) {
                Log.info(TAG, e.getMessage());
            }
            // Only a two-element offset is applied while tracking.
            if (offset != null && offset.length == 2) {
                if (CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
                    Log.info(TAG + " eis", Arrays.toString(offset));
                }
                pictureInPictureView.setPositionRatio(offset);
            }
        }
    }

    private void showDragBubbleIfNeeded() {
        // The preference defaults to "true". The lambda given to showBubbleText writes "false", so
        // once it runs the hint is never shown again.
        if ("true".equals(
                PreferencesUtil.readString("persist_never_restore", "is-first-pip", "true"))) {
            String dragHint = AppUtil.getString(R.string.first_tele_track_tip);
            if (dragHint != null) {
                env.getUiService().showBubbleText("pic_in_pic_tip", dragHint,
                        () -> PreferencesUtil
                                .writeString("persist_never_restore", "is-first-pip", "false"),
                        null);
            }
        }
    }

    /**
     * Starts the small preview unless it is already started.
     *
     * @return true if the small preview was not started before
     */
    private boolean startSmallPreview() {
        // The check and the set are done under one lock, so concurrent callers start the preview
        // at most once.
        synchronized (PIP_CONTROL_LOCK) {
            if (isSmallPreviewStarted) {
                return false;
            }
            isSmallPreviewStarted = true;
        }
        Log begin = Log.begin(TAG, "start small preview");
        // Start small preview
        ImageReader imageReader = cameraService.getSmallPreviewImageReader();
        // Drops everything queued on the shared small-preview handler before the new surface is
        // added.
        handler.removeCallbacksAndMessages(null);
        CaptureRequestBuilder builder = env.getMode().getPreviewFlow().getRequestBuilder();
        // Returns true even when the reader or builder is missing. The caller still notifies and
        // hides UI, and the flag stays set until a reset, although no frames arrive.
        if (imageReader == null || builder == null) {
            return true;
        }
        builder.addTarget(imageReader.getSurface());
        // The preview flow is captured again so the added target takes effect.
        env.getMode().getPreviewFlow().capture(null);
        begin.end();
        return true;
    }

    /**
     * Hides the view under the lock and clears both flags. It then removes the reader surface from
     * the preview request and schedules the conflicting UI to reappear 300 ms later. Nothing
     * happens if the preview was not started.
     */
    private void stopSmallPreview() {
        PictureInPictureView tmpPipView = pictureInPictureView;
        synchronized (PIP_CONTROL_LOCK) {
            if (!isSmallPreviewStarted) {
                return;
            }
            isSmallPreviewStarted = false;
            PictureInPictureView.changeVisibility(tmpPipView, View.INVISIBLE, isManualClosedPip);
            isPipViewVisible = false;
        }
        Log begin = Log.begin(TAG, "stop small preview");
        env.getUiService().notifyDataChanged(FeatureId.PICTURE_IN_PICTURE, false);
        // Stop show small preview image.
        CaptureRequestBuilder builder = env.getMode().getPreviewFlow().getRequestBuilder();
        ImageReader imageReader = cameraService.getSmallPreviewImageReader();
        // Without a reader or builder the flags are still cleared, but the conflict UI is not
        // restored here.
        if (imageReader != null && builder != null) {
            builder.removeTarget(imageReader.getSurface());
            LogHelper.resetConflictParam(env, null);
            mainHandler.postDelayed(showConflictUiElements, 300);
            begin.end();
        }
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface feInterface) {
        // The view is inflated once and reused on later attaches; the flags below are reset each
        // time.
        super.attach(feInterface);
        if (pictureInPictureView == null) {
            pictureInPictureView = (PictureInPictureView) View
                    .inflate(env.getContext(), R.layout.picture_in_picture, null);
        }

        env.getUiService().addViewIn(pictureInPictureView, Location.PREVIEW_AREA);
        env.getUiService().addUiTypeCallback(pictureInPictureView);
        pictureInPictureView.setVisibilityOperation(this);
        synchronized (PIP_CONTROL_LOCK) {
            isPipViewVisible = false;
        }
        isFirstZoomNotified = true;
        isDetach = false;
        opticalZoomSwitchService = env.getPlatformService().getService(OpticalZoomSwitchService.class);
        tipService = env.getPlatformService().getService(TipsPlatformService.class);

        // Registering on the bus delivers the last sticky zoom and layout events at once, so
        // layout and zoom state are set right after attach.
        env.getBus().register(this);
        isTeleLenOk = false;
        isTeleTrackingOn = false;
        isManualClosedPip = false;
        isNeedRemoveImageReader = true;
        teleTrackService = env.getPlatformService().getService(TeleTrackService.class);
        if (teleTrackService != null) {
            teleTrackService.addTeleTrackStatusChangedCallback(trackStatusChangedCallback);
        }
        // The field-of-view ratio comes from the back camera's tele stabilization threshold.
        pictureInPictureView.setFovRatio(CameraUtil.getTeleEisThreshold(CameraUtil.getBackCameraCharacteristics()));
        PipService pipService = env.getPlatformService().getService(PipService.class);
        // The PIP service receives view status changes only if it also implements the status
        // callback.
        if (pipService instanceof PipService.PipStatusChangedCallback) {
            pictureInPictureView.setStatusCallback((PipService.PipStatusChangedCallback) pipService);
        }
        // cameraService must be fetched before the reader callback is added and before any capture
        // callback can reach startSmallPreview.
        cameraService = (CameraService) LogHelper.getService(env, CameraService.class);
        resolutionService = env.getPlatformService().getService(ResolutionService.class);
        if (resolutionService != null) {
            resolutionService.addResolutionCallback(resolutionCallback);
        }

        modeSwitchService = env.getPlatformService().getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }

        cameraService.addSmallPreviewImageReaderCallback(imageReaderCallback);
        ImageReader imageReader = cameraService.getSmallPreviewImageReader();
        // If a reader already exists, for example one kept across a photo-to-burst switch, the
        // sketch size is set from it directly.
        if (imageReader != null) {
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SKETCH_PREVIEW_SIZE,
                    imageReader.getWidth() * imageReader.getHeight());
        }
        env.getMode().getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        env.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
    }

    @Override
    public void detach(boolean immediate) {
        // Removes everything attach added. The view is kept for reuse, and its color mode is reset
        // to 0.
        env.getUiService().removeViewIn(pictureInPictureView, Location.PREVIEW_AREA);
        pictureInPictureView.resetViews();
        env.getUiService().removeUiTypeCallback(pictureInPictureView);
        synchronized (PIP_CONTROL_LOCK) {
            isPipViewVisible = false;
        }
        env.getBus().unregister(this);
        env.getMode().getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
        env.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
        if (resolutionService != null) {
            resolutionService.removeResolutionCallback(resolutionCallback);
        }

        // Release the small preview image reader unless it is still needed after the mode switch
        if (cameraService.getSmallPreviewImageReader() != null && isNeedRemoveImageReader) {
            cameraService.removeSmallPreviewImageReader();
        }

        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
        if (teleTrackService != null) {
            teleTrackService.removeTeleTrackStatusChangedCallback(trackStatusChangedCallback);
        }
        pictureInPictureView.setPipColorMode(0);

        // make sure the conflicting UI elements are shown again.
        mainHandler.post(showConflictUiElements);
        isDetach = true;
        isTeleLenOk = false;
        isManualClosedPip = false;
        isTeleTrackingOn = false;
        super.detach(immediate);
    }

    /**
     * Operation 0 reopens the thumbnail and any other value closes it. Each choice is reported
     * with the current zoom value.
     */
    @Override
    public void doOperation(int operation) {
        float zoomRatio;
        synchronized (ZOOM_CHANGE_LOCK) {
            zoomRatio = zoomValue;
        }
        if (operation == 0) {
            isManualClosedPip = false;
            ReporterWrap.reportPictureInPictureStatus(env.getModeName(), PIP_STATUS_ON, zoomRatio,
                    CameraUtil.getCameraId(env.getCharacteristics()));
        } else {
            isManualClosedPip = true;
            ReporterWrap.reportPictureInPictureStatus(env.getModeName(), PIP_STATUS_OFF, zoomRatio,
                    CameraUtil.getCameraId(env.getCharacteristics()));
        }
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface paramInterface) {
        // A disabled conflict parameter always reads "off"; otherwise the value follows whether
        // the small preview is started.
        if (paramInterface.isDisabled()) {
            return PipFunction.PIP_STATUS_OFF;
        }
        synchronized (PIP_CONTROL_LOCK) {
            if (isSmallPreviewStarted) {
                return PipFunction.PIP_STATUS_ON;
            }
        }
        return PipFunction.PIP_STATUS_OFF;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.PICTURE_IN_PICTURE;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList(PIP_STATUS_OFF, PIP_STATUS_ON));
    }

    /**
     * Offered only for the rear camera, from the main entry, on devices that support
     * picture-in-picture, and when not in back-for-front capture.
     */
    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface anInterface) {
        return !anInterface.isFrontCamera() && anInterface.isEntryMain() && CameraUtil
                .isSupportPicInPic(anInterface.getCharacteristics()) && !AppUtil.isBackForFrontCaptureState();
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        if (event == null) {
            return;
        }
        synchronized (PIP_CONTROL_LOCK) {
            isSmallPreviewStarted = false;
            isPipViewVisible = false;
        }
        env.getUiService().notifyDataChanged(FeatureId.PICTURE_IN_PICTURE, false);
        Log.debug(TAG, "onPreviewLayoutSizeChanged: previewSize = " + event.getSize());
        // In photo mode an aspect-specific offset is added. On 16:9 wide sensors with a 4:3
        // preview, the offset is the difference between the current top margin and the 16:9
        // aligned top.
        int currentPreviewMarginTop = event.getValidTouchAreaTop() - event.getPreviewMarginTop();
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(env.getModeName())) {
            float previewRatio = (float) event.getSize().getHeight() / event.getSize().getWidth();
            currentPreviewMarginTop +=
                    ((CameraUtil.isWideSixteenToNineSupported()) && SizeUtil.isPictureRatio4To3(previewRatio)) ?
                            (event.getPreviewMarginTop() - UiUtil.calcAlignTop(env.getContext(),
                                    1.7777778f)) :
                            WideSensorUiUtil.getPreviewMarginTopOffset(previewRatio, env.getContext());
        }
        UiInfo uiInfo = BaseUiModel.from(env.getContext()).getUiInfo().get();
        // Centers the thumbnail frame horizontally; for example, a 1080 wide view and a 1080 wide
        // preview give a left margin of 0.
        int currentPreviewMarginLeft = (uiInfo.mainViewWidth - event.getSize().getWidth()) / 2;
        if (env.getUiService().getUiType() == UiType.TAH_FULL) {
            // In TAH_FULL the sides are swapped. Example: a 270 px IMAGE_WIDTH and a 1080x1440
            // preview give a height of 202 as the first size argument, with 270 as the second.
            int imageHeight = (int) ((IMAGE_WIDTH * event.getSize().getWidth()) / (float) event.getSize().getHeight());
            pictureInPictureView
                    .updateLayout(currentPreviewMarginTop, currentPreviewMarginLeft, imageHeight, IMAGE_WIDTH, false);
        } else {
            // Example: with a 270 px IMAGE_WIDTH and a 1080x1440 preview, the height is
            // 270*1440/1080 = 360.
            int imageHeight = (int) ((IMAGE_WIDTH * event.getSize().getHeight()) / (float) event.getSize().getWidth());
            pictureInPictureView
                    .updateLayout(currentPreviewMarginTop, currentPreviewMarginLeft, IMAGE_WIDTH, imageHeight, false);
        }
        LogHelper.logDebugWithValue("onPreviewLayoutSizeChanged: currentPreviewMarginTop = ",
                currentPreviewMarginTop, TAG);
    }

    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        float zoomRatio = event.getRatio();
        if (opticalZoomSwitchService != null) {
            synchronized (ZOOM_CHANGE_LOCK) {
                zoomRatio = opticalZoomSwitchService.getUiValue(event.getRatio());
                zoomValue = zoomRatio;
            }
        }

        if (Float.compare(zoomRatio, 15.0f) < 0) {
            stopSmallPreview();
            // Automatic reports are skipped while the user has closed the thumbnail or while every
            // zoom since attach has been exactly 1.0.
            if (!isManualClosedPip && !isFirstZoomNotified) {
                ReporterWrap.reportPictureInPictureStatus(env.getModeName(), PIP_STATUS_AUTO_OFF, zoomRatio,
                        CameraUtil.getCameraId(env.getCharacteristics()));
            }
        } else {
            if (!isManualClosedPip && !isFirstZoomNotified) {
                ReporterWrap.reportPictureInPictureStatus(env.getModeName(), PIP_STATUS_AUTO_ON, zoomRatio,
                        CameraUtil.getCameraId(env.getCharacteristics()));
            }
            pictureInPictureView.setZoomRatio(zoomRatio);
        }
        // Example: 1.0 keeps the flag true. A later 2.0 clears it, and it stays false even if the
        // zoom returns to 1.0.
        isFirstZoomNotified = isFirstZoomNotified && (Float.compare(zoomRatio, MAIN_ZOOM_1_X) == 0);
    }

}
