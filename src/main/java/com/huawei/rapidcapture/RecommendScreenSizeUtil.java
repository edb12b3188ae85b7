/*
 * Derives the back camera's default photo-mode resolution and exposes it either as a Size or as a
 * long-side to short-side ratio. Both public methods call getDefaultValue, which builds resolution
 * values and params from the back camera characteristics and asks PhotoResolutionFunction for the
 * default size string. The result is then parsed with SizeUtil. The ratio method substitutes a
 * fixed default when context is null or no string comes back, while the size method returns null
 * in those cases.
 */
package com.huawei.rapidcapture;

import android.content.Context;
import android.text.TextUtils;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionParams;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionValue;
import com.huawei.camera2.function.resolution.uiservice.PhotoResolutionFunction;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SizeUtil;

/**
 * recommend screen size util
 */
public class RecommendScreenSizeUtil
{
    private static final String TAG = "RecommendScreenSizeUtil";

    private RecommendScreenSizeUtil()
    {
    }

    /**
     * get default resolution value
     *
     * @param context application context
     * @return default size
     */
    private static String getDefaultValue(Context context)
    {
        // Always queries the back camera and the photo mode, whichever camera or mode is currently
        // in use.
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        PhotoResolutionValue resolutionValue = new PhotoResolutionValue(context, characteristics);
        PhotoResolutionParams params = PhotoResolutionParams.create(context, characteristics,
                "com.huawei.camera2.mode.photo.PhotoMode");
        // The mode id here matches the one used to create params, and the supported capture sizes
        // are computed from those same params and characteristics.
        return PhotoResolutionFunction.getDefaultValue(characteristics, resolutionValue, params,
                "com.huawei.camera2.mode.photo.PhotoMode",
                null, resolutionValue.getCaptureSupports(params, characteristics));
    }

    /**
     * get supported recommend screen ratio
     *
     * @param context application context
     * @return default size
     */
    public static double getSupportedRecommendScreenRatio(Context context)
    {
        // screen ratio default value
        double screenRatio = 1.3333333730697632;
        // if context is null, return default value
        if (context == null)
        {
            return screenRatio;
        }
        String defaultSizeStr = getDefaultValue(context);
        Log.debug(TAG, "defaultSizeValue = " + defaultSizeStr);
        if (TextUtils.isEmpty(defaultSizeStr))
        {
            return screenRatio;
        }
        Size defaultSize = SizeUtil.convertSizeStringToSize(defaultSizeStr);
        // Dividing the longer side by the shorter keeps the ratio at or above 1 whatever the
        // orientation. For example, 4000 by 3000 and 3000 by 4000 both give 1.333, and a square
        // size gives 1.0.
        if (defaultSize.getWidth() > defaultSize.getHeight())
        {
            // The cast to double prevents integer division, which would turn 4000/3000 into 1.
            screenRatio = (double) defaultSize.getWidth() / defaultSize.getHeight();
        }
        else
        {
            screenRatio = (double) defaultSize.getHeight() / defaultSize.getWidth();
        }
        return screenRatio;
    }

    /**
     * get supported recommend screen size
     *
     * @param context application context
     * @return default size
     */
    public static Size getSupportedRecommendScreenSize(Context context)
    {
        // Unlike the ratio method, this one has no fallback value.
        if (context == null)
        {
            return null;
        }
        String defaultSizeStr = getDefaultValue(context);
        Log.debug(TAG, "defaultSizeValue = " + defaultSizeStr);
        if (TextUtils.isEmpty(defaultSizeStr))
        {
            return null;
        }
        return SizeUtil.convertSizeStringToSize(defaultSizeStr);
    }
}
