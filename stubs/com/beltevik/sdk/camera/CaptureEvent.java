/*
 * Stand-in for com.beltevik.sdk.camera.CaptureEvent, part of the 3D capture SDK that no registry serves: event of a
 * 3D capture.
 */
package com.beltevik.sdk.camera;

/**
 * Event of a 3D capture: the status the capture has reached.
 */
public class CaptureEvent {
    /**
     * Statuses of a capture, in the order they are reached.
     */
    public enum CaptureStatus {
        /** Frames are being recorded. */
        CAPTURE_IN_PROGRESS,
        /** Recording stopped; the result is being written. */
        CAPTURE_STOPPED,
        /** The result has been written. */
        CAPTURE_COMPLETED,
        /** The capture failed; no result is written. */
        CAPTURE_FAILED,
    }

    private final CaptureStatus captureStatus;

    /**
     * Creates the event.
     *
     * @param captureStatus the status reached
     */
    public CaptureEvent(CaptureStatus captureStatus) {
        this.captureStatus = captureStatus;
    }

    /**
     * Gets the status reached.
     *
     * @return the status
     */
    public CaptureStatus getCaptureStatus() {
        return captureStatus;
    }
}
