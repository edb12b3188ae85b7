/*
 * Holds one mutable snapshot of a keyframe segment: start and end frames, start and end values,
 * two tangents and a progress value. Only set writes the fields, all at once, and the getters read
 * them back.
 */
package app.animation2;

import androidx.annotation.RestrictTo;

public final class FrameState<T>
{
    private float startFrame;
    private float endFrame;
    private T startValue;
    private T endValue;
    private float inTangent;
    private float outTangent;
    private float progress;

    public final float getEndFrame()
    {
        return endFrame;
    }

    public final T getEndValue()
    {
        return endValue;
    }

    public final float getOutTangent()
    {
        return outTangent;
    }

    public final float getInTangent()
    {
        return inTangent;
    }

    public final float getProgress()
    {
        return progress;
    }

    public final float getStartFrame()
    {
        return startFrame;
    }

    public final T getStartValue()
    {
        return startValue;
    }

    /**
     * Overwrites every field in one call, so a reused instance never mixes two segments; the
     * values are cast to T unchecked, so a wrong type only fails where a getter's result is used
     * as T.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final void set(float startFrame, float endFrame, Object startValue, Object endValue, float inTangent, float outTangent, float progress)
    {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = (T) startValue;
        this.endValue = (T) endValue;
        this.inTangent = inTangent;
        this.outTangent = outTangent;
        this.progress = progress;
    }
}
