/*
 * Draws a countdown ring as two bitmap-textured pie arcs and animates it: a white arc that grows
 * and a red arc that shrinks as the angle runs from 0 to 360. The constructor writes a 5000 ms
 * duration into the shared configuration and then builds a linear animator from it. The animator
 * drives angle through angleProperty and redraws on each frame. The bitmaps load lazily on the
 * first draw. start makes the ring opaque and runs the animator; reset, or stop after a start,
 * cancels it and hides the ring with paint alpha 0.
 */
package com.huawei.camera2.ui.element.drawable.unit;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.element.drawable.configuration.CountDrawableConfiguration;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;

/**
 * Drawable that draws countdown ring.
 *
 */
public class ArCountRingDrawable extends Drawable implements Animatable {
   /**
    * Taken off the white sweep while the white start moves forward by 1 degree, so a 1-degree gap
    * is left at both seams between the two arcs.
    */
   private static final float SWEEP_ANGLE = 2f;
   private static final float MAX_ANGLE = 360.0f;
   private static final int MAX_MAIN_ANIMATOR_VALUE = 360;
   private static final int MAX_ANGLE_INT = 360;
   /**
    * Canvas angles run clockwise from 3 o'clock, so -88 puts the seam 2 degrees clockwise of 12
    * o'clock.
    */
   private static final int DEFAULT_START_ANGLE = -88;


   ////////////// field for animation ////////////
   private CountDrawableConfiguration drawableConfiguration;

   // angle of the ar count ring
   private int angle;
   /**
    * Animates angle from 0 to MAX_MAIN_ANIMATOR_VALUE over the configuration duration,
    * invalidating on every update so draw sees each new value.
    */
   private ValueAnimator mainAnimator;
   /**
    * True only between start and stop, so stop does nothing unless start ran first.
    */
   private boolean isHasZoomOut;


   /**
    * set only stores the value through setAngle; the redraw comes from the animator's update
    * listener, not from the property.
    */
   Property<ArCountRingDrawable, Integer> angleProperty = new Property<ArCountRingDrawable, Integer>(Integer.class, "angle") {
      @Override
      public Integer get(ArCountRingDrawable drawable) {
         return angle;
      }

      @Override
      public void set(@NonNull ArCountRingDrawable drawable, @NonNull Integer value) {
         drawable.setAngle(value);
      }
   };

   ////////// field for drawing /////////////
   private Paint paint = new Paint();
   private Matrix matrix = new Matrix();

   /**
    * Square of side startWidth at the origin, so it lines up with the bitmap coordinates the
    * shaders sample.
    */
   private RectF rect = new RectF();

   // width of the ar ring bitmap, used for both sides of the rect
   private int startWidth;

   // ar count ring red color bitmap
   private Bitmap arBitmapRed;

   // ar count ring white color bitmap
   private Bitmap arBitmapWhite;

   /**
    * CLAMP shaders paint each bitmap's own pixels inside the arc wedges drawn over the matching
    * rect.
    */
   private BitmapShader arShaderRed;
   private BitmapShader arShaderWhite;

   // init ar bitmap runnable;
   private Runnable initArBitmapRunnable;


   public ArCountRingDrawable(@NonNull Context context, final int arRedResId, final int arWhiteResId, @NonNull CountDrawableConfiguration configuration) {
      this.drawableConfiguration = configuration;

      paint.setStyle(Paint.Style.FILL);

      init();

      // Deferred to the first draw, which runs it once and then clears it.
      initArBitmapRunnable = () -> updateRing(arRedResId, arWhiteResId);

      // These must be set before initMainAnimator, which reads getDuration from the same
      // configuration when it builds the animator.
      configuration.setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
      configuration.setDuration(5000);
      configuration.setFadeDuration(250);

      initMainAnimator();
   }




   /**
    * Loads the red and white ring bitmaps and their shaders, and sizes the ring from the white one.
    *
    * @param arRedResId the red ring resource
    * @param arWhiteResId the white ring resource
    */
   public void updateRing(int arRedResId, int arWhiteResId) {
      // init bitmap: the size of ar ring
      arBitmapRed = UiUtil.getBitmap(AppUtil.getThemeContext(), arRedResId);
      arBitmapWhite = UiUtil.getBitmap(AppUtil.getThemeContext(), arWhiteResId);
      arShaderRed = new BitmapShader(arBitmapRed, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      arShaderWhite = new BitmapShader(arBitmapWhite, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);


      startWidth = arBitmapWhite.getWidth();
      // Both sides use the white bitmap's width, so the ring is drawn square whatever the bitmap's
      // height.
      rect.set(new RectF(0, 0, startWidth, startWidth));
   }

   private void initMainAnimator() {
      PropertyValuesHolder angleHolder = PropertyValuesHolder.ofInt(angleProperty, 0, MAX_MAIN_ANIMATOR_VALUE);

      mainAnimator = ObjectAnimator.ofPropertyValuesHolder(this, angleHolder);
      mainAnimator.setDuration(drawableConfiguration.getDuration());
      mainAnimator.setInterpolator(new LinearInterpolator());
      mainAnimator.addUpdateListener(animation -> invalidateSelf());
   }

   private void init() {
      setAlpha(0);
   }

   /**
    * Draws the ar count ring depending on the current angle.
    *
    * @param canvas canvas
    */
   @Override
   public void draw(@NonNull Canvas canvas) {
      if (initArBitmapRunnable != null) {
         initArBitmapRunnable.run();
         initArBitmapRunnable = null;
      }

      int saveCount = canvas.save();
      matrix.reset();
      // adjust rect to view
      matrix.postTranslate(getBounds().centerX() - rect.centerX(), getBounds().centerY() - rect.centerY());
      canvas.concat(matrix);

      // angleToDraw always equals angle. For angle 90: the white arc starts at -87 and sweeps 88
      // degrees to 1, and the red arc starts at 2 and sweeps 270 degrees, ending at 272, which is
      // the same as -88.
      int startAngle = angle;
      float sweepAngle = MAX_ANGLE - angle;
      float angleToDraw = MAX_ANGLE - sweepAngle;

      paint.setShader(arShaderWhite);
      canvas.drawArc(rect, startAngle + DEFAULT_START_ANGLE - angleToDraw + 1, angleToDraw - SWEEP_ANGLE, true, paint);

      paint.setShader(arShaderRed);
      canvas.drawArc(rect, startAngle + DEFAULT_START_ANGLE, sweepAngle, true, paint);
      canvas.restoreToCount(saveCount);
   }

   @Override
   public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }

   @Override
   public boolean isRunning() {
      return mainAnimator != null && mainAnimator.isRunning();
   }

   /**
    * reset drawable
    */
   public void reset() {
      // Cancelling leaves angle at its last value; setting alpha to 0 is what hides the ring.
      if (mainAnimator.isRunning()) {
         mainAnimator.cancel();
      }
      init();
      invalidateSelf();
   }

   @Override
   public void setAlpha(int alpha) {
      paint.setAlpha(alpha);
   }

   public void setAngle(int angle) {
      this.angle = angle;
   }

   @Override
   public void setColorFilter(@Nullable ColorFilter colorFilter) {
      paint.setColorFilter(colorFilter);
   }

   @Override
   public void start() {
      mainAnimator.start();
      // Full opacity is set only here, since the constructor and init leave the paint at alpha 0.
      setAlpha(255);
      isHasZoomOut = true;
   }

   @Override
   public void stop() {
      if (isHasZoomOut) {
         if (mainAnimator.isRunning()) {
            mainAnimator.cancel();
         }
         setAlpha(0);
         isHasZoomOut = false;
      }
   }
}
