/*
 * Applies a chosen slow motion video size to the camera. set parses the size string, and
 * setVideoSizeParameters picks the preview size closest to it among the camera's preview sizes. It
 * then sets the video size on the camera service and the preview size on the preview flow, and
 * afterwards the capture flow's video parameters are updated.
 */
package com.huawei.camera2.function.resolution.uiservice;

import app.ui.CaptureMetadataKeys;

import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;

/**
 * slow motion resolution mode request.
 */

public class SlowMotionResolutionRequest implements FunctionInterface.RequestInterface {
    /**
     * the class name.
     */
    private static final String TAG = SlowMotionResolutionRequest.class.getSimpleName();

    /**
     * set the max height.
     */
    private static final int MAX_VALUE = 65536;

    /**
     * Returns false only when the value does not parse to a size. If no preview size is found, the
     * size parameters are skipped, but the capture flow is still updated and true is returned.
     */
    @Override
    public boolean set(@NonNull FunctionEnvironmentInterface env, @NonNull String value, boolean persist, boolean fromUser, boolean fromAttach) {
        Size videoSize = SizeUtil.convertSizeStringToSize(value);
        if (videoSize == null) {
            return false;
        }
        setVideoSizeParameters(env, videoSize);
        env.getMode().getCaptureFlow().updateVideoParameters(videoSize, 0, 0, 0, false);
        return true;
    }

    /**
     * Keeps the first size whose height is at most MAX_VALUE, then lets each later size replace it
     * unless its height or its width is further from the video size; ties go to the later size.
     * For 1920x1080 against 1280x720, 1920x1080 and 1440x1080, the second replaces the first
     * (differences 0 and 0 against 360 and 640), and the third is skipped because its width
     * differs by 480.
     */
    private Size getOptimalVideoPreviewSize(Size videoSize, Size[] choicePreviewSizes) {
        if (choicePreviewSizes == null || videoSize == null) {
            return null;
        }
        Size optimalPreviewSize = null;
        for (Size size : choicePreviewSizes) {
            if (size.getHeight() <= MAX_VALUE) {
                if (optimalPreviewSize != null) {
                    Log.debug(TAG, "getOptimalVideoPreviewSize: Ignore this case.");
                    if (Math.abs(size.getHeight() - videoSize.getHeight()) > Math.abs(optimalPreviewSize.getHeight() - videoSize.getHeight())
                        || Math.abs(size.getWidth() - videoSize.getWidth()) > Math.abs(optimalPreviewSize.getWidth() - videoSize.getWidth())) {
                        continue;
                    }
                }
                optimalPreviewSize = size;
            }
        }
        Log.debug(TAG, "optimal video preview size = " + (optimalPreviewSize == null
            ? "null" : optimalPreviewSize.getWidth() + "x" + optimalPreviewSize.getHeight()));
        return optimalPreviewSize;
    }

    /**
     * Set video size parameters.
     *
     * @param env function environment interface
     * @param videoSize selected video size
     */
    private void setVideoSizeParameters(FunctionEnvironmentInterface env, Size videoSize) {
        Size[] choicePreviewSizes = SizeUtil.getPreviewSupports(env.getCharacteristics());
        Size previewSize = getOptimalVideoPreviewSize(videoSize, choicePreviewSizes);
        Log.info(TAG, "setVideoSizeParameters, video=" + videoSize + ", preview=" + previewSize);
        // Without a preview size, neither the camera service nor the preview flow is changed.
        if (previewSize == null) {
            return;
        }

        Mode mode = env.getMode();
        // When Util.isMtkSlowMotionAlgoArch2 holds, the video stream resolution is also passed to
        // the preview flow as width, then height.
        if (Util.isMtkSlowMotionAlgoArch2()) {
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.videoStreamResolution,
                new int[] {videoSize.getWidth(), videoSize.getHeight()});
        }
        final CameraService cameraService = ActivityUtil.getCameraEnvironment(env.getContext()).get(CameraService.class);
        cameraService.setVideoSize(videoSize);
        mode.getPreviewFlow().setParameter(Key.CONTROL_SIZE, previewSize);
        // On fold display products, the mirror flip mode is reapplied for the mode if the platform
        // returns a FlipController.
        if (ProductTypeUtil.isFoldDispProduct()) {
            Object mFlipControllerService = env.getPlatformService().getService(FlipController.class);
            if (mFlipControllerService instanceof FlipController) {
                ((FlipController) mFlipControllerService).applyMirrorFlipMode(mode);
            }
        }
    }

}
