package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * An object that the tracking algorithm reports in a frame: its id, its rectangle in sensor
 * coordinates and its tracking type (0 idle, 1 tracked subject, 2 candidate).
 */
public final class TrackingObject {
    private final int id;
    private final int left;
    private final int top;
    private final int width;
    private final int height;
    /**
     * Not final, and 0 (idle) until setType changes it.
     */
    private int type;

    /**
     * Creates a tracking object.
     *
     * @param id the object id
     * @param left the left edge in sensor coordinates
     * @param top the top edge in sensor coordinates
     * @param width the width in sensor coordinates
     * @param height the height in sensor coordinates
     */
    public TrackingObject(int id, int left, int top, int width, int height) {
        this.id = id;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the object id.
     *
     * @return the id
     */
    public int getId() {
        return id;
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

    /**
     * Returns the tracking type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the tracking type.
     *
     * @param type the type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Maps the rectangle from sensor coordinates into screen coordinates: the crop region fills
     * the screen, so the rectangle is moved by the crop origin and scaled by screen size over crop
     * size.
     *
     * @param cropRegion the crop region of the frame
     * @param context a context, for the screen size
     * @return the rectangle on the screen
     */
    public Rect toScreenRect(CropRegion cropRegion, Context context) {
        // Without a usable crop region or context, the sensor rectangle is returned unmapped. The
        // size checks also rule out a division by zero below.
        if (cropRegion == null || cropRegion.getWidth() <= 0 || cropRegion.getHeight() <= 0 || context == null) {
            return new Rect(left, top, left + width, top + height);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080-pixel-wide screen over a 540-wide crop gives scaleX 2, so left 300 with
        // crop left 100 maps to (300 - 100) * 2 = 400.
        float scaleX = (float) metrics.widthPixels / cropRegion.getWidth();
        float scaleY = (float) metrics.heightPixels / cropRegion.getHeight();
        int screenLeft = Math.round((left - cropRegion.getLeft()) * scaleX);
        int screenTop = Math.round((top - cropRegion.getTop()) * scaleY);
        // Width and height are scaled and rounded on their own, so the right edge minus the left
        // edge equals the rounded scaled width.
        return new Rect(screenLeft, screenTop, screenLeft + Math.round(width * scaleX),
                screenTop + Math.round(height * scaleY));
    }
}
