/*
 * Describes one keyframe segment: start and end values, the frame it starts at, an optional end
 * frame, and either one interpolator or an in/out pair. Progress positions come from the
 * composition's start frame and duration and are cached on first use. The float and int forms of
 * the values are unboxed and cached the same way. A keyframe built from a single value has no
 * composition and spans the whole animation.
 */
package app.animation2;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T>
{
    @Nullable
    private final LottieComposition composition;
    @Nullable
    public final T startValue;
    @Nullable
    public T endValue;
    @Nullable
    public final Interpolator interpolator;
    public final float startFrame;
    @Nullable
    public Float endFrame;

    /**
     * These starting numbers act only as not-computed markers: each value getter compares against
     * its marker and unboxes on the first call, and a value equal to the marker is unboxed again
     * on later calls.
     */
    private float startValueFloat = -3987645.8f;
    private float endValueFloat = -3987645.8f;
    private int startValueInt = 784923401;
    private int endValueInt = 784923401;

    /**
     * Distance into the animation.
     */
    private float startProgress = Float.MIN_VALUE;

    /**
     * Distance into the animation.
     */
    private float endProgress = Float.MIN_VALUE;

    public PointF startPoint = null;
    public PointF endPoint = null;
    @Nullable
    public final Interpolator inInterpolator;
    @Nullable
    public final Interpolator outInterpolator;

    /**
     * Takes PointF values and casts them to T unchecked, and sets both the single interpolator and
     * the in/out pair.
     */
    protected Keyframe(
            LottieComposition composition,
            @Nullable PointF startValue,
            @Nullable PointF endValue,
            @Nullable Interpolator interpolator,
            @Nullable Interpolator inInterpolator,
            @Nullable Interpolator outInterpolator,
            float startFrame,
            @Nullable Float endFrame)
    {
        this.composition = composition;
        this.startValue = (T) startValue;
        this.endValue = (T) endValue;
        this.interpolator = interpolator;
        this.inInterpolator = inInterpolator;
        this.outInterpolator = outInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Single-interpolator form; the in/out pair stays null, and a null endFrame makes
     * getEndProgress report 1.
     */
    public Keyframe(
            LottieComposition composition,
            @Nullable T startValue,
            @Nullable T endValue,
            @Nullable Interpolator interpolator,
            float startFrame,
            @Nullable Float endFrame)
    {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        inInterpolator = null;
        outInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * In/out form; endFrame starts null, so the end progress is 1 unless endFrame is assigned
     * before the first getEndProgress call.
     */
    public Keyframe(
            LottieComposition composition,
            @Nullable Object startValue,
            @Nullable Object endValue,
            @Nullable Interpolator inInterpolator,
            @Nullable Interpolator outInterpolator,
            float startFrame)
    {
        this.composition = composition;
        this.startValue = (T) startValue;
        this.endValue = (T) endValue;
        interpolator = null;
        this.inInterpolator = inInterpolator;
        this.outInterpolator = outInterpolator;
        this.startFrame = startFrame;
        endFrame = null;
    }

    /**
     * The same value at both ends, frames from Float.MIN_VALUE to Float.MAX_VALUE and no
     * composition, so progress reads 0 to 1.
     */
    public Keyframe(T value)
    {
        composition = null;
        startValue = value;
        endValue = value;
        interpolator = null;
        inInterpolator = null;
        outInterpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }

    /**
     * True only when all three interpolator slots are null.
     */
    public final boolean hasNoInterpolator()
    {
        return interpolator == null && inInterpolator == null && outInterpolator == null;
    }

    /**
     * Normalises startFrame: for a composition starting at frame 0 and lasting 100 frames,
     * startFrame 25 gives 0.25. Without a composition it returns 0 and caches nothing.
     */
    public final float getStartProgress()
    {
        if (composition == null)
        {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE)
        {
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    public final float getEndProgress()
    {
        if (composition == null)
        {
            return 1f;
        }
        // Cached on first call, so later changes to endFrame are not picked up.
        if (endProgress == Float.MIN_VALUE)
        {
            if (endFrame == null)
            {
                endProgress = 1f;
            }
            else
            {
                // Start progress plus segment length over duration: with the example above and
                // endFrame 75, 0.25 + 50/100 = 0.75.
                float startProgress = getStartProgress();
                float frameDelta = endFrame - startFrame;
                float progressDelta = frameDelta / composition.getDurationFrames();
                endProgress = startProgress + progressDelta;
            }
        }
        return endProgress;
    }

    /**
     * @return The start value as a float, cached after the first call.
     */
    public final float getStartValueFloat()
    {
        // Requires startValue to be a non-null Float; anything else throws on the cast or the
        // unboxing.
        if (startValueFloat == -3987645.8f)
        {
            startValueFloat = (Float)startValue;
        }
        return startValueFloat;
    }

    /**
     * @return The end value as a float, cached after the first call.
     */
    public final float getEndValueFloat()
    {
        if (endValueFloat == -3987645.8f)
        {
            endValueFloat = (Float)endValue;
        }
        return endValueFloat;
    }

    /**
     * @return The start value as an integer, cached after the first call.
     */
    public final int getStartValueInt()
    {
        // Same caching as the float getters, but the value must be a non-null Integer.
        if (startValueInt == 784923401)
        {
            startValueInt = (Integer)startValue;
        }
        return startValueInt;
    }

    /**
     * @return The end value as an integer, cached after the first call.
     */
    public final int getEndValueInt()
    {
        if (endValueInt == 784923401)
        {
            endValueInt = (Integer)endValue;
        }
        return endValueInt;
    }

    @Override
    public final String toString()
    {
        return "Keyframe" +
                "{startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator + '}';
    }
}
