/*
 * Supplies a value for an animated property: by default getValue returns the value given at
 * construction, or null. getValueAt fills a reused FrameState with the segment data and hands it
 * to getValue, which subclasses can override to compute a value per frame.
 */
package app.animation2;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;


public class ValueCallback<T>
{
    @Nullable
    protected T value;
    /**
     * One instance is overwritten on every getValueAt call, so a FrameState passed to getValue
     * must not be kept past that call.
     */
    private final FrameState<T> frameState = new FrameState<>();

    public ValueCallback()
    {
        value = null;
    }

    public ValueCallback(@Nullable T value)
    {
        this.value = value;
    }

    @Nullable
    public T getValue(FrameState<T> frameState)
    {
        return value;
    }

    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final T getValueAt(float start,
                               float end,
                               T startValue,
                               T endValue,
                               float linearKeyframeProgress,
                               float interpolatedKeyframeProgress,
                               float overallProgress)
    {
        FrameState<T> frameState = this.frameState;
        frameState.set(start, end, startValue, endValue,
                linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress);
        return getValue(frameState);
    }
}
