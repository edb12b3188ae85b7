/*
 * Provides a zoom feature that crops a centred region of the sensor active array.
 * getSupportedValueSet reads the wide-angle zoom capability for one scene mode and stores its zoom
 * range in fields, keeping 2 to 10 when no entry matches. set and get then use those fields, so
 * the range seen by set depends on whether getSupportedValueSet has run. set turns a ratio into a
 * centred crop rectangle and writes it to both the preview and capture flows.
 */
package com.huawei.camera2.function.zoom;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

/**
 * Real zoom function by using camera2 API of crop region.
 */

public class SimpleZoomFunction extends FunctionBase {
    private static final String TAG = SimpleZoomFunction.class.getSimpleName();

    /**
     * Defaults kept until getSupportedValueSet finds a matching capability entry.
     */
    private float maxTwinsZoomValue = 10.0f;
    private float minTwinsZoomValue = 2.0f;

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SIMPLE_ZOOM_FUNCTION;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(Context context) {
        return new RangeUiElement()
                .setStep(1)
                .setTitleId(2131427525)
                .setIconId(2130839034)
                .setActiveIconId(2130839033)
                .setViewId(R.id.feature_simple_zoom_level);
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        SilentCameraCharacteristics mCharacteristics = env.getCharacteristics();
        int[] twinsZoomData = mCharacteristics.get(CameraCharacteristicsEx.HUAWEI_WIDE_ANGLE_ZOOM_CAPABILITY);
        if (twinsZoomData != null && twinsZoomData.length > 0) {
            // As read here, element 0 is a divisor followed by records of 9 ints, each starting
            // with a scene mode id, with its third and fourth ints holding the scaled minimum and
            // maximum. Example: 19 elements give (19 - 1) / 9 = 2 records at indices 1 to 9 and 10
            // to 18; if the second matches and the divisor is 10, elements 12 and 13 holding 20
            // and 80 give a range of 2.0 to 8.0. Trailing elements that do not fill a record are
            // ignored.
            int sceneModeItemNum = (twinsZoomData.length - 1) / 9;
            int scaler = twinsZoomData[0];
            if (scaler != 0) {// 参数安全性
                for (int sceneModeIndex = 0; sceneModeIndex < sceneModeItemNum; ++sceneModeIndex) {
                    if (twinsZoomData[sceneModeIndex * 9 + 1] == CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode")) {
                        minTwinsZoomValue = (float) twinsZoomData[sceneModeIndex * 9 + 3] / scaler;
                        maxTwinsZoomValue = (float) twinsZoomData[sceneModeIndex * 9 + 4] / scaler;
                        break;
                    }
                }
            }
        }

        Log.d(TAG, "minTwinsZoomValue = " + minTwinsZoomValue + " maxTwinsZoomValue = " + maxTwinsZoomValue);
        return new ValueSet().setMaxValue(maxTwinsZoomValue).setMinValue(minTwinsZoomValue);
    }

    @Override
    public boolean set(String newValue, boolean saveToPersistentStorage, boolean force, boolean noModeRequest) {
        // Text that does not parse falls back to the minimum, and anything below the minimum is
        // raised to it, so the crop is never wider than the minimum ratio allows.
        float number = MathUtil.toFloat(newValue) != null ? MathUtil.toFloat(newValue) : minTwinsZoomValue;
        if (number < minTwinsZoomValue) {
            number = minTwinsZoomValue;
        }

        Log.d(TAG, "set value to " + number);

        Rect activeArray = getSensorArray(env.getCharacteristics());
        Rect cropRegion = getCenterZoomRect(activeArray, number,maxTwinsZoomValue,minTwinsZoomValue );

        Log.d(TAG, "cropRegion = " + cropRegion.toString());

        // Preview and capture get the same rectangle so the still image keeps the preview framing.
        env.getMode().getPreviewFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, cropRegion);
        env.getMode().getCaptureFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, cropRegion);
        env.getMode().getPreviewFlow().capture(null);

        return true;
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParameters) {
        // Always reports the minimum of the current range, whatever set last received.
        return String.valueOf(minTwinsZoomValue);
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface functionEnvironment) {
        // Available only when the characteristics report an active array size, since every crop is
        // derived from it.
        Rect activeArray = getSensorArray(functionEnvironment.getCharacteristics());
        return activeArray != null;
    }

    /**
     * Returns null when the active array is unknown; otherwise a rectangle centred on the array
     * whose half-sides are the array's half-sides divided by zoom.
     */
    private Rect getCenterZoomRect(Rect sensorSize, float zoom, float maxTwinsZoomValue, float minTwinsZoomValue) {
        if (sensorSize == null) {
            return null;
        }
        int centerX = sensorSize.centerX();
        int centerY = sensorSize.centerY();
        int relativeWidth = (int) Math.floor(sensorSize.width() / zoom / 2f);
        int relativeHeight = (int) Math.floor(sensorSize.height() / zoom / 2f);
        // rounding down may overshoot the maximum zoom, so round up instead
        float cropRegionZoom = ((sensorSize.width() / 2f) / relativeWidth);
        // Flooring can push the real ratio past the request. For example, width 4000 at zoom 3
        // gives 666 and a ratio of 2000 / 666 = 3.003; with a maximum of 3 this branch takes the
        // ceiling, 667, for a ratio of about 2.999. Only the width is checked, and the height
        // follows the same rounding.
        if (cropRegionZoom > maxTwinsZoomValue) {
            relativeWidth = (int) Math.ceil(sensorSize.width() / zoom / 2f);
            relativeHeight = (int) Math.ceil(sensorSize.height() / zoom / 2f);
        }
        Log.d(TAG, "CorpRegionZoomRatio = " + (float)sensorSize.width() / (relativeWidth * 2));

        return new Rect(
                centerX - relativeWidth,
                centerY - relativeHeight,
                centerX + relativeWidth,
                centerY + relativeHeight
        );
    }

    private Rect getSensorArray(SilentCameraCharacteristics characteristics) {
        return characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    }
}
