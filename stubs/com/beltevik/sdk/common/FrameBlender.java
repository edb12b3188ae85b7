/*
 * Stand-in for com.beltevik.sdk.common.FrameBlender, part of the 3D capture SDK that no registry serves: a native
 * frame blender of the vislib library.
 */
package com.beltevik.sdk.common;

import beltevik.vislib.TransformationParameters;

/**
 * A native frame blender of the vislib library: for a fractional frame position it tells which two
 * captured frames to show, with what weights and transforms. The methods are bound when the
 * native library (vislib_jni) is loaded.
 */
public class FrameBlender {
    /**
     * The native blender object.
     */
    protected long nativeHandle;

    /**
     * Wraps a native blender.
     *
     * @param nativeHandle the native object
     */
    protected FrameBlender(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    /**
     * Sets the camera frame size and the output size.
     *
     * @param cameraWidth the camera frame width
     * @param cameraHeight the camera frame height
     * @param width the output width
     * @param height the output height
     * @param orientation the frames' orientation, -1 when not known
     */
    public native void setSizes(int cameraWidth, int cameraHeight, int width, int height, int orientation);

    /**
     * Sets the index of the first captured frame in the blending data.
     *
     * @param offset the offset
     */
    public native void setIndexingOffset(int offset);

    /**
     * Sets whether the sequence loops, and its first and last frame.
     *
     * @param isLoopClosed whether the last frame blends into the first
     * @param startFrame the first frame
     * @param endFrame the last frame
     */
    public native void setLoopClosed(boolean isLoopClosed, int startFrame, int endFrame);

    /**
     * Finds the two frames to blend at a fractional frame position.
     *
     * @param frame the position
     * @param index receives the first frame's index
     * @param alpha receives the first frame's weight
     * @param parameters receives the first frame's transformation
     * @param index2 receives the second frame's index
     * @param alpha2 receives the second frame's weight
     * @param parameters2 receives the second frame's transformation
     * @return true when the position has frames to blend
     */
    public native boolean queryBlending(float frame, int[] index, float[] alpha, TransformationParameters parameters,
        int[] index2, float[] alpha2, TransformationParameters parameters2);
}
