/*
 * Caches one screen-size record for the phone-state mode, built from the product's reported
 * phone-state screen size and handed out only while split screen is supported.
 * initPhoneStateUiInfo must run first; until then getPhoneStateUiInfo returns null, and later init
 * calls keep the first record.
 */
package com.huawei.camera2.utils;

import android.util.Size;

import com.huawei.camera2.ui.model.UiInfo;

/**
 * 拍照分辨率编程
 */
public class AltaSplitScreenPhotoResolutionUtil {
    private static final String TAG = AltaSplitScreenPhotoResolutionUtil.class.getSimpleName();

    /**
     * phone state mode's screen size
     */
    private static UiInfo phoneStateUiInfo = null;

    /**
     * get phone state mode's screen size
     *
     * @return UiInfo
     */
    public static UiInfo getPhoneStateUiInfo() {
        // Returns null without split-screen support, even if a record was cached earlier.
        if (!CustomConfigurationUtil.isSplitScreenSupport()) {
            return null;
        }

        return phoneStateUiInfo;
    }

    /**
     * init phone state mode's screen size.
     */
    public static void initPhoneStateUiInfo() {
        if (!CustomConfigurationUtil.isSplitScreenSupport()) {
            return;
        }
        // Builds the record at most once, so later calls keep the first sizes.
        if (phoneStateUiInfo != null) {
            return;
        }
        // Assigned before the size is read, so even a zero size stays cached and is never read
        // again.
        phoneStateUiInfo = new UiInfo(null);
        Size phoneScreenSize = ProductTypeUtil.getPhoneStateScreenSize();

        // A zero width or height is only logged, and the record still takes those zeros.
        if (phoneScreenSize.getWidth() == 0 || phoneScreenSize.getHeight() == 0) {
            Log.info(TAG, "phoneScreenSize.getWidth() is {},phoneScreenSize.getHeight() is {}",
                    phoneScreenSize.getWidth(), phoneScreenSize.getHeight());
            Log.error(TAG, "ProductTypeUtil FoldDispTypeParser foldDispArray parse error");
        }
        Log.info(TAG, "phoneStateScreenSizeCache size" + phoneScreenSize);
        phoneStateUiInfo.mainViewWidth = phoneScreenSize.getWidth();
        phoneStateUiInfo.mainViewHeight = phoneScreenSize.getHeight();
        // The activity size equals the main view size because both come from the same phone-state
        // screen size.
        phoneStateUiInfo.activityWidth = phoneScreenSize.getWidth();
        phoneStateUiInfo.activityHeight = phoneScreenSize.getHeight();
    }
    private AltaSplitScreenPhotoResolutionUtil() {
    }
}
