/*
 * Draws a capsule-shaped bubble at a screen side, shaped by MetaBallUtil, and animates its size
 * and opacity. A constructor with a resource defers loading a state-dependent bitmap until draw.
 * Draw paints only once that bitmap exists; what it paints is the metaball, using usedPaint.
 * onUpdate feeds positions and side sizes into MetaBallUtil and saves them to preferences. start
 * runs a zoom animator on usedRatio, which rebuilds the side width and height, and a fade animator
 * on alpha, as the configuration selects. Only one of the started animators carries the redraw
 * listener and the configuration's end runnable. The no-argument constructor makes an empty
 * drawable for which draw, start and stop do nothing.
 */
package com.huawei.camera2.ui.element.drawable.unit;

import app.beauty.ModeRequestHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.ui.element.drawable.configuration.CapsuleDrawableConfiguration;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MetaBallUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Locale;

/**
 * CapsuleDrawable
 *
 */
public class CapsuleDrawable extends Drawable implements Animatable {
    /**
     *    储存气泡位置情况
     */
    public static final String CAPSULE_LOCATION = "capsule_location";
    /**
     * The static SIDE_WIDTH is fixed once and gives the visible part of the bubble; sideWidth and
     * sideHeight are recomputed from usedRatio by the updateSide methods.
     */
    private static final String TAG = "CapsuleDrawable";

