package com.huawei.camera2.modebase;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.captureflow.VideoSnapshotListener;

/**
 * <br> This interface provides the control methods commonly used in recordings.
 */
public interface Recorder {
    /**
     * Adds a new callback.
     *
     * @param callback the new callback.
     */
    void addRecordStateCallback(RecordStateCallback callback);

    /**
     * Gets whether take picture is allowed.
     *
     * @return {@code true} if take picture is allowed, {@code false} if not.
     */
    boolean isAllowTakePicture();

    /**
     * <br> Gets whether pause is supported, with no need to stop.
     *
     * @return {@code true} if pausing is supported, {@code false} if not.
     */
    boolean isPauseResumeSupported();

    /**
     * <br> Pauses recordings.
     */
    void pause();

    /**
     * <br> Resumes recordings.
     */
    void resume();

    /**
     * <br> Starts recording.
     *
     * @param param capture parameter.
     * @return {@code true} if start succeeded, {@code false} if failed.
     */
    boolean start(CaptureParameter param);

    /**
     * <br> Stops recording.
     *
     * @return {@code true} if stop succeeded, {@code false} if failed.
     */
    boolean stop();

    /**
     * <br> Take picture while recording.
     *
     * @param listener the snapshot listener.
     * @return {@code true} if take picture succeeded, {@code false} if failed.
     */
    boolean takePicture(VideoSnapshotListener listener);
}
