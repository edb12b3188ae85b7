/*
 * Computes top margin offsets and trimmed aspect ratios for 4:3 preview on devices with a wider
 * sensor, using CameraUtil support checks and PreviewMarginCalculator values. The context
 * overloads return 0 unless given an Activity, and an offset is 0 whenever the ratio is not 4:3 or
 * no wide sensor is supported.
 */
package com.huawei.camera2.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 宽传感器预览相关的UI工具类
 */

public class WideSensorUiUtil {
    private static final String TAG = WideSensorUiUtil.class.getSimpleName();

    private WideSensorUiUtil() {
    }

    /**
     * 4:3预览时，根据宽传感器规格计算预览上偏移值
     *
     * @param curRatio 当前预览比例
     * @return 预览上偏移值
     */
    public static int getPreviewMarginTopOffset(float curRatio) {
        double originMarginTop;
        // 3:2 support is checked before 16:9, so a device reporting both uses the 3:2 value.
        // Math.ceil rounds up, e.g. 12.3 becomes 13.
        if (CameraUtil.isWide3to2Supported() && SizeUtil.isPictureRatio4To3(curRatio)) {
            originMarginTop = PreviewMarginCalculator.get3to2Diff4to3HeightHalf();
        } else if (CameraUtil.isWideSixteenToNineSupported() && SizeUtil.isPictureRatio4To3(curRatio)) {
            originMarginTop = PreviewMarginCalculator.get16to9Diff4to3HeightHalf();
        } else {
            return 0;
        }

        return (int) Math.ceil(originMarginTop);
    }

    /**
     * 4:3预览时，根据宽传感器规格计算预览上偏移值，仅在Activity上下文中生效
     *
     * @param curRatio 当前预览比例
     * @param context 上下文对象
     * @return 预览上偏移值
     */
    public static int getPreviewMarginTopOffset(float curRatio, Context context) {
        // Any non-Activity context, including null, returns 0 without checking the ratio.
        if (!(context instanceof Activity)) {
            return 0;
        }
        return getPreviewMarginTopOffset(curRatio);
    }

    /**
     * 高清预览下的预览上偏移值，仅在Activity上下文中生效
     *
     * @param curRatio 当前预览比例
     * @param context 上下文对象
     * @return 预览上偏移值
     */
    public static int getPreviewMarginTopOffsetForHd(float curRatio, Context context) {
        if (!(context instanceof Activity)) {
            return 0;
        }
        double originMarginTop;
        if (CameraUtil.isWide3to2Supported() && SizeUtil.isPictureRatio4To3(curRatio)) {
            originMarginTop = PreviewMarginCalculator.get3to2Diff4to3HeightHalf();
        } else if (CameraUtil.isWideSixteenToNineSupported() && SizeUtil.isPictureRatio4To3(curRatio)) {
            // This is the only difference from getPreviewMarginTopOffset: the 16:9 case uses the
            // high-definition value.
            originMarginTop = PreviewMarginCalculator.get16to9Diff4to3HeightHalfForHd();
        } else {
            return 0;
        }

        return (int) Math.ceil(originMarginTop);
    }

    /** 将接近4:3的比例取整为4:3；支持3:2宽传感器时，根据是否为预览区域返回真实的3:2预览比例。
     *
     * @param previewRatio 当前预览比例
     * @param isCalPreviewRatio true 为预览区域，false 为截图区域
     * @return 处理后的预览比例
     * */
    public static float trimPreviewRatio(float previewRatio, boolean isCalPreviewRatio) {
        float realRatio = 4f / 3;
        float ratioDiff = realRatio - previewRatio;
        // Ratios within 0.01 of 4:3 snap to exactly 4/3; e.g. 1.33 differs by about 0.0033 and
        // becomes 4/3.
        float trimmedRatio = Math.abs(ratioDiff) < 0.01F ? realRatio : previewRatio;

        // With 3:2 support, a ratio near 4:3 or within 0.05 of the wide sensor ratio returns the
        // real 3:2 preview ratio for the preview area and exactly 4/3 otherwise. Without 3:2
        // support, the snapped ratio is returned.
        if (CameraUtil.isWide3to2Supported() && (Math.abs(ratioDiff) < 0.01F
            || Math.abs(CameraUtil.getWideSensorRatio() - previewRatio) < 0.05F)) {
            realRatio =  isCalPreviewRatio ? CameraUtil.getReal3to2PreviewRatio() : realRatio;
        } else {
            realRatio = trimmedRatio;
        }
        return realRatio;
    }
}
