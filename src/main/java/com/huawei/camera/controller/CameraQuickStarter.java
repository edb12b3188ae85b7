/*
 * Prepares the preview request for a quick camera start in photo mode, using inherited fields for
 * the context, characteristics, dual-mode flag and capture sizes. When the bus is registered, the
 * class marks photo mode as active on the camera service. It re-declares the CameraOpened
 * subscriber only so the bus reaches the base handling. configurePreviewRequest writes the vendor
 * keys first and then adds the crop region and the small preview size, in that order, to the
 * builder it is given.
 */
package com.huawei.camera.controller;

import common.util.log.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CaptureRequestEx;

import org.greenrobot.eventbus.Subscribe;

public class CameraQuickStarter extends BaseQuickStarter {
    private static final String TAG = CameraQuickStarter.class.getSimpleName();

    CameraQuickStarter(Activity activity, CameraService cameraService, StartPreviewManager startPreviewManager,
            SilentCameraCharacteristics characteristics) {
        super(activity, cameraService, startPreviewManager, characteristics);
    }

    @Override
    void onBusRegistered(CameraService cameraService) {
        // Uses the same photo mode class name that configurePreviewRequest maps to a scene mode,
        // so the active mode and the requested scene match.
        cameraService.onModeActive("com.huawei.camera2.mode.photo.PhotoMode");
    }

    /**
     * Handle CameraOpened event
     *
     * @param cameraOpened camera opened event
     */
    @Subscribe
    public void onCameraOpened(@NonNull CameraEvent.CameraOpened cameraOpened) {
        // The @Subscribe annotation on this override is what lets the bus deliver CameraOpened to
        // this instance; all handling stays in the base class.
        super.onCameraOpened(cameraOpened);
    }

    @Override
    Object getBusListener() {
        // Hands this instance to the base class as the bus listener, so its @Subscribe methods
        // receive events.
        return this;
    }

    @Override
    protected void configurePreviewRequest(CaptureRequestBuilder previewBuilder) {
        // With a null builder every key is skipped, including the crop region and small preview
        // size.
        if (previewBuilder == null) {
            Log.warn(TAG, "setQuickParameters previewBuilder is null.");
            return;
        }
        // set scene mode
        int sceneMode = CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.photo.PhotoMode");
        Log.info(TAG, LogHelper.createBuilder("set scene mode for PhotoMode, TAG: ")
                .append(CaptureRequestEx.HAUWEI_CAMERA_SCENE_MODE)
                .append(",scene mode = ").append(sceneMode).toString());
        previewBuilder.set(CaptureRequestEx.HAUWEI_CAMERA_SCENE_MODE, sceneMode);
        previewBuilder.set(CaptureRequestEx.HUAWEI_CAMERA_FLAG, (byte) 1);
        previewBuilder.set(CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE, (byte) 1);
        // The smart-capture key is written only when AI is available for these characteristics;
        // otherwise it is left unset rather than set to zero.
        if (CustomConfigurationUtil.isAiAvailable(context, cameraCharacteristics)) {
            Log.debug(TAG, "set NorraTo ON: ");
            previewBuilder.set(CaptureRequestEx.HUAWEI_SMART_CAPTURE_ENABLE, (byte) 1);
        }
        // Dual-sensor mode is 3 when the inherited dualMode flag is set or the helper asks for
        // dual flow in AI, and 0 otherwise; unlike smart capture, this key is always written.
        previewBuilder.set(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (dualMode
                || CameraUtilHelper.shouldSetDualFlowInAi(cameraCharacteristics, context))
                ? (byte) 3 : (byte) 0);
        Log.debug(TAG, LogHelper.createBuilder("set HUAWEI_DUAL_SENSOR_MODE ")
                .append(dualMode).append(" builder ").append(previewBuilder).toString());
        previewBuilder.set(CaptureRequestEx.HUAWEI_REAL_JPEG_SIZE, realCaptureSize);

        // On fold-display products the mirror key is 1 only when AppUtil reports display mode 3,
        // and 0 for any other display mode.
        if (ProductTypeUtil.isFoldDispProduct()) {
            byte fold_product_mirror_state = 0;
            if (AppUtil.getDisplayMode() == 3) {
                fold_product_mirror_state = 1;
            }
            previewBuilder.set(CaptureRequestEx.HUAWEI_FOLD_PRODUCT_MIRROR_MODE, fold_product_mirror_state);
        }
        if (Util.isAlgoArch2()) {
            previewBuilder.set(CaptureRequestEx.MTK_LOGIC_CAMERA_FEATURE_MODE, 0);
        }

        // Both helpers may leave their key unset: there may be no crop rectangle, or the small
        // preview may be unsupported or have no size.
        setCropRegion(previewBuilder);
        setSmallPreviewTag(previewBuilder);
    }

    /**
     * A crop region saved for the activity takes precedence; the default zoom path runs only when
     * the context is not an Activity or no region is stored.
     */
    private void setCropRegion(CaptureRequestBuilder builder) {
        Rect activitySpecifiedRect = null;
        if (context instanceof Activity) {
            activitySpecifiedRect = PreferencesUtil.readCropRegion((Activity) context);
        }
        Rect rect;
        if (activitySpecifiedRect != null) {
            rect = activitySpecifiedRect;
            Log.debug(TAG, "read crop region, rect: " + rect);
            builder.set(CaptureRequest.SCALER_CROP_REGION, rect);

            if (Util.isAlgoArch2()) {
                // The vendor key takes left, top, width and height instead of right and bottom, so
                // Rect(100, 50, 1100, 800) becomes {100, 50, 1000, 750}.
                int[] rectValue = new int[]{rect.left, rect.top, rect.width(), rect.height()};
                builder.set(CaptureRequestEx.MTK_CONFIG_CROP_REGION, rectValue);
            }
        } else {
            // The stored default zoom is scaled by the back camera's showing ratio and rounded;
            // for example, a stored 10 with ratio 1.5 gives 15. This path never writes the vendor
            // crop key.
            float zoomShowingRatio = ZoomCapabilityUtil.getZoomShowingRatio(
                    CameraUtil.getBackCameraCharacteristics(), 0);
            int defaultZoomValue = Math.round(PreferencesUtil.readDefaultZoomValue() * zoomShowingRatio);
            Log.debug(TAG, "set default Zoom Value for quick start: " + defaultZoomValue);
            rect = ZoomUtils.getCropRegion(defaultZoomValue);
            // If ZoomUtils cannot produce a rectangle, the request keeps no crop region at all.
            if (rect == null) {
                return;
            }
            builder.set(CaptureRequest.SCALER_CROP_REGION, rect);
        }
    }

    private void setSmallPreviewTag(CaptureRequestBuilder builder) {
        // Writes the pixel count of the small preview, for example 320x240 gives 76800, only when
        // picture-in-picture is supported and a size exists.
        if (CameraUtil.isSupportPicInPic(cameraCharacteristics) && smallPreviewSize != null) {
            builder.set(CaptureRequestEx.HUAWEI_SKETCH_PREVIEW_SIZE,
                    smallPreviewSize.getWidth() * smallPreviewSize.getHeight());
        }
    }
}
