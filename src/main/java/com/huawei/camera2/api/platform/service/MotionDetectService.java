package com.huawei.camera2.api.platform.service;

/**
 * motion (including rotation and position change) detection service.
 */
public interface MotionDetectService {
    /**
     * get current motion state.
     *
     * @return  {@code true} if the phone is moving
     *          {@code false} the phone is keeping still
     */
    boolean isMoving();
}
