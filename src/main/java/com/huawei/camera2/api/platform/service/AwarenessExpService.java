package com.huawei.camera2.api.platform.service;

/**
 * Interface used to get expression information.
 */
public interface AwarenessExpService {
    /**
     * Register a callback to listen to face direction changes.
     * @param callback A callback for face direction changed listening
     */
    void addFaceDirectionCallback(FaceDirectionAwarenessCallback callback);

    /**
     * Remove a callback for face direction changed listening.
     * @param faceDirectionCb the callback to remove.
     */
    void removeFaceDirectionCallback(FaceDirectionAwarenessCallback faceDirectionCb);

    /**
     * Get the current face direction.
     * @return the current face direction.
     */
    int getFaceDirection();

    /**
     * Register a callback to listen to eye gaze result changes.
     * @param callback A callbacks for eye gaze result changed listening.
     */
    void addEyeGazeCallback(EyeGazeAwarenessCallback callback);

    /**
     * Remove a callback for eye gaze result changed listening.
     * @param callback A callback for eye gaze result changed listening.
     */
    void removeEyeGazeCallback(EyeGazeAwarenessCallback callback);

    /**
     * EyeGazeAwarenessCallback.
     */
    interface EyeGazeAwarenessCallback {
        /**
         * Listen to the change of eye gaze result.
         * @param result Whether the eye gaze conditions are met.
         */
        void onEyeGazeChanged(boolean result);
    }

    /**
     * FaceDirectionAwarenessCallback.
     */
    interface FaceDirectionAwarenessCallback {
        /**
         * Listen to face direction changes.
         * @param direction the new face direction.
         */
        void onFaceDirectionChanged(int direction);
    }
}
