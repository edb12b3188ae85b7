/*
 * Narrows the zoom range to the scene reported on each preview frame. preAttach adds a preview
 * capture callback, and each completed result passes its smart suggest hint to
 * processCaptureResultForSuperCamera. That method compares the hint with mCurrentScene and acts
 * only on a change. For a listed scene it turns the hint into a scene mode id and passes it to the
 * inherited updateZoomRangeForSuperCamera. isAvailable enables the extension only on cameras with
 * super camera support and a wide-angle zoom capability array.
 */
package com.huawei.camera2.function.zoom;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.support.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureResultEx;

import android.content.Context;

public class SuperCameraZoomExtension extends NextGenerationZoomExtension {
    private static final String TAG = "OSGI_NCAM_" + SuperCameraZoomExtension.class.getSimpleName();
    /**
     * Last hint seen. It starts at 8192, so a first result carrying 8192 counts as no change,
     * while any other first hint does.
     */
    private int mCurrentScene = 8192;

    public SuperCameraZoomExtension(Context bundleContext, FunctionConfiguration configuration,
                                    ZoomRatioPersister zoomRatioPersister,
                                    SuperZoomToastManager toastManager) {
        super(bundleContext, configuration, zoomRatioPersister, toastManager);
    }

    @Override
    public void preAttach(Mode mode) {
        // The base setup runs before the callback is added, so each preview frame from then on
        // feeds processCaptureResultForSuperCamera.
        super.preAttach(mode);
        mode.getPreviewFlow()
                .addCaptureCallback(new HwCaptureCallback() {
                    @Override
                    public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                                   @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                        processCaptureResultForSuperCamera(result);
                    }
                });
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        if (CameraUtil.isSupportedSuperCamera(silentCameraCharacteristics)) {
            int[] zoomModeArray = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_WIDE_ANGLE_ZOOM_CAPABILITY);
            // A null or zero-length capability array makes the extension unavailable even on a
            // super camera device.
            if (zoomModeArray != null && zoomModeArray.length != 0) {
                Log.d(TAG, "isAvailable true.");
                return true;
            }
        }
        Log.d(TAG, "isAvailable false.");
        return false;
    }

    // scene hint values reported in the smart suggest capture result
    private boolean isInSuperCameraScene() {
        // These are the four switch cases of getModeIdByScene plus the start value 8192. Any other
        // hint is stored but triggers no range update.
        return mCurrentScene == 8448
                || mCurrentScene == 8704
                || mCurrentScene == 8960
                || mCurrentScene == 9216
                || mCurrentScene == 8192;
    }

    private int getModeIdByScene() {
        String tempSceneModeName;
        // Every unlisted value, 8192 included, falls to the other-mode name. For example, 9216
        // yields the portrait mode name, which CameraSceneModeUtil turns into an id.
        switch (mCurrentScene) {
            case 8448:
                tempSceneModeName = "com.huawei.camera2.mode.supercamera.SuperCameraNightMode";
                break;
            case 8704:
                tempSceneModeName = "com.huawei.camera2.mode.supercamera.SuperCameraBacklightMode";
                break;
            case 8960:
                tempSceneModeName = "com.huawei.camera2.mode.supercamera.SuperCameraWaterMode";
                break;
            case 9216:
                tempSceneModeName = "com.huawei.camera2.mode.supercamera.SuperCameraPortraitMode";
                break;
            default:
                tempSceneModeName = "com.huawei.camera2.mode.supercamera.SuperCameraOtherMode";
                break;
        }
        return CameraSceneModeUtil.getSceneModeEnum(tempSceneModeName);
    }

    private void processCaptureResultForSuperCamera(CaptureResult captureResult) {
        Integer scenes = captureResult.get(CaptureResultEx.HAUWEI_SMART_SUGGEST_HINT);
        if (scenes != null) {
            int tempScene = scenes;
            // Trace: stored 8192, hint 8448 arrives; it is stored and the night mode id is
            // applied. A later unlisted hint is stored with no update, and a return to 8192 then
            // applies the other mode.
            if (mCurrentScene != tempScene) {
                Log.d(TAG, "scene has changed, new scene is: " + tempScene
                        + " old scene is: " + this.mCurrentScene);
                mCurrentScene = tempScene;
                if (isInSuperCameraScene()) {
                    updateZoomRangeForSuperCamera(getModeIdByScene());
                }
            }
        }
    }
}
