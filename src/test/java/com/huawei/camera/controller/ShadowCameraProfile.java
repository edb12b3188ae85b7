package com.huawei.camera.controller;

import android.media.CameraProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's media profiles for still images, as a phone's media_profiles.xml gives them: three JPEG encoding
 * qualities (low, medium, high) for each camera.
 */
@Implements(CameraProfile.class)
public class ShadowCameraProfile {
    /**
     * Indexes 0 to 2 are low, medium and high. An index past 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] JPEG_QUALITIES = {70, 85, 95};

    /**
     * There is no native library to set up; the table above answers every query.
     */
    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected static int native_get_num_image_encoding_quality_levels(int cameraId) {
        // cameraId is ignored, so every camera reports the same three levels.
        return JPEG_QUALITIES.length;
    }

    @Implementation
    protected static int native_get_image_encoding_quality_level(int cameraId, int index) {
        return JPEG_QUALITIES[index];
    }
}
