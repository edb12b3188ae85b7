/*
 * Draws the inner mark of a shutter-style control: a filled round rectangle in style 0, or a
 * circle that becomes a cancel bitmap in style 1, centered in the drawable bounds. Two
 * ObjectAnimators target this drawable through private Property objects that write size, corner
 * radius and a color factor into fields, and each frame calls invalidateSelf so draw() reads them.
 * start() plays from a large size down to the minimum; stop() plays from the minimum up to
 * MAX_SIZE, then zeroes the shape and runs the configuration's end runnable. Colors are held as
 * HSV arrays set directly or from drawable state.
 */
package com.huawei.camera2.ui.element.drawable.unit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.element.drawable.configuration.RectDrawableConfiguration;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ShadowUtil;

/**
 * Rect Drawable
 * Call start() & stop() to control animations. Two directions of animations: StartDirection  StopDirection
 */
public class RectDrawable extends Drawable implements Animatable {
    private static final String TAG = "RectDrawable";
    /**
     * These sizes are read through AppUtil once, when the class is first loaded, not per instance.
     */
    private static final int DRAWABLE_WIDTH = AppUtil.getDimensionPixelSize(R.dimen.shutter_button_outer_fake_ring_size);
    private static final float MAX_SIZE = AppUtil.getDimensionPixelSize(R.dimen.shutter_button_ring_size);// Max Draw Size
    /**
     * A corner radius of half the side makes the round rectangle a full circle, so style 0 goes
     * from a circle at MAX_SIZE to a rounded square at the minimum.
     */
    private static final float MAX_RADIUS = MAX_SIZE / 2;// Max Draw Radius
    private static final float MIN_SIZE = AppUtil.dpToPixel(18);// Min Draw Size
    /**
     * min draw size for the cancel style
     **/
    private static final float MIN_SIZE_CANCEL = AppUtil.dpToPixel(20);
    private static final float MIN_RADIUS = AppUtil.dpToPixel(2);// Min Draw Radius
    private static final int NUM_2 = 2;
    private static final int NUM_3 = 3;
    private final Bitmap cancelBitmap;
    private float currentSize;
    private float radius;
    /**
     * Hue, saturation and value of the color at factor 0; toColorArray holds the color at factor
     * 1.
     */
    private final float[] fromColorArray = new float[3];
    private final float[] toColorArray = new float[3];
    /**
     * Scratch buffer reused on every color frame so no array is allocated per frame.
     */
    private final float[] hsvColor = new float[3];
    private Context cameraContext;
    private float centerX;
    private float centerY;
    private boolean isEnableDrawing = true;

    private boolean redRect;

    private RectF rect = new RectF();
    private RectDrawableConfiguration configuration;
    private int alpha;
    private ValueAnimator startAnimator;
    private ValueAnimator stopAnimator;
    private Paint paint = new Paint();
    /**
     * get ignores its argument and reads this instance's field, which works because both animators
     * are built with this drawable as their target.
     */
    private Property<RectDrawable, Float> sizeProperty = new Property<RectDrawable, Float>(Float.class, "size") {
        @Override
        public Float get(RectDrawable rectDrawable) {
            return currentSize;
        }

        @Override
        public void set(@NonNull RectDrawable rectDrawable, Float aFloat) {
            rectDrawable.setSize(aFloat);
        }
    };
    private Property<RectDrawable, Float> radiusProperty = new Property<RectDrawable, Float>(Float.class, "radius") {
        @Override
        public Float get(RectDrawable rectDrawable) {
            return radius;
        }

        @Override
        public void set(@NonNull RectDrawable rectDrawable, Float aFloat) {
            rectDrawable.setRadius(aFloat);
        }
    };
    private float colorAnimatorFactor;// color change factor
    private Property<RectDrawable, Float> colorFloatProperty = new Property<RectDrawable, Float>(Float.class, "color") {
        @Override
        public Float get(RectDrawable rectDrawable) {
            return getColorAnimatorFactor();
        }

        @Override
        public void set(@NonNull RectDrawable rectDrawable, Float aFloat) {
            rectDrawable.setColorAnimatorFactor(aFloat);
        }
    };

