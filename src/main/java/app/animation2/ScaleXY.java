/*
 * Mutable pair of horizontal and vertical scale factors that defaults to 1 by 1.
 */
package app.animation2;

public final class ScaleXY
{
    private float scaleX;
    private float scaleY;

    public ScaleXY()
    {
        this(1f, 1f);
    }

    public ScaleXY(float scaleX, float scaleY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Exact float comparison, so 0.9999 on either axis counts as scaled.
     */
    public final boolean isIdentity()
    {
        return scaleX == 1f && scaleY == 1f;
    }

    public final float getScaleX()
    {
        return scaleX;
    }

    public final float getScaleY()
    {
        return scaleY;
    }

    public final void setScale(float scaleX, float scaleY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public final String toString()
    {
        // Prints as, for example, "2.0x0.5".
        return scaleX + "x" + scaleY;
    }
}
