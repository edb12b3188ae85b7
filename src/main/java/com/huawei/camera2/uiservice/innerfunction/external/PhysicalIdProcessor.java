/*
 * Watches preview results in three video modes and, whenever the reported physical camera id
 * changes, limits the video resolution and frame-rate choices to what that camera offers. attach
 * registers two callbacks. The capture-process callback tracks whether a capture is running. The
 * preview capture callback forwards each completed preview result to processPhysicalId while no
 * capture is in progress. processPhysicalId skips repeats of lastPhysicalId and builds resolution
 * and fps lists for wide-angle cameras. setConflict then pushes those lists as persisted limited
 * value sets, or clears the limits with null.
 */
package com.huawei.camera2.uiservice.innerfunction.external;

import common.util.text.helper.LogHelper;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.uiservice.renderer.convertor.ResolutionConvertor;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Process physical id of video camera.<br>
 */

public class PhysicalIdProcessor implements ExternalProcessorInterface {
    private static final String TAG = PhysicalIdProcessor.class.getSimpleName();
    /**
     * Reset in attach, so the next reported id is processed unless it is itself -1.
     */
    private static final int INVAILD_CAMERA_ID = -1;
    /**
     * The wide video configuration array is read in triples of width, height and fps. The same
     * value also serves as the fps offset in getWideLimitFps and as an initial list capacity.
     */
    private static final int RESOLUTION_LENGTH = 3;
    private static final int FPS_INDEX = 2;
    private static final int LIMIT_FPS_LIST_SIZE = 3;
    private FunctionEnvironmentInterface env;
    private int lastPhysicalId = -1;
    private boolean isFlowCapturing = false;

