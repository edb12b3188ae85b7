/*
 * Keeps the AE target fps range of a high-speed video preview in step with the preview size and
 * slow-motion preferences, and picks how repeating requests are submitted. At construction initMap
 * reads the back camera's high-speed sizes and fixed fps ranges into highSpeedSizeRangeLists, and
 * setParameter with Key.CONTROL_SIZE then looks up fpsRange for the new size. setRepeating checks
 * two hardware fps flags first, and otherwise applies the range through setParam, expanding the
 * request into a high-speed burst while setRecording(true) is in force. Devices with 1080p 240 fps
 * or 720p 120 and 240 fps, and freedom slow creation, take their fps from stored preferences
 * instead and can force the session to be recreated.
 */
package com.huawei.camera2.api.internal;

import com.huawei.camera2.surface.SurfaceWrap;

import app.ui.CaptureMetadataKeys;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.ArrayMap;
import android.util.Range;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.constraintlayout.solver.BuilderLog;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.SlowMotionUtil;
import com.huawei.camera2.utils.SurfaceUtil;

import app.belmetra.CameraLogHelper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

public class HighSpeedVideoPreviewFlowImpl extends PreviewFlowImpl {
    private static final String TAG = HighSpeedVideoPreviewFlowImpl.class.getSimpleName();
    private static final String RATE_60 = "60";
    private static final String RATE_120 = "120";
    /**
     * Fixed fps range for the current preview size; written inside synchronized setParameter and
     * read under the same lock in setRepeating, and null until a size with a high-speed range is
     * set.
     */
    private Range<Integer> fpsRange;
    /**
     * One single-entry map per supported size and fixed range pair, in insertion order, so a size
     * supported at several rates appears in several maps.
     */
    private ArrayList<ArrayMap<Size, Range<Integer>>> highSpeedSizeRangeLists = new ArrayList<>(10);
    /**
     * When true, setRepeating submits a burst and setParameter skips applying fpsRange.
     */
    private boolean isHwFpsVideoEnabled;
    /**
     * When true, setRepeating clears the fps range before a normal repeating request, and
     * setParameter skips applying fpsRange.
     */
    private boolean isHwFpsVideoPreview;
    private boolean isRecording;
    /**
     * Last size passed with Key.CONTROL_SIZE; repeating the same size skips the range lookup.
     */
    private Size previewSize = null;

