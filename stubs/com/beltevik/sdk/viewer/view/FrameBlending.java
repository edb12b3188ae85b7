/*
 * Stand-in for com.beltevik.sdk.viewer.view.FrameBlending, part of the 3D capture SDK that no registry serves:
 * blending between the captured frames of a sequence when it is shown at a fractional position.
 */
package com.beltevik.sdk.viewer.view;

import com.beltevik.sdk.common.BlenderSetup;
import com.beltevik.sdk.common.FrameBlender;
import com.beltevik.sdk.common.geometry.AffineTransform;

import java.io.File;

/**
 * Blending between the captured frames of a sequence when it is shown at a fractional position.
 */
public final class FrameBlending {
    private FrameBlending() {
    }

    /**
     * Tells, for a fractional frame position, which two frames to blend.
     */
    public interface Blender {
        /**
         * Sets the blender up with a blender that exists.
         *
         * @param frameBlender the blender
         * @param blenderSetup the sizes and frame range
         */
        void init(FrameBlender frameBlender, BlenderSetup blenderSetup);

        /**
         * Sets the blender up from a file of blending data.
         *
         * @param data the file
         * @param blenderSetup the sizes and frame range
         */
        void init(File data, BlenderSetup blenderSetup);

        /**
         * Returns the blending at a fractional frame position.
         *
         * @param frame the position
         * @return the two frames with weights and transforms, null when there is none
         */
        BlendingInfo queryBlendingInfoForFrameId(float frame);
    }

    /**
     * Two frames to blend, each with its weight and its transform.
     */
    public static class BlendingInfo {
        /**
         * The first frame's index.
         */
        public int firstFrameIndex;

        /**
         * The first frame's weight.
         */
        public float firstWeight;

        /**
         * The first frame's transform.
         */
        public AffineTransform firstTransform;

        /**
         * The second frame's index.
         */
        public int secondFrameIndex;

        /**
         * The second frame's weight.
         */
        public float secondWeight;

        /**
         * The second frame's transform.
         */
        public AffineTransform secondTransform;
    }
}