    /**
     * 获取 wide  support fps;
     * @return 支持的fps
     */
    private List<String> getWideLimitFps() {
        final int fpsLimitSize = 10;
        // Holds distinct fps values in the order first seen. It stays empty when the wide-angle
        // camera reports no dynamic fps data.
        List<String> limitfpsList = new ArrayList<String>(fpsLimitSize);
        int[] videoDynamicFps = CameraUtil.getDynamicFpsSupports(HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(HwCameraAdapterWrap.getCameraAbility().getWideAngleId()));
        if (videoDynamicFps == null) {
            return limitfpsList;
        }
        // Each entry spans 14 ints; the fps value sits at offset 3.
        for (int k = 0; k < videoDynamicFps.length; k = (k + RESOLUTION_LENGTH) + 11) {
            String fpsLimit = String.valueOf(videoDynamicFps[k + RESOLUTION_LENGTH]);
            // Duplicates are skipped; for example, entries with fps 30, 60, 30 yield [30, 60].
            if (!limitfpsList.contains(fpsLimit)) {
                limitfpsList.add(fpsLimit);
            }
        }
        return limitfpsList;
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        this.env = env;
        // Reset on each attach, so the first preview result after attaching is processed even if
        // its id matches the one from before.
        lastPhysicalId = INVAILD_CAMERA_ID;
        // env.getMode() must be non-null here. The capture-process callback goes on the capture
        // flow, and the result callback goes on the preview flow.
        env.getMode().getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        env.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
    }

    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType exposureTriggerType) {
            // Set while a capture process runs, so preview results during a capture are ignored
            // until it completes or fails.
            isFlowCapturing = true;
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
            isFlowCapturing = false;
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            isFlowCapturing = false;
        }
    };
    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // Only these three video mode names are handled, and only between capture processes,
            // so the limits never change mid-capture.
            if (("com.huawei.camera2.mode.video.VideoMode".equals(env.getModeName()) || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(env.getModeName()) || "com.huawei.camera2.mode.round.RoundVideoMode".equals(env.getModeName())) && !isFlowCapturing) {
                PhysicalIdProcessor.this.processPhysicalId(result, env.getUiService(), env);
            }
        }
    };

    /**
     * Process physical id of video camera.
     * @param result The result of capture picture.
     * @param uiService The UiService of camera app.
     */
    private void processPhysicalId(TotalCaptureResult result, UiServiceInterface uiService, FunctionEnvironmentInterface environment) {
        // A null id means the result carries no physical id, and nothing changes.
        Byte uCurrentId = CameraUtil.getPreviewCameraPhysicalId(result);
        if (uCurrentId == null) {
            return;
        }
        int currentId = uCurrentId;
        // Repeated ids are skipped, so the UI is updated only when the camera changes.
        if (currentId == lastPhysicalId) {
            return;
        }
        SilentCameraCharacteristics characteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(String.valueOf(currentId));
        // When characteristics are missing, lastPhysicalId is left unchanged, so the same id is
        // retried on the next result.
        if (characteristics == null) {
            return;
        }
        processPhysicalId(uiService, currentId, characteristics, environment);
        // Recorded only after the update, which is why the debug log in the overload can still
        // show the old id turning into the new one.
        lastPhysicalId = currentId;
    }

    private void processPhysicalId(UiServiceInterface uiService, int currentId, SilentCameraCharacteristics characteristics, FunctionEnvironmentInterface environment) {
        Log.debug(TAG, LogHelper.startBuilder("processPhysicalId ").append(lastPhysicalId).append(" => ").append(currentId).toString());
        String[] resolutions = null;
        List<String> fpsList = null;
        // Only the rear and front wide-angle cameras get explicit lists. For any other id, both
        // lists stay null and setConflict clears the limits.
        if (String.valueOf(currentId).equals(HwCameraAdapterWrap.getCameraAbility().getWideAngleId()) || String.valueOf(currentId).equals(HwCameraAdapterWrap.getCameraAbility().getFrontWideAngleId())) {
            // The wide angle camera using devices camera parameters.
            int[] allvideoSize = characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_VIDEO_WIDE_CONFIGURATIONS);
            // Needs at least one full triple. For example, 7 ints give 2 resolutions, and the
            // trailing int is ignored.
            if (allvideoSize != null && allvideoSize.length > 0 && allvideoSize.length / RESOLUTION_LENGTH > 0) {
                resolutions = new String[(allvideoSize.length / RESOLUTION_LENGTH)];
                fpsList = new ArrayList(RESOLUTION_LENGTH);
                for (int i = 0; i < resolutions.length; i++) {
                    int resolutionIndex = i * RESOLUTION_LENGTH;
                    String width = String.valueOf(allvideoSize[resolutionIndex]);
                    String height = String.valueOf(allvideoSize[resolutionIndex + 1]);
                    String fps = String.valueOf(allvideoSize[resolutionIndex + 2]);
                    // Resolutions are built as width, "x", height; for example, 1920 and 1080
                    // become 1920x1080.
                    resolutions[i] = LogHelper.concat3(width, "x", height);
                    if (!fpsList.contains(fps)) {
                        fpsList.add(fps);
                    }
                }
            }
            List<String> fpsLimitList = getWideLimitFps();
            // When the dynamic table lacks 60, its values are appended after the configuration
            // fps, creating the list if no configuration was found. When the table contains 60,
            // only the configuration fps are used.
            if (!fpsLimitList.contains("60")) {
                if (fpsList == null) {
                    fpsList = new ArrayList(RESOLUTION_LENGTH);
                }
                fpsList.addAll(fpsLimitList);
            }
        }
        setConflict(uiService, currentId, resolutions, fpsList, environment);
    }

    /**
     * Set the conflict of feature used for the same physical camera.<br>
     * @param uiService The UiService of camera app.
     * @param currentId The current physical camera Id.
     */
    private void setConflict(UiServiceInterface uiService, int currentId, String[] resolutions, List<String> fpsList, FunctionEnvironmentInterface environment) {
        // The current id is always sent as special info first, whether or not limits follow.
        uiService.setConflictParam(FeatureId.VIDEO_RESOLUTION, new ConflictParam().specialInfo(String.valueOf(currentId)), FeatureId.EXT_PHYSICAL_ID);
        if (resolutions != null) {
            uiService.setConflictParam(FeatureId.VIDEO_RESOLUTION, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList(resolutions))).persist(), FeatureId.EXT_PHYSICAL_ID);
            // Outside the main entry, the resolution limit is dropped again if it leaves the
            // feature with no supported values.
            if (!ActivityUtil.isEntryTypeMain()) {
                List<String> resSupports = uiService.getFeatureSupports(FeatureId.VIDEO_RESOLUTION);
                if (resSupports == null || resSupports.isEmpty()) {
                    uiService.setConflictParam(FeatureId.VIDEO_RESOLUTION, null, FeatureId.EXT_PHYSICAL_ID);
                }
            }
        } else {
            // Null removes any resolution limit this source set earlier.
            uiService.setConflictParam(FeatureId.VIDEO_RESOLUTION, null, FeatureId.EXT_PHYSICAL_ID);
        }
        // With no fps values, the fps limit is cleared, and both the auto option and persistence
        // are skipped.
        if (fpsList == null || fpsList.size() <= 0) {
            uiService.setConflictParam(FeatureId.VIDEO_FPS, null, FeatureId.EXT_PHYSICAL_ID);
            return;
        }
        if (ResolutionConvertor.isAutoFpsSupported(environment) && !CameraUtilHelper.isAutoFpsNotSupport()) {
            // auto is appended last, before updateFpsPersist runs. So [30] becomes [30, auto], and
            // the single-value check there no longer matches.
            fpsList.add("auto");
        }
        updateFpsPersist(fpsList);
        uiService.setConflictParam(FeatureId.VIDEO_FPS, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(fpsList)).persist(), FeatureId.EXT_PHYSICAL_ID);
    }

    private void updateFpsPersist(List<String> fpsList) {
        // Writes the fps value only when isEmuiLite holds and the list is exactly [30]. The
        // storage arguments are passed as they stand.
        if (CustomConfigurationUtil.isEmuiLite() && fpsList.size() == 1 && "30".equals(fpsList.get(0))) {
            PreferencesUtil.writeString("persist_forever", "video_fps_extension", 3, 48, fpsList.get(0));
        }
    }
}