    public HighSpeedVideoPreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface,
            int flashOperatorPriority) {
        super(cameraService, startPreviewInterface, flashOperatorPriority);
        initMap();
    }

    @Override
    public synchronized <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        // The value is stored for every key; the high-speed handling below runs only for
        // Key.CONTROL_SIZE.
        super.setParameter(key, value);
        if (!Key.CONTROL_SIZE.equals(key)) {
            return;
        }
        // On devices with either special configuration, a stored preference of 120 or 240 is
        // applied and the session recreated on each size change.
        boolean isHighSpeedResolutionSupported = SlowMotionUtil.isContain1080P240Fps(
                CameraUtil.getBackCameraCharacteristics())
                || SlowMotionUtil.isContain720P120And240Fps(CameraUtil.getBackCameraCharacteristics());
        if (isHighSpeedResolutionSupported) {
            handleSpecialResolutionSupport(true);
        } else {
            Log.debug(TAG, "Not contain 1080P240Fps or 720P120And240Fps");
        }
        // The lookup runs on the first size and whenever a different Size arrives. Every matching
        // map overwrites fpsRange, so the last inserted range wins: with 1280x720 mapped to
        // [120,120] and then [240,240], setting 1280x720 leaves [240,240]. A size with no match
        // keeps the previous fpsRange.
        if (previewSize == null || (value instanceof Size && !previewSize.equals(value))) {
            for (ArrayMap<Size, Range<Integer>> sizeRange : highSpeedSizeRangeLists) {
                if (sizeRange.indexOfKey(value) >= 0) {
                    fpsRange = sizeRange.get((Size) value);
                    Log.info(TAG, "change fps range [" + String.valueOf(fpsRange.getLower()) + ", "
                            + String.valueOf(fpsRange.getUpper()) + "]");
                }
            }
            previewSize = (Size) value;
            Log.debug(TAG, "set previewSize " + SizeUtil.convertSizeToString(previewSize));
        }
        // The recursive call uses a different key, so it returns right after storing the value.
        // The range is skipped whenever a hardware fps flag, a special configuration or freedom
        // slow creation governs the fps instead.
        boolean needSetFps = !(isHwFpsVideoPreview || isHwFpsVideoEnabled);
        if (needSetFps && fpsRange != null
                && !SlowMotionUtil.isContain1080P240Fps(CameraUtil.getBackCameraCharacteristics())
                && !SlowMotionUtil.isContain720P120And240Fps(CameraUtil.getBackCameraCharacteristics())
                && !ModeUtil.isFreedomSlowCreation()) {
            setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
        }
    }

    /**
     * Chooses how the repeating request is submitted; the first matching flag wins, so hardware
     * fps video takes precedence over hardware fps preview.
     */
    @SuppressFBWarnings("IS2_INCONSISTENT_SYNC")
    @Override
    protected int setRepeating(@NonNull CaptureRequestBuilder requestBuilder,
            CameraCaptureSession.CaptureCallback callback) {
        if (isHwFpsVideoEnabled) {
            List<CaptureRequest> requestList = getSixtyOrNinetyFpsCaptureRequests(requestBuilder);
            return cameraService.setRepeatingBurst(requestList, callback);
        } else if (isHwFpsVideoPreview) {
            setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, null);
            return super.setRepeating(requestBuilder, callback);
        } else {
            // initMap may have returned early at construction, for example with no back camera
            // characteristics, so the table is rebuilt here while still empty.
            if (highSpeedSizeRangeLists.isEmpty()) {
                initMap();
            }
            Range<Integer> temp;
            synchronized (this) {
                temp = fpsRange;
            }
            // A null range is tolerated only in freedom slow creation at speed 0.5: setParam then
            // takes the freedom path or a special-configuration path, and neither applies the null
            // range.
            if (temp == null && !isFreedomSpeedSlow()) {
                Log.error(TAG, "there must be something wrong fpsRange is not assign");
                return super.setRepeating(requestBuilder, callback);
            }
            setParam(temp);
            // While recording, createHighSpeedRequestList expands the built request into a
            // high-speed list that repeats as a burst; access failures are rethrown unchecked as
            // IllegalArgumentException.
            if (isRecording) {
                try {
                    List<CaptureRequest> requestList = cameraService
                            .createHighSpeedRequestList(requestBuilder.build());
                    Log.info(TAG, "high speed setRepeatingBurst");
                    return cameraService.setRepeatingBurst(requestList, callback);
                } catch (CameraAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            } else {
                return super.setRepeating(requestBuilder, callback);
            }
        }
    }

    public void enableHwFpsVideo(boolean enabled) {
        this.isHwFpsVideoEnabled = enabled;
    }

    public void setHwFpsVideoPreview(boolean isHwFpsVideoPreview) {
        CameraLogHelper.logDebugWithFlag("setHwFpsVideoPreview: ", isHwFpsVideoPreview, TAG);
        this.isHwFpsVideoPreview = isHwFpsVideoPreview;
    }

    private void initMap() {
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacteristics == null) {
            Log.warn(TAG, "cameraCharacteristics is null");
            return;
        }
        StreamConfigurationMap streamConfigMap = cameraCharacteristics.get(CameraCharacteristics.
                SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigMap == null) {
            Log.warn(TAG, "get StreamConfigurationMap is null");
            return;
        }
        Size[] sizeArray = streamConfigMap.getHighSpeedVideoSizes();
        if (sizeArray.length == 0) {
            Log.warn(TAG, "get getHighSpeedVideoSizes is null array");
            return;
        }
        // Each kept size and range pair becomes its own map; a size listed with [30,120],
        // [120,120] and [240,240] contributes two maps.
        for (Size size : sizeArray) {
            Range<Integer>[] ranges = streamConfigMap.getHighSpeedVideoFpsRangesFor(size);
            if (ranges.length == 0) {
                continue;
            }
            for (Range<Integer> range : ranges) {
                // only fixed ranges (lower equals upper) are kept
                if (range.getLower().equals(range.getUpper())) {
                    ArrayMap<Size, Range<Integer>> callLimitMap = new ArrayMap<>();
                    callLimitMap.put(size, range);
                    BuilderLog.debugText(new StringBuilder("high speed available size and ranges : ").append(size.toString())
                            .append(", [").append(range.getLower()).append(", ").append(range.getUpper()),
                            "]", TAG);
                    highSpeedSizeRangeLists.add(callLimitMap);
                }
            }
        }
        // The 90 fps entry for the size parsed from 1920x1080 is appended after the camera's own
        // entries, so it wins the setParameter lookup for an equal size. It is reached only if the
        // camera reported high-speed sizes.
        boolean shouldAddRange = CameraUtil.is90fpsSupported(CameraUtil.getBackCameraCharacteristics());
        if (shouldAddRange) {
            ArrayMap<Size, Range<Integer>> callLimitMap = new ArrayMap<>();
            Range<Integer> range90fps = new Range<>(90, 90);
            callLimitMap.put(SizeUtil.convertSizeStringToSize("1920" + "x" + "1080"), range90fps);
            highSpeedSizeRangeLists.add(callLimitMap);
        } else {
            Log.info(TAG, "is90fpsSupported: " + shouldAddRange);
        }
    }

    /**
     * Takes effect on the next setRepeating, which then sends a high-speed burst instead of a
     * single repeating request.
     */
    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    /**
     * Special configurations are checked before freedom slow creation, and only the 720p path can
     * force session recreation here; the given range is applied only when none of these cases
     * holds.
     */
    private void setParam(Range<Integer> videoFpsRange) {
        if (SlowMotionUtil.isContain1080P240Fps(CameraUtil.getBackCameraCharacteristics())) {
            Log.debug(TAG, "setRepeating: handleSupport1080P240Fps");
            handleSpecialResolutionSupport(false);
        } else if (SlowMotionUtil.isContain720P120And240Fps(CameraUtil.getBackCameraCharacteristics())) {
            Log.debug(TAG, "setRepeating: handleSupport720P240Fps");
            handleSpecialResolutionSupport(true);
        } else {
            if (ModeUtil.isFreedomSlowCreation()) {
                handleFreedomSlowCreation();
                return;
            }
            setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, videoFpsRange);
        }
    }

    /**
     * True only in freedom slow creation with the stored speed preference equal to 0.5.
     */
    private boolean isFreedomSpeedSlow() {
        String visualFpsRange = PreferencesUtil.readString("persist_on_awhile",
                "freedom_creation_speed", "");
        return ModeUtil.isFreedomSlowCreation() && "0.5".equals(visualFpsRange);
    }

    /**
     * SizeUtil.getFps turns the stored preference into fps; 120 and 240 set a fixed range of that
     * rate, and any other value is only logged and changes nothing. With isContain720pSize false
     * the method returns after setting the range, without forcing a new session.
     */
    private void handleSpecialResolutionSupport(boolean isContain720pSize) {
        String highSpeedSlowMotionFps = PreferencesUtil.readString("persist_on_awhile",
                "high_speed_slow_motion_fps", "");
        int videoFps = SizeUtil.getFps(highSpeedSlowMotionFps);
        Log.debug(TAG, "setParameter: " + highSpeedSlowMotionFps + ", videoFps: " + videoFps);

        switch (videoFps) {
            case 120: {
                setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(120, 120));
                if (!isContain720pSize) {
                    return;
                }
                break;
            }
            case 240: {
                setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(240, 240));
                if (!isContain720pSize) {
                    return;
                }
                break;
            }
            default:
                ValueUtil.printLog("setParameter: ", highSpeedSlowMotionFps, TAG);
                return;
        }
        // Force the session to be recreated
        cameraService.forceCreateSession();
    }

    private void handleFreedomSlowCreation() {
        String visualFpsRange = PreferencesUtil.readString("persist_on_awhile",
                "freedom_creation_speed", "");
        // Speed 0.5 maps to 60 fps and 0.25 to 120 fps, each written both as hwVideoFps and as a
        // fixed AE target range. Any other speed leaves both unchanged, yet the session is still
        // forced to be recreated.
        if ("0.5".equals(visualFpsRange)) {
            setParameter(CaptureMetadataKeys.hwVideoFps, SecurityUtil.parseInt(RATE_60));
            setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(SecurityUtil.parseInt(RATE_60),
                    SecurityUtil.parseInt(RATE_60)));
        } else if ("0.25".equals(visualFpsRange)) {
            setParameter(CaptureMetadataKeys.hwVideoFps, SecurityUtil.parseInt(RATE_120));
            setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(SecurityUtil.parseInt(RATE_120),
                    SecurityUtil.parseInt(RATE_120)));
        } else {
            Log.error(TAG, "set ae target fps range for freedom slow motion: " + visualFpsRange);
        }
        // Force the session to be recreated
        cameraService.forceCreateSession();
    }

    /**
     * The first request keeps all targets and later ones omit the preview surface and preview
     * ImageReader, giving three requests normally or two under freedom slow creation two.
     */
    private List<CaptureRequest> getSixtyOrNinetyFpsCaptureRequests(@NonNull CaptureRequestBuilder requestBuilder) {
        List<CaptureRequest> realCaptureRequest = new ArrayList<>(10);
        realCaptureRequest.add(requestBuilder.build());
        SurfaceWrap previewSurface = cameraService.getPreviewSurface();
        if (!SurfaceUtil.isEmpty(previewSurface)) {
            requestBuilder.removeTarget(previewSurface.getInnerSurface());
        }
        ImageReader previewImageReader = cameraService.getPreviewImageReader();
        if (previewImageReader != null) {
            requestBuilder.removeTarget(previewImageReader.getSurface());
        }
        if (!ModeUtil.isFreedomSlowCreationTwo()) {
            realCaptureRequest.add(requestBuilder.build());
        }
        realCaptureRequest.add(requestBuilder.build());
        // Targets are restored so later builds from the same builder include the preview outputs
        // again.
        if (!SurfaceUtil.isEmpty(previewSurface)) {
            requestBuilder.addTarget(previewSurface.getInnerSurface());
        }
        if (previewImageReader != null) {
            requestBuilder.addTarget(previewImageReader.getSurface());
        }
        return realCaptureRequest;
    }
}
