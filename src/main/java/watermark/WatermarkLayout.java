/*
 * Keeps reference width, height, depth and scale, and derives integer pixel offsets by scaling
 * each reference by w/refScale. index is an unrelated slot that stays -1 until setIndex is called.
 */
package watermark;

public final class WatermarkLayout
{
    private int refWidth;
    private int refHeight;
    private int refDepth;
    private int refScale;
    private int offsetX;
    private int offsetY;
    private int offsetZ = 0;
    private int scaledOffset = 0;
    private int index = -1;

    public WatermarkLayout(int refWidth, int refHeight, int refDepth, int refScale)
    {
        this.refWidth = refWidth;
        this.refHeight = refHeight;
        this.refDepth = refDepth;
        this.refScale = refScale;
    }

    public final int getIndex()
    {
        return index;

    }

    public final int getOffsetX()
    {
        return offsetX;
    }

    public final int getOffsetY()
    {
        return offsetY;
    }

    public final int getOffsetZ()
    {
        return offsetZ;
    }

    public final int getScaledOffset()
    {
        return scaledOffset;
    }

    public final void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * Multiplies before dividing. For example, refWidth 40, w 1080 and refScale 720 give 43200/720
     * = 60. scaledOffset then scales offsetZ by rotation/cameraRotation. refScale and
     * cameraRotation must be nonzero, since integer division by zero throws, and large products
     * can overflow int.
     */
    public final void updateOffsets(int w, int rotation, int cameraRotation)
    {
        this.offsetX = (refWidth * w) / refScale;
        this.offsetY =(refHeight * w) / refScale;
        this.offsetZ = (refDepth * w) / refScale;
        this.scaledOffset = (this.offsetZ * rotation) / cameraRotation;
    }
}
