package unnamed;

/**
 * The crop region of a tracking frame in sensor coordinates: the part of the sensor that the
 * preview shows.
 */
public final class CropRegion {
    /**
     * Values are stored as given. Nothing checks that the sizes are positive or that the region
     * fits the sensor.
     */
    private final int left;
    private final int top;
    private final int width;
    private final int height;

    /**
     * Creates a crop region.
     *
     * @param left the left edge
     * @param top the top edge
     * @param width the width
     * @param height the height
     */
    public CropRegion(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        // The right edge is left plus width, so left 100 and width 400 give 500.
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the left edge.
     *
     * @return the left edge
     */
    public int getLeft() {
        return left;
    }

    /**
     * Returns the top edge.
     *
     * @return the top edge
     */
    public int getTop() {
        return top;
    }

    /**
     * Returns the width.
     *
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the height.
     *
     * @return the height
     */
    public int getHeight() {
        return height;
    }
}
