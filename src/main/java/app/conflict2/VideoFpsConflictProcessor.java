/*
 * Recomputes which video resolutions and frame rates the UI may offer whenever the preview moves
 * to a different physical camera. Each completed preview frame in one of four video modes is
 * checked while no capture is running. The frame's physical id is compared with the last one
 * handled, and on a change the limits for that camera are pushed to the UI service as conflict
 * parameters from the physical-id source. The capture-process callback keeps capturing current and
 * the preview callback reads it. attach resets lastPhysicalId and registers both callbacks.
 */
package app.conflict2;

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
import com.huawei.camera2.uiservice.innerfunction.external.ExternalProcessorInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import mivovia.material.HwCameraAdapterWrap;
import app.resolution.ResolutionDescriptionHelper;
import app.ui.VendorKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VideoFpsConflictProcessor implements ExternalProcessorInterface
{
    private static final String TAG = "b";

    private FunctionEnvironmentInterface functionEnvironment;

    /**
     * -1 means no id has been handled yet; attach resets it, so the first frame carrying an id
     * after attaching always recomputes.
     */
    private int lastPhysicalId = -1;

    /**
     * True from capture start until completion or failure; while true, preview results are ignored
     * so the limits do not change mid-capture.
     */
    private boolean capturing = false;

    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback =
            new CameraCaptureProcessCallback()
            {
                @Override
                public void onCaptureProcessStarted(Mode.UserEventType type)
                {
                    capturing = true;
                }

                @Override
                public void onCaptureProcessFailed(CaptureFailure failure)
                {
                    capturing = false;
                }

                @Override
                public void onCaptureProcessCompleted(CaptureParameter parameter,
                                                      TotalCaptureResult totalResult)
                {
                    capturing = false;
                }
            };

    private HwCaptureCallback captureCallback = new HwCaptureCallback()
    {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result)
        {
            super.onCaptureCompleted(session, request, result);
            // Only these four mode names proceed; in any other mode the frame is ignored and the
            // limits stay as they are.
            if (!"com.huawei.camera2.mode.video.VideoMode".equals(functionEnvironment.getModeName())
                    && !"com.huawei.camera2.mode.provideo.ProVideoMode".equals(functionEnvironment.getModeName())
                    && !"com.huawei.camera2.mode.round.RoundVideoMode".equals(functionEnvironment.getModeName())
                    && !"com.huawei.camera2.mode.round.RoundPortraitMode".equals(functionEnvironment.getModeName()))
            {
                return;
            }
            if (capturing)
            {
                return;
            }
            processPhysicalId(result, functionEnvironment.getUiService(), functionEnvironment);
        }
    };

    private void processPhysicalId(TotalCaptureResult totalResult,
                                   UiServiceInterface uiService,
                                   FunctionEnvironmentInterface functionEnvironment)
    {
        // Returns when the result has no physical id, or when the id equals the last handled one,
        // so unchanged frames cost no characteristics lookup.
        Byte physicalId = CameraUtil.getPreviewCameraPhysicalId(totalResult);
        if (physicalId == null || physicalId == lastPhysicalId)
        {
            return;
        }
        SilentCameraCharacteristics deviceCharacteristics = HwCameraAdapterWrap.getCameraAbility()
                .getCameraCharacteristics(String.valueOf(physicalId));
        // lastPhysicalId is not updated on this return, so the same id is tried again on the next
        // frame.
        if (deviceCharacteristics == null)
        {
            return;
        }
        Log.debug(TAG, "processPhysicalId " + lastPhysicalId + " => " + physicalId);
        String[] resolutions = null;
        List<String> fpss = null;
        // Only the rear or front wide-angle id builds lists; for any other physical camera both
        // stay null, and both limits are cleared further down.
        if (String.valueOf(physicalId).equals(HwCameraAdapterWrap.getCameraAbility().getWideAngleId())
        || String.valueOf(physicalId)
                .equals(HwCameraAdapterWrap.getCameraAbility().getFrontWideAngleId()))
        {
            int[] videoWideConfigs = deviceCharacteristics.get(VendorKeys.CameraCapabilityKeys
                    .hwAvailableVideoWideConfigurations);
            if (videoWideConfigs != null && videoWideConfigs.length > 0)
            {
                // The array holds width, height, fps triplets; {1920,1080,30,3840,2160,30} gives
                // count 2, resolutions ["1920x1080","3840x2160"] and fpss ["30"], and a trailing
                // partial triplet is dropped by the integer division.
                int count = videoWideConfigs.length / 3;
                if (count > 0)
                {
                    resolutions = new String[count];
                    fpss = new ArrayList<>(3);
                    String width;
                    String height;
                    String fps;
                    for (int i = 0; i < count; i++)
                    {
                        width = String.valueOf(videoWideConfigs[3 * i]);
                        height = String.valueOf(videoWideConfigs[3 * i + 1]);
                        fps = String.valueOf(videoWideConfigs[3 * i + 2]);
                        resolutions[i] = width + "x" + height;
                        if (!fpss.contains(fps))
                        {
                            fpss.add(fps);
                        }
                    }
                }
            }
            // The dynamic fps table is always read from the rear wide-angle id's characteristics,
            // even when physicalId is the front wide-angle one.
            List<String> newFpss = new ArrayList<>(10);
            int[] fpsSupports = CameraUtil.getDynamicFpsSupports(
                    HwCameraAdapterWrap.getCameraAbility()
                            .getCameraCharacteristics(HwCameraAdapterWrap.getCameraAbility()
                                    .getWideAngleId()));
            if (fpsSupports != null)
            {
                // Each entry spans 14 ints; the fps value sits at offset 3.
                for (int i = 0; i < fpsSupports.length; i = i + 14)
                {
                    // Collects each distinct fps value in the order first seen.
                    String fps = String.valueOf(fpsSupports[i + 3]);
                    if (!newFpss.contains(fps))
                    {
                        newFpss.add(fps);
                    }
                }
            }
            // The dynamic values are merged only when "60" is not among them: ["30","60"] adds
            // nothing, while ["30"] is appended to fpss, creating the list if needed.
            if (!newFpss.contains("60"))
            {
                if (fpss == null)
                {
                    fpss = new ArrayList<>(3);
                }
                fpss.addAll(newFpss);
            }
        }

        // The physical id is sent as special info before any limit, so it reaches the UI service
        // on every change, even when the limits below are cleared.
        uiService.setConflictParam(FeatureId.VIDEO_RESOLUTION,
                new ConflictParam().specialInfo(String.valueOf(physicalId)),
                FeatureId.EXT_PHYSICAL_ID);
        if (resolutions != null)
        {
            uiService.setConflictParam(FeatureId.VIDEO_RESOLUTION,
                    new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList(resolutions)))
                            .persist(), FeatureId.EXT_PHYSICAL_ID);
            // Outside the main entry type, if applying the limit leaves no supported resolution,
            // the limit is withdrawn with a null parameter.
            if (!ActivityUtil.isEntryTypeMain())
            {
                List<String> supportList = uiService.getFeatureSupports(FeatureId.VIDEO_RESOLUTION);
                if (supportList == null || supportList.isEmpty())
                {
                    uiService.setConflictParam(FeatureId.VIDEO_RESOLUTION, null,
                            FeatureId.EXT_PHYSICAL_ID);
                }
            }
        }
        else
        {
            uiService.setConflictParam(FeatureId.VIDEO_RESOLUTION, null,
                    FeatureId.EXT_PHYSICAL_ID);
        }
        if (fpss != null && fpss.size() > 0)
        {
            if (ResolutionDescriptionHelper.isDynamicFpsVideoMode(functionEnvironment)
                    && !CameraUtilHelper.isAutoFpsNotSupport())
            {
                // "auto" is added only to a list already known to be non-empty, so it is never the
                // only choice.
                fpss.add("auto");
            }
            // On a lite configuration whose only rate is "30", that value is also written to a
            // persistent preference before the limit is set.
            if (CustomConfigurationUtil.isEmuiLite() && fpss.size() == 1 && "30"
                    .equals(fpss.get(0)))
            {
                PreferencesUtil.writeString("persist_forever", "video_fps_extension",
                        3, 48, fpss.get(0));
            }
            uiService.setConflictParam(FeatureId.VIDEO_FPS,
                    new ConflictParam().setLimitedValueSet(new ValueSet().setValues(fpss))
                            .persist(), FeatureId.EXT_PHYSICAL_ID);
        }
        else
        {
            uiService.setConflictParam(FeatureId.VIDEO_FPS, null, FeatureId.EXT_PHYSICAL_ID);
        }
        // Recorded only after every parameter is sent; the early returns above leave it unchanged.
        lastPhysicalId = physicalId;
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvironment)
    {
        this.functionEnvironment = functionEnvironment;
        lastPhysicalId = -1;
        functionEnvironment.getMode().getCaptureFlow().addCaptureProcessCallback(
                captureProcessCallback);
        functionEnvironment.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
    }
}
