package com.huawei.camera2.function.targettracking;

/**
 * Box of the tracked target that the native tracker returns for one frame: its top-left corner
 * and size, in the picture coordinates of the frame passed to nativeProcessFrame.
 */
public class TargetInfo {
    /**
     * Only the constructor writes these fields.
     */
    private int targetX;
    private int targetY;
    private int targetWidth;
    private int targetHeight;

    /**
     * Creates the box; the native tracker builds it through this constructor.
     *
     * @param targetX left edge of the target
     * @param targetY top edge of the target
     * @param targetWidth width of the target
     * @param targetHeight height of the target
     */
    public TargetInfo(int targetX, int targetY, int targetWidth, int targetHeight) {
        // Values are stored as the tracker gives them, including zero or negative sizes. The (int,
        // int, int, int) signature has to stay as it is for the native tracker to build the
        // object.
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    /**
     * Returns the left edge of the target.
     */
    public int getTargetX() {
        return targetX;
    }

    /**
     * Returns the top edge of the target.
     */
    public int getTargetY() {
        return targetY;
    }

    /**
     * Returns the width of the target.
     */
    public int getTargetWidth() {
        return targetWidth;
    }

    /**
     * Returns the height of the target.
     */
    public int getTargetHeight() {
        return targetHeight;
    }
}
