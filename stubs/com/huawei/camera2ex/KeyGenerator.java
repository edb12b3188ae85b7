/*
 * Stand-in for com.huawei.camera2ex.KeyGenerator, the phone's vendor camera API: builds vendor metadata keys.
 */
package com.huawei.camera2ex;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

/**
 * Builds the platform's metadata keys for vendor tags from a tag name and the value type.
 */
public final class KeyGenerator {
    private KeyGenerator() {
    }

    /**
     * Builds a camera characteristics key.
     *
     * @param name the tag name
     * @param type the value type
     * @param <T> the value type
     * @return the key
     */
    public static <T> CameraCharacteristics.Key<T> generateCharacteristicsKey(String name, Class<T> type) {
        return new CameraCharacteristics.Key<>(name, type);
    }

    /**
     * Builds a capture request key.
     *
     * @param name the tag name
     * @param type the value type
     * @param <T> the value type
     * @return the key
     */
    public static <T> CaptureRequest.Key<T> generateCaptureRequestKey(String name, Class<T> type) {
        return new CaptureRequest.Key<>(name, type);
    }

    /**
     * Builds a capture result key.
     *
     * @param name the tag name
     * @param type the value type
     * @param <T> the value type
     * @return the key
     */
    public static <T> CaptureResult.Key<T> generateCaptureResultKey(String name, Class<T> type) {
        return new CaptureResult.Key<>(name, type);
    }
}
