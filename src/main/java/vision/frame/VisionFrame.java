package vision.frame;

import android.graphics.Bitmap;

/**
 * One image handed to the vision detectors; it holds the bitmap to detect on.
 */
public final class VisionFrame {
    private Bitmap bitmap;

    private VisionFrame(Bitmap bitmap) {
        // The bitmap is held as given, so recycling it elsewhere also affects this frame.
        this.bitmap = bitmap;
    }

    /**
     * Wraps a bitmap as a frame; the bitmap is held, not copied.
     *
     * @param bitmap the image, may be null
     * @return the frame
     */
    public static VisionFrame fromBitmap(Bitmap bitmap) {
        return new VisionFrame(bitmap);
    }

    /**
     * Returns the frame's bitmap.
     *
     * @return the bitmap, or null
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
