/*
 * Surface view for rapid capture that tags capture and preview requests with the ultra-snapshot
 * scene mode. It also sets a default zoom derived from two ratios. Preview size and aspect ratio
 * come from recommended screen values read once at inflation, rather than from the offered size
 * list.
 */
package com.huawei.rapidcapture;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.AttributeSet;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import app.ui.CaptureMetadataKeys;
import zoom.ZoomCapabilityManager;

import java.util.ArrayList;

public class SuperWideAngleRapidCameraSurfaceView extends AbstractCameraSurfaceView {
    private double recommendRatio;
    private Size recommendSize;

    public SuperWideAngleRapidCameraSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected final void applyCaptureParams(@NonNull CaptureRequest.Builder builder) {
        builder.set(CaptureMetadataKeys.cameraSceneMode, Integer.valueOf(CameraSceneModeUtil.getUltraSnapshotTag()));
    }

    @Override
    protected final void applyPreviewParams(@NonNull CaptureRequest.Builder builder) {
        builder.set(CaptureMetadataKeys.cameraSessionSceneMode, Integer.valueOf(CameraSceneModeUtil.getUltraSnapshotTag()));
    }

    @Override
    protected final void applyCharacteristicParams(@NonNull CaptureRequest.Builder builder, CameraCharacteristics characteristics) {
        // Zoom is showRatio times the ultra-snapshot ratio; showRatio stays 1.0 without
        // characteristics. Example: ratio 0.6 and showRatio 1.0 give captureRatio 0.6, round 60,
        // so zoom 0.6 and a crop region for 60 are set.
        float ratio = ZoomCapabilityManager.getUltraSnapshotRatio();
        Log.info("SuperWideAngleRapidCameraSurfaceView", "ratio = " + ratio);
        float showRatio = 1.0f;
        if (characteristics != null) {
            showRatio = ZoomCapabilityManager.getShowingRatio(0, new SilentCameraCharacteristics(characteristics));
        }
        Log.info("SuperWideAngleRapidCameraSurfaceView", "showRatio = " + showRatio);
        float captureRatio = showRatio * ratio;
        Log.info("SuperWideAngleRapidCameraSurfaceView", "captureRatio = " + captureRatio);
        int round = Math.round(100.0f * captureRatio);
        androidx.activity.result.MessageLog.debugInt("defaultZoomValue = ", round, "SuperWideAngleRapidCameraSurfaceView");
        // Compared after rounding, so a product such as 0.998 (rounded 99.8 to 100) counts as 1x
        // and leaves the request unchanged.
        if (round == 100) {
            Log.info("SuperWideAngleRapidCameraSurfaceView", "Default zoom ratio is 1x, no need to set crop region for quick start.");
            return;
        }
        Log.info("SuperWideAngleRapidCameraSurfaceView", "setRatio zoom ratio = " + captureRatio);
        builder.set(CaptureMetadataKeys.zoomRatio, Float.valueOf(captureRatio));
        // The standard zoom key is set only where supported; the crop region is added only when
        // one is returned for the rounded value.
        if (CameraUtil.isControlZoomRatioSupported()) {
            builder.set(CaptureMetadataKeys.standardZoomRatio, Float.valueOf(captureRatio));
        }
        Rect cropRegion = ZoomUtils.getCropRegion(round);
        if (cropRegion != null) {
            Log.info("SuperWideAngleRapidCameraSurfaceView", "setCropRegion" + cropRegion);
            builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
        }
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Cached once here; before inflation finishes, chooseOptimalSize returns null and
        // getAspectRatio returns 0.0.
        this.recommendSize = RecommendScreenSizeUtil.getSupportedRecommendScreenSize(getContext());
        this.recommendRatio = RecommendScreenSizeUtil.getSupportedRecommendScreenRatio(getContext());
        Log.debug("SuperWideAngleRapidCameraSurfaceView", "recommendSize = " + this.recommendSize + " ,ratio = " + this.recommendRatio);
    }

    @Override
    protected final Size chooseOptimalSize(ArrayList arrayList) {
        return this.recommendSize;
    }

    @Override
    protected final double getAspectRatio() {
        return this.recommendRatio;
    }
}