    // 边栏宽高
    private static final int SIDE_WIDTH = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167247));
    private int sideWidth = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167247));
    private int sideHeight = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167240));
    private Context context;
    /**
     *    动画
     */
    private ValueAnimator zoomAnimator, fadeAnimator;
    private Paint usedPaint = new Paint();

    /**
     * Mirrors the paint alpha so alphaProperty can report the start value of a fade.
     */
    private int usedAlpha;
    /**
     * Scale factor that the zoom animator moves; setRatio recomputes the side sizes from it.
     */
    private float usedRatio;

    private int startWidth;

    private int startHeight;
    private RectF rect = new RectF();

    // 绘制bitmap
    private Bitmap bitmap;

    private int resId;
    private String resName;

    private CapsuleDrawableConfiguration configuration;

    private Runnable initBitmapRunnable;

    /**
     *  当前按钮所处的状态, 比如 按下, 按钮处于 hover 状态
     */
    private int[] currentStates;
    // 气泡原始结构
    private MetaBallUtil metaBallUtil;
    /**
     * Set only by the no-argument constructor, which also leaves metaBallUtil null.
     */
    private boolean isEmpty;
    /**
     * Anti-color state seen last, so the bitmap reloads only when that state flips.
     */
    private boolean isLastStateAntiColor;

    public CapsuleDrawable() {
        resId = 0;
        currentStates = null;
        usedAlpha = 255;
        usedRatio = 1.0f;
        isEmpty = true;
        isLastStateAntiColor = false;
        configuration = new CapsuleDrawableConfiguration();
    }

    public CapsuleDrawable(Context context, int resId) {
        this(context, resId, new CapsuleDrawableConfiguration());
    }

    /**
     * context must be assigned before initCaptureButtonMetaBall, which reads it for the curved
     * side padding.
     */
    public CapsuleDrawable(Context context, final int resId, CapsuleDrawableConfiguration configuration) {
        this.resId = 0;
        currentStates = null;
        usedAlpha = 255;
        usedRatio = 1.0f;
        isEmpty = false;
        isLastStateAntiColor = false;
        this.configuration = configuration;
        this.context = context;
        this.resId = resId;
        if (this.resId != 0) {
            resName = context.getResources().getResourceEntryName(this.resId);
        }

        // Runs from draw whenever bitmap is null, so clearing bitmap in onStateChange makes the
        // next draw reload it with the stored states.
        initBitmapRunnable = () -> {
            // 初始化原始图片
            bitmap = UiUtil.getBitmapWithState(AppUtil.getThemeContext(), CapsuleDrawable.this.resId, currentStates);
            if (bitmap != null) {
                startWidth = bitmap.getWidth();
                startHeight = bitmap.getHeight();
                rect.set(new RectF(0, 0, startWidth, startHeight));
            }
        };
        metaBallUtil = new MetaBallUtil();
        initCaptureButtonMetaBall();
        initDrawPaint();
    }

    public CapsuleDrawable(Context context, CapsuleDrawableConfiguration configuration) {
        resId = 0;
        currentStates = null;
        usedAlpha = 255;
        usedRatio = 1.0f;
        isEmpty = false;
        isLastStateAntiColor = false;
        this.configuration = configuration;
        this.context = context;
        metaBallUtil = new MetaBallUtil();
        initCaptureButtonMetaBall();
        initDrawPaint();
    }

    /**
     * Android animators call onAnimationEnd after a cancel as well, so the end runnable also runs
     * when stop cancels an animator that carries this listener.
     */
    private AnimatorListenerAdapter getAnimatorListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (configuration.getEndRunnable() != null) {
                    configuration.getEndRunnable().run();
                }
            }
        };
    }

    /**
     * Places the bubble at the right edge at start-up: the x passed to onUpdate is the screen
     * width plus half the padding, which is never left of the midpoint that getSideEdgePosition
     * tests.
     */
    private void initCaptureButtonMetaBall() {
        int circleRadius = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167246))
                - CustomConfigurationUtil.getCurvedSidePadding(context) / 2;
        int capturePositionY = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167246)) / 2;
        // 快门所在的位置，距离屏幕下侧
        int bottomToCapture = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167238));
        int LineY = bottomToCapture + AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167246)) / 2;
        // 气泡右侧可露出屏幕的宽度
        int openSideWidth = SIDE_WIDTH / 2;

        metaBallUtil.init(circleRadius, capturePositionY, openSideWidth, sideWidth, sideHeight);
        metaBallUtil.initStartPosition(AppUtil.getScreenWidth()
                        + CustomConfigurationUtil.getCurvedSidePadding(context) - AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167246)) / 2,
                // 气泡开始的位置, x是屏幕的宽度, y是初始位置
                LineY);

        // Sizes are recomputed from usedRatio (1.0 here) before onUpdate copies them into
        // metaBallUtil.
        updateSideWidth(true);
        updateSideHeight(true);
        onUpdate(circleRadius, capturePositionY,
                AppUtil.getScreenWidth() + CustomConfigurationUtil.getCurvedSidePadding(context) / 2, LineY, null);
        invalidateSelf();
    }

    private void initDrawPaint() {
        usedPaint.setStyle(Paint.Style.FILL);
        usedPaint.setAntiAlias(true);
        usedPaint.setColor(Color.WHITE);
        usedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    /**
     *    开始透明度动画
     */
    private void startFadeAnimator() {
        stopFadeAnimator();
        PropertyValuesHolder propertyValuesHolder = null;
        // Type 2 fades from 255 to 153 and type 1 from 153 to 255; start calls this method only
        // when the type is not 0.
        if (configuration.getFadeType() == 2) {
            propertyValuesHolder = PropertyValuesHolder.ofInt(alphaProperty, 255, 153);
        } else if (configuration.getFadeType() == 1) {
            propertyValuesHolder = PropertyValuesHolder.ofInt(alphaProperty, 153, 255);
        } else {
            Log.debug(TAG, "fade no");
        }

        fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(this, propertyValuesHolder);
        fadeAnimator.setDuration(configuration.getFadeDuration());
        fadeAnimator.setInterpolator(configuration.getInterpolator());
        fadeAnimator.setStartDelay(configuration.getFadeDelay());
        // This test and the one in startZoomAnimator are complementary under start's guards. When
        // both animators run, isMainZoom picks which one gets the redraw and end listeners. When
        // only one runs, the type-0 test gives them to that one, so the end runnable fires once
        // per start.
        if (!configuration.isMainZoom() || configuration.getZoomType() == 0L) {
            fadeAnimator.addUpdateListener(animation -> invalidateSelf());
            if (configuration.getEndRunnable() != null) {
                fadeAnimator.addListener(getAnimatorListener());
            }
        }
        fadeAnimator.start();
    }

    /**
     *    开始缩放动画
     */
    private void startZoomAnimator() {
        // Cancelling first makes a repeated start animate from the current usedRatio rather than
        // from the old target.
        stopZoomAnimator();
        PropertyValuesHolder toRatioHolder = null;
        float toRatioValue = configuration.getToRatio();
        // A negative target ratio gives an animator with no values, which only times the run and
        // fires its listeners.
        if (toRatioValue >= 0.0f) {
            Log.debug(TAG, "ratio : (" + usedRatio + " - " + toRatioValue + ")");
            toRatioHolder = PropertyValuesHolder.ofFloat(ratioProperty, usedRatio, toRatioValue);
        }

        zoomAnimator = toRatioHolder == null ? ObjectAnimator.ofPropertyValuesHolder(this)
                : ObjectAnimator.ofPropertyValuesHolder(this, toRatioHolder);
        zoomAnimator.setDuration(configuration.getDuration());
        zoomAnimator.setInterpolator(configuration.getInterpolator());
        zoomAnimator.setStartDelay(configuration.getZoomDelay());
        if (configuration.isMainZoom() || configuration.getFadeType() == 0) {
            zoomAnimator.addUpdateListener(animation -> invalidateSelf());
            if (configuration.getEndRunnable() != null) {
                zoomAnimator.addListener(getAnimatorListener());
            }
        }
        zoomAnimator.start();
    }

    private void stopZoomAnimator() {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (isEmpty) {
            return;
        }

        // The bitmap only gates drawing here; it is loaded lazily and is not itself painted.
        if (bitmap == null && initBitmapRunnable != null) {
            initBitmapRunnable.run();
        }

        if (null == bitmap) {
            return;
        }

        metaBallUtil.drawMetaBall(canvas, usedPaint);
    }

    public CapsuleDrawableConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public float getRatio() {
        return usedRatio;
    }

    /**
     *    根据手指移动的当前位置获取气泡将要放置的位置
     */
    public int getSideEdgePosition(int currentPointerX) {
        // Picks a side by comparing x with half of screen width plus padding, and records it with
        // setEdge. For example, with a 1080 screen, no padding and sideWidth 40: x=300 gives 20 on
        // edge 0, and x=800 gives 1060 on edge 1.
        int sideEdgePosition;
        if (currentPointerX < (AppUtil.getScreenWidth() + CustomConfigurationUtil.getCurvedSidePadding(context)) / 2) {
            sideEdgePosition =
                    CustomConfigurationUtil.getCurvedSidePadding(context) / 2 + sideWidth / 2;
            metaBallUtil.setEdge(0);
        } else {
            sideEdgePosition = CustomConfigurationUtil.getCurvedSidePadding(context) / 2 + AppUtil.getScreenWidth() - sideWidth / 2;
            metaBallUtil.setEdge(1);
        }
        return sideEdgePosition;
    }

    /**
     *    判断当前点击坐标是否在气泡范围内
     */
    public boolean isPressInDrawRegion(int x, int y) {
        // With no metaball, as after the no-argument constructor, every press counts as inside.
        if (null != metaBallUtil) {
            return metaBallUtil.isPressInDrawRegion(x, y);
        }
        return true;
    }

    @Override
    public boolean isRunning() {
        return (zoomAnimator != null && zoomAnimator.isRunning()) || (fadeAnimator != null && fadeAnimator.isRunning());
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     *    当currentStates含有ATTR_STATE_ANTI_COLOR时需要加深颜色
     */
    @Override
    protected boolean onStateChange(int[] currentStates) {
        boolean handled = super.onStateChange(currentStates);
        // Drawables without a resource have no state bitmap, so they skip the anti-color check.
        if (resId == 0) {
            return handled;
        }
        boolean isAntiColor = false;
        for (int state : currentStates) {
            if (state == 2130969873) {
                isAntiColor = true;
                break;
            }
        }

        // States are kept only when the anti-color flag flips; otherwise they are cleared, and a
        // later reload uses none.
        this.currentStates = null;
        if (isAntiColor != isLastStateAntiColor) {
            Log.debug(TAG, "on anti color state change " + isAntiColor + " " + isLastStateAntiColor);
            isLastStateAntiColor = isAntiColor;
            this.currentStates = currentStates;
            bitmap = null;
            // The redraw is posted to the UI thread only when the context is an Activity;
            // otherwise the reload waits for the next draw request.
            if (context instanceof Activity) {
                ActivityUtil.runOnUiThread((Activity) context, () -> invalidateSelf());
            }
        }

        return handled;
    }

    public void onUpdate(int x1, int y1, int x2, int y2, View view) {
        if (null == metaBallUtil) {
            Log.debug(TAG, "metaBallUtil == null");
            return;
        }

        int edgePosition;
        // Side sizes reach metaBallUtil only here, so a setRatio change shows up in the shape
        // after the next onUpdate.
        metaBallUtil.setSideWidth(sideWidth);
        metaBallUtil.setSideHeight(sideHeight);
        edgePosition = getSideEdgePosition(x2);

        // 绘制气泡动画里的连接用的小圆大小
        int previewWH = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167218)) / 2;
        metaBallUtil.setCircleRadius(previewWH);
        metaBallUtil.setEdgePosition(edgePosition);

        Point p1 = new Point(x1, y1);
        Point p2 = new Point(x2, y2);
        // Every update saves the two points as "x1,y1,x2,y2", with English locale digits.
        PreferencesUtil.writeString("persist_forever", CAPSULE_LOCATION,
                String.format(Locale.ENGLISH, "%d,%d,%d,%d", x1, y1, x2, y2));
        metaBallUtil.onUpdate(p1, p2, previewWH, view);
    }

    public void reset() {
        Log.debug(TAG, "reset");
        stop();
        // Restores the constructor defaults of alpha 255 and ratio 1.0 after cancelling both
        // animators.
        setAlpha(255);
        setRatio(1.0f);
        invalidateSelf();
    }

    /**
     * set goes through setRatio, so each animation frame rebuilds sideWidth and sideHeight.
     */
    private Property<CapsuleDrawable, Float> ratioProperty = new Property<CapsuleDrawable, Float>(Float.class, "ratio") {
        @Override
        public Float get(CapsuleDrawable object) {
            return usedRatio;
        }

        @Override
        public void set(@NonNull CapsuleDrawable object, @NonNull Float value) {
            Log.debug(TAG, "set ratio " + value);
            object.setRatio(value);
        }
    };

    private Property<CapsuleDrawable, Integer> alphaProperty = new Property<CapsuleDrawable, Integer>(Integer.class, "alpha") {
        @Override
        public Integer get(CapsuleDrawable object) {
            return usedAlpha;
        }

        @Override
        public void set(@NonNull CapsuleDrawable object, Integer value) {
            object.setAlpha(value);
        }
    };

    @Override
    public void setAlpha(int alpha) {
        Log.debug(TAG, "setAlpha: " + alpha);
        usedAlpha = alpha;
        usedPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        usedPaint.setColorFilter(colorFilter);
    }

    public void setConfiguration(CapsuleDrawableConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setRatio(float ratio) {
        usedRatio = ratio;
        updateSideHeight(true);
        updateSideWidth(true);
    }

    @Override
    public void start() {
        if (isEmpty) {
            return;
        }
        Log.debug(TAG, "start " + resName);
        if (configuration.getZoomType() != 0L) {
            startZoomAnimator();
        }
        if (configuration.getFadeType() != 0) {
            startFadeAnimator();
        }
    }

    @Override
    public void stop() {
        if (isEmpty) {
            return;
        }
        Log.debug(TAG, "stop " + resName);
        stopZoomAnimator();
        stopFadeAnimator();
    }

    public void stopFadeAnimator() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    public void updateSideHeight(boolean cacheHeight) {
        float openSideHeight = (float) AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167240));
        float closeSideHeight = (float) AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167244));
        // Passes the closed and open heights, with 1.0 and usedRatio, to computeOffset; the
        // cacheHeight argument is not read.
        sideHeight = (int) ModeRequestHelper.computeOffset(1.0f, usedRatio, closeSideHeight, openSideHeight);
        Log.debug(TAG, "side height = " + sideHeight);
    }


    public void updateSideWidth(boolean cacheWidth) {
        float openSideWidth = (float) AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167247));
        float closeSideWidth = (float) AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167245));
        // Same computation as updateSideHeight, using the closed and open widths.
        sideWidth = (int) ModeRequestHelper.computeOffset(1.0f, usedRatio, closeSideWidth, openSideWidth);
        Log.debug(TAG, "side width = " + sideWidth);
    }

    /**
     * Animator update of a fade or zoom animation: redraws the drawable, as its own update
     * listeners do.
     *
     * @param drawable the drawable to redraw
     * @param animator the animator that moved on
     */
    public static void handleAnimationUpdate(CapsuleDrawable drawable, ValueAnimator animator) {
        drawable.invalidateSelf();
    }
}
