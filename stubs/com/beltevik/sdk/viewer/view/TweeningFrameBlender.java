/*
 * Stand-in for com.beltevik.sdk.viewer.view.TweeningFrameBlender, part of the 3D capture SDK that no registry
 * serves: a frame blender that tweens between frames from the blending data of a file.
 */
package com.beltevik.sdk.viewer.view;

import com.beltevik.sdk.common.FrameBlender;

/**
 * A frame blender that tweens between frames from the blending data of a file. Native, like its
 * base.
 */
public class TweeningFrameBlender extends FrameBlender {
    /**
     * Creates a native tweening blender.
     */
    public TweeningFrameBlender() {
        super(nativeCreate());
    }

    private static native long nativeCreate();

    /**
     * Loads the tweening data of a file and sets the sizes.
     *
     * @param path the data file
     * @param cameraWidth the camera frame width
     * @param cameraHeight the camera frame height
     * @param width the output width
     * @param height the output height
     * @param orientation the frames' orientation, -1 when not known
     * @return true when the file was loaded
     */
    public native boolean setTweeningFileAndSizes(String path, int cameraWidth, int cameraHeight, int width,
        int height, int orientation);
}