    /**
     * Start fades the color factor in, 0 to 1; stop fades it out, 1 to 0. Only style 0 adds these
     * holders.
     */
    private PropertyValuesHolder colorInHolder = PropertyValuesHolder.ofFloat(colorFloatProperty, 0f, 1f);
    private PropertyValuesHolder colorOutHolder = PropertyValuesHolder.ofFloat(colorFloatProperty, 1f, 0f);

    /**
     * constructor
     *
     * @param context context
     */
    public RectDrawable(Context context) {
        this(context, new RectDrawableConfiguration());
    }

    /**
     * Constructor.
     * Initialize paint, animator.
     *
     * @param context       app context
     * @param configuration Drawable configuration
     */
    public RectDrawable(Context context, @NonNull RectDrawableConfiguration configuration) {
        this.configuration = configuration;
        cameraContext = context;
        // Integer division: a DRAWABLE_WIDTH of 101 gives a center of 50, not 50.5. The center is
        // in a local square of DRAWABLE_WIDTH that draw() moves onto the bounds center.
        centerX = DRAWABLE_WIDTH / NUM_2;
        centerY = DRAWABLE_WIDTH / NUM_2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 0f, 0f, 0x99000000);
        // Replaces whatever interpolator the configuration carried; this must run before both init
        // methods, which read it.
        configuration.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.interpolator_inner_shutter_ease_out));

        currentSize = 0;
        // The stop animator's values are fixed here from the style at construction; a later style
        // or configuration change does not rebuild them, while start() rebuilds the start values
        // on each call.
        initStopAnimator();
        initStartAnimator();
        // load the cancel icon with a shadow
        cancelBitmap = ShadowUtil.createShadowedBitmap(context.getDrawable(R.drawable.ic_camera_cancel_fill));
        setFromColorArray(Color.WHITE);
        setToColorArray(Color.WHITE);
    }

    private float getMinSize() {
        // style 1 is the cancel style
        if (configuration.getStyle() == 1) {
            return MIN_SIZE_CANCEL;
        }
        return MIN_SIZE;
    }

    private void initStartAnimator() {
        startAnimator = ObjectAnimator.ofPropertyValuesHolder(this);
        // Placeholder values with ratio 1; start() replaces them with the configuration's start
        // ratio.
        updateStartAnimatorValues(1f);
        startAnimator.setDuration(configuration.getDuration());
        startAnimator.setInterpolator(configuration.getInterpolator());
        startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                invalidateSelf();
            }
        });
    }

    private void initStopAnimator() {
        stopAnimator = ObjectAnimator.ofPropertyValuesHolder(this);

        // Despite its name this holder grows the size, from the minimum up to MAX_SIZE.
        PropertyValuesHolder shrinkHolder = PropertyValuesHolder.ofFloat(sizeProperty, getMinSize(), MAX_SIZE);

        // style 0 is the normal style
        if (configuration.getStyle() == 0) {
            PropertyValuesHolder radiusHolder = PropertyValuesHolder.ofFloat(radiusProperty, MIN_RADIUS, MAX_RADIUS);
            stopAnimator.setValues(shrinkHolder, radiusHolder, colorOutHolder);
        } else {
            stopAnimator.setValues(shrinkHolder);
        }

        stopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android animators also call onAnimationEnd after cancel() or end(), so reset()
                // and start() reach this listener too, zeroing the shape and running the end
                // runnable.
                resetParams();
                if (configuration.getEndRunnable() != null) {
                    configuration.getEndRunnable().run();
                }
            }
        });
        stopAnimator.setDuration(configuration.getDuration());
        stopAnimator.setInterpolator(configuration.getInterpolator());
        stopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                invalidateSelf();
            }
        });
    }

    private void setPaintByAnimatorFactor(float factor) {
        Log.debug(TAG, "rectangle PaintAnimationFactor: " + factor + ", from color= " + Color.HSVToColor(fromColorArray)
                + ", to color= " + Color.HSVToColor(toColorArray));
        // update hsv
        for (int i = 0; i < NUM_3; i++) {
            // Each HSV component is mapped on its own with ValueUtil.mapValue from the two arrays
            // and the factor, writing into the scratch buffer.
            hsvColor[i] = ValueUtil.mapValue(toColorArray[i], fromColorArray[i], factor, fromColorArray[i]);
        }
        if (paint != null) {
            paint.setColor(Color.HSVToColor(hsvColor));
        }
    }

    private void updateStartAnimatorValues(float ratio) {
        // The start size is truncated to an integer and the radius is not: MAX_SIZE 151 with ratio
        // 0.95 gives 143.45, which starts at 143.
        PropertyValuesHolder expandHolder = PropertyValuesHolder.ofFloat(sizeProperty, (int) (MAX_SIZE * ratio),
                getMinSize());
        if (configuration.getStyle() == 0) {
            PropertyValuesHolder radiusHolder = PropertyValuesHolder.ofFloat(radiusProperty, MAX_RADIUS * ratio,
                    MIN_RADIUS);
            startAnimator.setValues(expandHolder, radiusHolder, colorInHolder);
        } else {
            startAnimator.setValues(expandHolder);
        }
    }

    /**
     * disable draw
     */
    public void disableDraw() {
        isEnableDrawing = false;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // if disable drawing then return
        if (!isEnableDrawing) {
            Log.debug(TAG, "disable draw");
            return;
        }
        long startTime = System.currentTimeMillis();
        // if stop with cancel animation done, draw cancel icon
        if (configuration.getStyle() == 1 && MathUtil.floatEqual(currentSize,
                getMinSize())) {
            // Half the bitmap width is used on both axes, so the destination is a square as wide
            // as the bitmap and a non-square bitmap is scaled to fit.
            int width = cancelBitmap.getWidth() / NUM_2;
            Rect dst = new Rect(
                    getBounds().centerX() - width, getBounds().centerY() - width,
                    getBounds().centerX() + width, getBounds().centerY() + width);
            // Drawing with the shared paint lets the alpha set by setAlpha also fade the icon.
            canvas.drawBitmap(cancelBitmap, null, dst, paint);
            return;
        }

        // draw roundRect for normal style, draw round for cancel style
        rect.left = centerX - currentSize / NUM_2;
        rect.top = centerY - currentSize / NUM_2;
        rect.right = centerX + currentSize / NUM_2;
        rect.bottom = centerY + currentSize / NUM_2;
        canvas.save();
        // Moves the local square onto the bounds center: bounds centered at (200, 300) with
        // DRAWABLE_WIDTH 100 translate by (150, 250), so local (50, 50) lands at (200, 300).
        canvas.translate(getBounds().centerX() - DRAWABLE_WIDTH * 0.5f,
                getBounds().centerY() - DRAWABLE_WIDTH * 0.5f);
        if (configuration.getStyle() == 1) {
            // In style 1 currentSize is the circle's diameter.
            canvas.drawCircle(centerX, centerY, currentSize / NUM_2, paint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        // restore pairs with the save above so the translation does not leak into later drawing on
        // this canvas.
        canvas.restore();
        Log.debug(TAG, Log.Domain.GUI,
                "draw " + currentSize + " radius=" + radius + " paintAlpha=" + paint.getAlpha() + " paint=" + paint + " cost "
                        + (System.currentTimeMillis() - startTime));
    }

    /**
     * enable draw
     */
    public void enableDraw() {
        isEnableDrawing = true;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    /**
     * Getter for the color animation factor, used by the color animator
     *
     * @return factor of Color Animator, 0 - 1
     */
    public float getColorAnimatorFactor() {
        return colorAnimatorFactor;
    }

    public RectDrawableConfiguration getConfiguration() {
        return configuration;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * invisible
     */
    public void hideDrawable() {
        // Both hides and blocks drawing; restoreDrawable undoes both steps.
        setAlpha(0);
        isEnableDrawing = false;
    }

    @Override
    public boolean isRunning() {
        return (stopAnimator != null && stopAnimator.isRunning()) || (startAnimator != null && startAnimator
                .isRunning());
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // only for set color
        int color = redRect ? Color.RED : cameraContext.getColorStateList(R.color.shutter_ring_outer_ring_color)
                .getColorForState(stateSet, Color.WHITE);
        Log.debug(TAG, "ColorTo :" + color);
        setToColorArray(color);
        setFromColorArray(cameraContext.getColorStateList(R.color.shutter_ring_outer_ring_color)
                .getColorForState(stateSet, Color.WHITE));
        Log.debug(TAG,
                "ColorFrom :" + cameraContext.getColorStateList(R.color.shutter_ring_outer_ring_color).getColorForState(stateSet,
                        Color.WHITE));
        invalidateSelf();
        // The default Drawable.onStateChange returns false, so callers are told nothing changed
        // even though a redraw was requested above.
        return super.onStateChange(stateSet);
    }

    /**
     * reset
     */
    public void reset() {
        if (stopAnimator != null) {
            // Cancelling the stop animator fires its end listener, which resets the shape and runs
            // the end runnable.
            stopAnimator.cancel();
        }
        if (startAnimator != null) {
            startAnimator.cancel();
        }
        // Also needed for the start animator, which has no end listener of its own.
        resetParams();
        invalidateSelf();
    }

    /**
     * Zero size and radius make draw() produce an empty shape until an animator sets new values.
     */
    public void resetParams() {
        currentSize = 0;
        radius = 0;
    }

    /**
     * show drawable
     */
    public void restoreDrawable() {
        setAlpha(255);
        isEnableDrawing = true;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
        // The shadow color is derived from the alpha through ShadowUtil so the shadow fades with
        // the shape.
        paint.setShadowLayer(2, 0f, 0f, ShadowUtil.evaluateShadowColor(this.alpha, 0x99000000));
    }

    /**
     * On Color Animation Changed
     *
     * @param value on Color Animation value changed
     */
    public void setColorAnimatorFactor(float value) {
        colorAnimatorFactor = value;
        setPaintByAnimatorFactor(value);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public void setConfiguration(RectDrawableConfiguration configuration) {
        // Only the duration, interpolator, start ratio, style checks and end runnable read the new
        // object; the stop animator's values stay as built.
        this.configuration = configuration;
    }

    public void setDpSize(float dip) {
        // Converts dp to pixels, then passes the result through AppUtil.toBaseDimension before
        // storing it as the drawn size.
        currentSize = AppUtil.toBaseDimension(AppUtil.dpToPixel(dip));
    }

    /**
     * Sets the start color of the color animation
     *
     * @param color from color
     */
    public void setFromColorArray(final int color) {
        Color.colorToHSV(color, fromColorArray);
    }

    public void setRadius(float value) {
        radius = value;
    }

    /**
     * Sets whether the target color is red
     *
     * @param red redRect
     */
    public void setRedRect(boolean red) {
        redRect = red;
        // When not red, the target is the orange resource, unlike onStateChange, which uses the
        // state color; the next state change overwrites this.
        setToColorArray(redRect ? Color.RED : AppUtil.getColor(R.color.pop_ui_color_orange));
    }

    public void setSize(float value) {
        currentSize = value;
    }

    /**
     * Sets the end color of the color animation
     *
     * @param color toColorArray
     */
    public void setToColorArray(final int color) {
        Color.colorToHSV(color, toColorArray);
    }

    @Override
    public void start() {
        // end() jumps the stop animation to its final values and fires its end listener, so the
        // end runnable runs before the new start.
        if (stopAnimator.isRunning()) {
            stopAnimator.end();
        }
        resetParams();
        // Start values are rebuilt on each call, so a changed start ratio or style takes effect
        // here.
        updateStartAnimatorValues(getConfiguration().getStartRatio());
        startAnimator.setInterpolator(getConfiguration().getInterpolator());
        startAnimator.setDuration(configuration.getDuration());
        startAnimator.start();
    }

    @Override
    public void stop() {
        if (startAnimator.isRunning()) {
            // Ending the start animation first leaves the shape at the minimum, which is where the
            // stop animation begins.
            startAnimator.end();
        }
        // The duration and interpolator are read from the current configuration on each stop; the
        // start ratio does not affect stop.
        stopAnimator.setInterpolator(getConfiguration().getInterpolator());
        stopAnimator.setDuration(configuration.getDuration());
        stopAnimator.start();
    }
}
