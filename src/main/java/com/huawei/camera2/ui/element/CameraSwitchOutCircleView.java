/*
 * Draws a circular control in one of three modes chosen by setMode: a stroked ring (MODE_NONE),
 * the ring with two vertical bars (MODE_ON_RECORD), or a filled disc with a colored inner dot
 * (MODE_ON_PAUSE). Colors follow the background events from the bus: white with a soft shadow
 * normally, and the anti color without a shadow on an anti-color background. The view registers
 * itself on the bus while attached and rotates through RotateHelper on orientation events and UI
 * type changes, storing the raw orientation so UI type changes can re-apply it. setEnabled
 * animates alpha between 0.2 and 1.0.
 */
package com.huawei.camera2.ui.element;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;

import app.shortcut.AltProductUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * switch out view/recording counter view.
 *
 */
public class CameraSwitchOutCircleView extends View {

    /**
     * mode none, only the outer circle is drawn
     */
    public static final int MODE_NONE = 0;
    /**
     * mode on pause, draw a filled circle with an inner dot.
     */
    public static final int MODE_ON_PAUSE = 1;
    /**
     * mode on record, draw two bars.
     */
    public static final int MODE_ON_RECORD = 2;

    private static final String TAG = CameraSwitchOutCircleView.class.getSimpleName();

    /**
     * Pixels subtracted from the ring radius, also used as the corner radius of the bars.
     */
    private static final float ROUND = 1.5f;
    private static final int INNER_CIRCLE_COLOR = 0xFFEE1E24;
    private static final float FLOAT_ALPHA_VALUE = 0.2f;
    private static final int DEF_DURATION = 200;

    /**
     * Passed as both radius and color to setShadowLayer, which clears the shadow before the inner
     * dot is drawn.
     */
    private static final int INNER_CIRCLE_SHADOW_COLOR = 0;
    private static final int INNER_CIRCLE_RADIU = 6;
    private static final int RECT_HEIGHT = 12;
    private static final int RECT_WIDTH = 5;
    private static final int RECT_DISTANCE = 4;

    /**
     * Outer ring stroke, 1 dp converted to pixels once when the class loads.
     */
    private static final float STROKE_WIDTH = AppUtil.dpToPixel(1);

    private static final float INT_2 = 2.0f;

    private Paint paint;

    /**
     * Half the measured width, set in onMeasure and used for both coordinates of the ring center.
     */
    private float circleCenter;
    private float outCircleRadiu;
    private float innerCircleRadiu;
    private float rectWidth;
    private float rectHeight;
    private float rectDis;

    /**
     * One of the MODE_ constants; any other value draws like MODE_NONE.
     */
    private int mode;

    /**
     * Raw orientation from the last valid event; adjustAltaRotation is applied only when rotating.
     */
    private int orientation = 0;
    private boolean isWhiteBackground = false;
    private Bus bus;
    /**
     * Tracks bus registration so attach and detach register and unregister this view at most once
     * each.
     */
    private boolean isBusRegistered;
    private RotateHelper rotateHelper;
    private UiType uiType;
    private OnUiTypeChangedCallback uiTypeChangedCallback =
            (newType, isRunIfHalfFoldAnim) -> updateUiType(newType, isRunIfHalfFoldAnim);

    /**
     * constructor
     *
     * @param context context
     */
    public CameraSwitchOutCircleView(Context context) {
        this(context, null);
    }

    /**
     * constructor
     *
     * @param context context
     * @param attrs attrs
     */
    public CameraSwitchOutCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * constructor
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public CameraSwitchOutCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setDither(true);
        paint.setAntiAlias(true);

        innerCircleRadiu = AppUtil.dpToPixel(INNER_CIRCLE_RADIU);
        // The ring radius is half the dimension resource, so the full-size disc spans that
        // dimension.
        outCircleRadiu = AppUtil.getDimensionPixelSize(R.dimen.ruler_submenu_popup_switch_out_circle_view_height) / INT_2;

        paint.setStrokeWidth(STROKE_WIDTH);

        rectHeight = AppUtil.dpToPixel(RECT_HEIGHT);
        rectWidth = AppUtil.dpToPixel(RECT_WIDTH);

