/*
 * Pro-photo shutter drawable that shows the count ring only for long exposures. The ring duration,
 * set in milliseconds by setCurrentExposureTime, decides the case. A duration of at most 1000 ms
 * counts as short: show cancels and startAutoAnimation runs only the inner drawable's animation. A
 * longer one sets isLongExposure and shows the ring. start and stop reach the parent only while
 * isLongExposure is true.
 */
package com.huawei.camera2.ui.element.drawable.mode;

import com.huawei.camera2.ui.element.drawable.layer.CountDrawable;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;
import com.huawei.camera2.utils.Log;

/**
 * the drawable for PROFESSIONAL_PHOTO
 */
public class ProPhotoDrawable extends CountDrawable {
    private static final String TAG = "ProPhotoDrawable";
    private boolean isLongExposure = false;

    /**
     * constructor
     *
     * @param innerDrawable   the capture drawable on shutter button
     * @param countRingDrawable the count ring drawable on shutter button
     */
    public ProPhotoDrawable(VideoDrawableUnStop innerDrawable, CountRingDrawable countRingDrawable) {
        super(innerDrawable, countRingDrawable);
    }

    @Override
    public void startAutoAnimation() {
        // The 1000 ms limit is inclusive: exactly one second still counts as a short exposure.
        if (countRingDrawable.getConfiguration().getDuration() <= 1000L) {
            isLongExposure = false;
            innerDrawable.startAutoAnimation();
        } else {
            isLongExposure = true;
            super.show();
        }
    }

    @Override
    public void show() {
        if (countRingDrawable.getConfiguration().getDuration() <= 1000L) {
            Log.debug(TAG, "show: false");
            isLongExposure = false;
            super.onCancel();
        } else {
            Log.debug(TAG, "show: true");
            isLongExposure = true;
            super.show();
        }
    }

    @Override
    public void start() {
        Log.debug(TAG, "start: " + isLongExposure);
        // isLongExposure reflects the last show or startAutoAnimation, so the exposure time must
        // be set before those calls.
        if (isLongExposure) {
            super.start();
        }
    }

    @Override
    public void stop() {
        if (isLongExposure) {
            super.stop();
        }
    }

    /**
     * Set the current exposure time
     * @param exposureTime currentExposureTime (unit is second)
     */
    public void setCurrentExposureTime(float exposureTime) {
        Log.info(TAG, "setCurrentExposureTime :" + exposureTime);
        // Converts seconds to milliseconds and truncates: 1.5 s becomes 1500 ms, a long exposure,
        // while 0.5 s becomes 500 ms, a short one.
        countRingDrawable.getConfiguration().setDuration((long) (exposureTime * 1000));
    }
}
