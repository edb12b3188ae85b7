/*
 * Stand-in for com.beltevik.sdk.common.BlenderSetup, part of the 3D capture SDK that no registry serves: how a frame
 * blender is set up.
 */
package com.beltevik.sdk.common;

/**
 * How a frame blender is set up: the camera frame size, the output size, and how the stabilization
 * data's frames line up with the captured ones (offset, loop, first and last frame).
 */
public class BlenderSetup {
    private final int cameraWidth;
    private final int cameraHeight;
    private final int width;
    private final int height;
    private final int stabilizationDataFrameOffset;
    private final boolean isLoopClosed;
    private final int startFrame;
    private final int endFrame;

    /**
     * Creates a setup.
     *
     * @param cameraWidth the camera frame width
     * @param cameraHeight the camera frame height
     * @param width the output width
     * @param height the output height
     * @param stabilizationDataFrameOffset the index of the first captured frame in the stabilization data
     * @param isLoopClosed whether the sequence loops from its last frame back to its first
     * @param startFrame the first frame of the sequence
     * @param endFrame the last frame of the sequence
     */
    public BlenderSetup(int cameraWidth, int cameraHeight, int width, int height, int stabilizationDataFrameOffset,
        boolean isLoopClosed, int startFrame, int endFrame) {
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        this.width = width;
        this.height = height;
        this.stabilizationDataFrameOffset = stabilizationDataFrameOffset;
        this.isLoopClosed = isLoopClosed;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Returns the camera frame width.
     *
     * @return the width in pixels
     */
    public int getCameraWidth() {
        return cameraWidth;
    }

    /**
     * Returns the camera frame height.
     *
     * @return the height in pixels
     */
    public int getCameraHeight() {
        return cameraHeight;
    }

    /**
     * Returns the output width.
     *
     * @return the width in pixels
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the output height.
     *
     * @return the height in pixels
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns the index of the first captured frame in the stabilization data.
     *
     * @return the offset
     */
    public int getStabilizationDataFrameOffset() {
        return stabilizationDataFrameOffset;
    }

    /**
     * Whether the sequence loops from its last frame back to its first.
     *
     * @return true for a closed loop
     */
    public boolean isLoopClosed() {
        return isLoopClosed;
    }

    /**
     * Returns the first frame of the sequence.
     *
     * @return the frame index
     */
    public int getStartFrame() {
        return startFrame;
    }

    /**
     * Returns the last frame of the sequence.
     *
     * @return the frame index
     */
    public int getEndFrame() {
        return endFrame;
    }
}