        rectDis = AppUtil.dpToPixel(RECT_DISTANCE);
        // Without a BusController context the view keeps its default colors and orientation 0.
        if (getContext() instanceof BusController) {
            bus = ((BusController) getContext()).getBus();
        }
        rotateHelper = new RotateHelper(degree -> setRotation(degree));
    }

    /**
     * Re-applies the stored orientation without animation on a UI type change; isRunIfHalfFoldAnim
     * is not read.
     */
    void updateUiType(UiType newType, boolean isRunIfHalfFoldAnim) {
        this.uiType = newType;
        if (rotateHelper == null) {
            return;
        }
        rotateHelper.setRotation(AltProductUtil.adjustAltaRotation(orientation), false);
    }

    /**
     * on attached to window callback
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bus != null && !isBusRegistered) {
            // Applies the orientation event from RotationUtil before registering, so the view
            // starts in the current orientation.
            onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
            bus.register(this);
            isBusRegistered = true;
        }
        final UiServiceInterface service = ActivityUtil.getUiService(getContext());
        // Without a UI service the view still draws but receives no UI type changes.
        if (service == null) {
            return;
        }
        service.addUiTypeCallback(uiTypeChangedCallback);
    }

    /**
     * on detached from window callback
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bus != null && isBusRegistered) {
            bus.unregister(this);
            isBusRegistered = false;
        }

        final UiServiceInterface service = ActivityUtil.getUiService(getContext());
        if (service == null) {
            return;
        }
        service.removeUiTypeCallback(uiTypeChangedCallback);
    }

    /**
     * on draw callback
     *
     * @param canvas canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is set on every draw because the pause branch later switches the paint to the
        // inner-dot color.
        int color = isWhiteBackground ? DevkitUiUtil.getAntiColor() : Color.WHITE;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        if (!isWhiteBackground) {
            // The shadow is added only on the normal background; the pause branch clears it again
            // before the dot.
            paint.setShadowLayer(2.0f, 0.0f, 0.0f, 0x99000000);
        }
        // The ring is skipped in pause mode, where the filled disc drawn below spans the ring's
        // radius.
        if (mode != MODE_ON_PAUSE) {
            paint.setStrokeWidth(STROKE_WIDTH);
            canvas.drawCircle(circleCenter, circleCenter, outCircleRadiu - ROUND, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        if (mode == MODE_ON_RECORD) {
            // Example at width 40 px with 5 px bars, 12 px height and a 4 px gap: the left bar
            // spans x 13 to 18, the right bar 22 to 27, both y 14 to 26, leaving the gap centered
            // on 20. The width is used for both axes.
            float left = (float) getWidth() / 2 - rectWidth - rectDis / 2;
            float top = (float) getWidth() / 2 - rectHeight / 2;
            float right = (float) getWidth() / 2 - rectDis / 2;
            float bottom = (float) getWidth() / 2 + rectHeight / 2;
            canvas.drawRoundRect(left, top, right, bottom, ROUND, ROUND, paint);

            left = (float) getWidth() / 2 + rectDis / 2;
            top = (float) getWidth() / 2 - rectHeight / 2;
            right = (float) getWidth() / 2 + rectDis / 2 + rectWidth;
            bottom = (float) getWidth() / 2 + rectHeight / 2;
            canvas.drawRoundRect(left, top, right, bottom, ROUND, ROUND, paint);
        } else if (mode == MODE_ON_PAUSE) {
            paint.setColor(color);
            canvas.drawCircle((float) this.getWidth() / 2, (float) this.getWidth() / 2, outCircleRadiu, paint);
            // A radius of 0 clears the shadow layer, so the inner dot draws without it.
            paint.setShadowLayer(INNER_CIRCLE_SHADOW_COLOR, 0, 0, INNER_CIRCLE_SHADOW_COLOR);
            paint.setColor(INNER_CIRCLE_COLOR);
            canvas.drawCircle((float) this.getWidth() / 2, (float) this.getWidth() / 2, innerCircleRadiu, paint);
        } else {
            // MODE_NONE needs nothing beyond the ring.
            Log.pass();
        }
    }

    /**
     * on main view background change callback
     *
     * @param event event
     */
    @Subscribe(sticky = true)
    public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        // Only recorded here; onDraw picks the paint color from it.
        isWhiteBackground = event.isAntiBackground();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on each measure so the ring center follows size changes.
        circleCenter = (float) getMeasuredWidth() / 2;
    }

    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // -1 marks an unknown orientation, so the last stored value is kept.
        if (event.getOrientationChanged() == -1) {
            Log.warn(TAG, "onOrientationChanged, event is null or unknown");
            return;
        }
        orientation = event.getOrientationChanged();
        if (rotateHelper != null) {
            // Events produced by the register call snap straight to the angle; later ones animate.
            rotateHelper.setRotation(AltProductUtil.adjustAltaRotation(orientation), !event.isProducedByRegisterCall());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling animates alpha from 0.2 to 1.0 and disabling does the reverse, over 200 ms.
        UiUtil.startValueAnimator(enabled ? FLOAT_ALPHA_VALUE : 1.0f, enabled ? 1.0f : FLOAT_ALPHA_VALUE,
                DEF_DURATION, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        float alpha = (float) animation.getAnimatedValue();
                        CameraSwitchOutCircleView.this.setAlpha(alpha);
                    }
                });
    }

    /**
     * set mode.
     *
     * @param mode mode.
     */
    public void setMode(int mode) {
        // Takes effect on the next draw, which invalidate requests.
        this.mode = mode;
        invalidate();
    }
}
