package app.frame;

/**
 * Data of a Frame.
 */
public final class FrameData {
    /**
     * Starts as an empty array with zero size, so getData returns non-null until setImage passes
     * null.
     */
    private byte[] data = new byte[0];
    private int width = 0;
    private int height = 0;
    private String type = null;
    private String name;

    /**
     * Set the image data and its size.
     * @param width The width in pixels.
     * @param height The height in pixels.
     * @param data The image data.
     */
    public final void setImage(int width, int height, byte[] data) {
        // The array is kept as given; later changes by the caller are visible through getData.
        this.data = data;
        this.width = width;
        // Width and height are stored as passed and are not checked against the data length.
        this.height = height;
    }

    /**
     * Get the image data.
     * @return The image data.
     */
    public final byte[] getData() {
        return data;
    }

    /**
     * Get the height.
     * @return The height of the image in pixels.
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Get the type of the image.
     * @return The type of the image, or null if it was not set.
     */
    public final String getType() {
        return type;
    }

    /**
     * Get the name of the frame.
     * @return The name of the frame, or null if it was not set.
     */
    public final String getName() {
        return name;
    }

    /**
     * Get the width.
     * @return The width in pixels.
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Set the type of the image.
     * @param type The type of the image.
     */
    public final void setType(String type) {
        // Null is accepted and restores the unset state.
        this.type = type;
    }

    /**
     * Set the name of the frame.
     * @param name The name of the frame.
     */
    public final void setName(String name) {
        this.name = name;
    }
}
