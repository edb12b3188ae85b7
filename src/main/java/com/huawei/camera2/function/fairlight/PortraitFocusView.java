/*
 * Overlay view that dims the preview area with a translucent black rectangle, leaves a circular
 * hole at the focus point and strokes the circle's outline. The circle centre is recomputed from
 * orientation, UI type and preview size whenever bus events or the UI type callback arrive, and
 * orientation moves are animated. Listener classes drive alpha and radius by writing into
 * linePaint, rectPaint and circleRadius and then invalidating. Bus registration follows window
 * attachment, and onUiType must run before a centre is computed so that baseRadius is known.
 */
package com.huawei.camera2.function.fairlight;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotationUtil;

import app.shortcut.AltProductUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * focus view in portrait mode
 */
public class PortraitFocusView extends View implements OnUiTypeChangedCallback {
    /**
     * Last valid orientation in degrees; events carrying -1 leave it unchanged.
     */
    private int orientation;

    private Paint linePaint = null;

    private int circleRadius;

    private Paint rectPaint = null;

    private boolean attached = false;

    /**
     * Guards focus and unfocus so each runs once per state change; setVisibility(VISIBLE) resets
     * it to false.
     */
    private boolean focused = false;

    /**
     * Centre coordinate along the preview's long axis. onDraw uses it as y normally, but as x for
     * TAH_FULL.
     */
    private int focusCenterY;

    private int previewHeight = 0;

    private int previewWidth = 0;

    private int previewMarginTop = 0;

    /**
     * Set only in onUiType from a dimension resource, and zero until the first UI type callback.
     */
    private int baseRadius;

    private UiType uiType;

    private Bus bus;

    /**
     * Slides focusCenterY after an orientation change. It is cancelled before every direct
     * recompute so that a late frame cannot overwrite the new centre.
     */
    private ValueAnimator moveAnimator;

    /**
     * constructor
     *
     * @param context
     *            UiContext
     * @param attrs
     *            AttributeSet
     */
    public PortraitFocusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Looks for a Bus on the context itself, then one level down in a ContextWrapper's base
        // context.
        if (bus == null) {
            Context context1 = this.getContext();
            if (context1 instanceof BusController) {
                bus = ((BusController) context1).getBus();
            } else if (context1 instanceof ContextWrapper) {
                context1 = ((ContextWrapper) context1).getBaseContext();
                if (context1 instanceof BusController) {
                    bus = ((BusController) context1).getBus();
                }
            } else {
                Log.debug("PortraitFocusView", "Ignore this case.");
            }
        }

        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setColor(UiUtil.COMMON_ACTIVABLE_LINE_COLOR_NORMAL);
        this.linePaint.setStrokeWidth(UiUtil.COMMON_ACTIVABLE_LINE_WIDTH);
        // Alpha 0 keeps the outline invisible until an animator raises it; the dimming paint below
        // also starts fully transparent.
        this.linePaint.setAlpha(0);
        this.linePaint.setStyle(Paint.Style.STROKE);

        this.rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rectPaint.setARGB(0, 0, 0, 0);
    }

    /**
     * Folded Alt devices return half of getHalfMainViewHeight. For TAH_FULL the result lies along
     * the screen width: with width 1080, dist 40 and baseRadius 200, orientations 0 and 180 give
     * 540, 90 gives 240 and 270 gives 840. Square previews centre on the preview. Other cases use
     * the top, bottom or centre of the placeholder rect.
     */
    private int computeCenterY(int orientationValue, UiType uiType) {
        int centerY;
        if (AltProductUtil.isAltaFolded()) {
            return AltProductUtil.getHalfMainViewHeight(getContext()) / 2;
        }
        int dist = AppUtil.getDimensionPixelSize(ProductTypeUtil.isTetonProduct() ? 2131167051 : 2131167050);
        if (uiType == UiType.TAH_FULL) {
            if (orientationValue % 180 == 0) {
                return AppUtil.getScreenWidth() / 2;
            } else if (orientationValue != 270) {
                return dist + baseRadius;
            } else {
                return AppUtil.getScreenWidth() - dist - baseRadius;
            }
        } else if (MathUtil.floatEqual((float) previewHeight / previewWidth, 1)) {
            float previewTop = getPreviewAreaTop();
            return (int) (previewTop + previewHeight * 0.5f);
        }

        BaseUiModel model = BaseUiModel.from(getContext());
        // An upright orientation outside LAND_PAD, or BAL_FOLD at any orientation, puts the centre
        // one dimension plus baseRadius below the placeholder top. 180 mirrors this above the
        // bottom.
        if (orientationValue == 0 && uiType != UiType.LAND_PAD || this.uiType == UiType.BAL_FOLD) {
            centerY = model.getDynamicPreviewPlaceHolderRect().get().top
                    + AppUtil.getDimensionPixelSize(2131165877) + baseRadius;
        } else if (orientationValue == 180 && uiType != UiType.LAND_PAD) {
            centerY = model.getDynamicPreviewPlaceHolderRect().get().bottom
                    - AppUtil.getDimensionPixelSize(2131165877) - baseRadius;
        } else {
            centerY = model.getDynamicPreviewPlaceHolderRect().get().centerY();
        }
        return centerY;
    }

    /**
     * Starts from the margin of the last preview layout event. It prefers the live margin of the
     * PreviewArea container when the UI service is a UiServiceImpl that exposes one.
     */
    private int getPreviewAreaTop() {
        int previewAreaTop = previewMarginTop;
        UiServiceInterface uiService = ActivityUtil.getUiService(getContext());
        Container container;
        if (uiService instanceof UiServiceImpl) {
            container = ((UiServiceImpl) uiService).getUiLayoutManager().getContainer(Location.PREVIEW_AREA);
        } else {
            container = null;
        }
        if (container instanceof PreviewArea) {
            previewAreaTop = ((PreviewArea) container).getPreviewMarginTop();
        }
        return previewAreaTop;
    }

    /**
     * Returns x from getCenterX and y as focusCenterY, unswapped even for TAH_FULL, where onDraw
     * swaps the two.
     */
    public final Point getFocusPoint() {
        Point point = new Point();
        point.x = getCenterX(uiType);
        point.y = this.focusCenterY;
        return point;
    }

    /**
     * For TAH_FULL the centre lies mid-preview, measured from the stored margin: margin 100 and
     * height 1000 give 600. Other UI types use half the view width.
     */
    private int getCenterX(UiType uiType) {
        int centerX;
        if (uiType == UiType.TAH_FULL) {
            int previewAreaTop = previewMarginTop;
            centerX = previewAreaTop + previewHeight / 2;
        } else {
            centerX = getWidth() / 2;
        }
        return centerX;
    }

    public final Paint getLinePaint() {
        return linePaint;
    }

    public final int getBaseRadius() {
        return baseRadius;
    }

    public final Paint getRectPaint() {
        return rectPaint;
    }

    /**
     * Fades the outline from 255 to 0 while the radius springs from baseRadius minus 4 back to
     * baseRadius, both over 50 ms. Calling it while unfocused does nothing.
     */
    public final void unfocus() {
        if (!this.focused) {
            return;
        }
        this.focused = false;
        this.clearAnimation();
        ObjectAnimator opacityAnimator = ObjectAnimator.ofInt(this, "focusedLineOpacity", 255, 0);
        linePaint.setColor(UiUtil.COMMON_ACTIVABLE_LINE_COLOR_NORMAL);
        opacityAnimator.addUpdateListener(new InvalidateListener(this));

        int circleRadiusValue = baseRadius;
        androidx.fragment.app.IntLog.debugInt("disFocusedLineAnimator : circleRadiusValue = ", circleRadiusValue,
                "PortraitFocusViewAnimatorUtil");
        ValueAnimator circleRadiusAnimator = ObjectAnimator.ofInt(this, "circleRadius", circleRadiusValue - 4, circleRadiusValue);
        circleRadiusAnimator.addUpdateListener(new DisFocusedRadiusListener(this));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(opacityAnimator, circleRadiusAnimator);
        animatorSet.setDuration(50);
        animatorSet.start();
    }

    /**
     * Hands an outline animation from alpha 0 to 255 to PortraitFocusViewAnimatorUtil. Repeated
     * calls while focused are ignored.
     */
    public final void focus() {
        if (!this.focused) {
            this.focused = true;
            this.clearAnimation();
            PortraitFocusViewAnimatorUtil.focusedLineAnimator(this, 0, 255);
        }
    }

    public final void setCircleRadius(int radius) {
        this.circleRadius = radius;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The attached flag prevents double registration. The current orientation is applied
        // first, so the centre is set without waiting for the next event.
        if (!this.attached) {
            this.onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
            // The preview size subscription is sticky, so under EventBus rules the latest size
            // posted before this call is delivered on registration.
            bus.register(this);
            this.attached = true;
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing attached lets a later reattach register again.
        bus.unregister(this);
        this.attached = false;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // The same circle is used twice: as a DIFFERENCE clip so the rectangle skips its interior,
        // and after restore as the stroked outline. TAH_FULL swaps the coordinates.
        Path path = new Path();
        if (this.uiType == UiType.TAH_FULL) {
            path.addCircle(focusCenterY, getCenterX(uiType), circleRadius, Path.Direction.CCW);
        } else {
            path.addCircle(getCenterX(uiType), focusCenterY, circleRadius, Path.Direction.CCW);
        }
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        int previewAreaTop = getPreviewAreaTop();
        canvas.drawRect(0, previewAreaTop, getWidth(), previewAreaTop + previewHeight, rectPaint);
        canvas.restore();

        canvas.drawPath(path, linePaint);
    }

    @Subscribe(sticky = false)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // -1 marks an unknown orientation and leaves the state as it is.
        if (event.getOrientationChanged() == -1) {
            Log.warn("PortraitFocusView", "onOrientationChanged, event is unknown");
            return;
        }
        this.orientation = event.getOrientationChanged();
        // Fold UI types keep their centre; the orientation is only stored for later recomputes.
        if (this.uiType != null && (this.uiType == UiType.BAL_FOLD || this.uiType == UiType.ALT_FOLD)) {
            return;
        }
        final int centerY = this.computeCenterY(this.orientation, this.uiType);
        androidx.fragment.app.IntLog.debugInt("onOrientationChanged: ", centerY, "PortraitFocusView");

        // Only a changed centre cancels the running move. Register-call events jump straight to
        // the new centre; others animate over 300 ms, for example from 400 to 900, with each frame
        // writing into focusCenterY.
        if (this.focusCenterY != centerY) {
            if (this.moveAnimator != null) {
                this.moveAnimator.cancel();
            }
            if (event.isProducedByRegisterCall()) {
                this.focusCenterY = centerY;
            } else {
                this.moveAnimator = ValueAnimator.ofInt(this.focusCenterY, centerY);
                this.moveAnimator.setDuration(300);
                this.moveAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772019));
                this.moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(@NonNull ValueAnimator portraitFocusViewAnimator) {
                        int updatedCenterY = (Integer) portraitFocusViewAnimator.getAnimatedValue();
                        PortraitFocusView.this.focusCenterY = updatedCenterY;
                        PortraitFocusView.this.invalidate();
                    }
                });
                this.moveAnimator.start();
            }
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        this.previewHeight = event.getSize().getHeight();
        this.previewWidth = event.getSize().getWidth();
        this.previewMarginTop = event.getPreviewMarginTop();
        event.getSize();

        // Cancelling first stops earlier move frames from overwriting the recomputed centre.
        // postInvalidate may be called off the UI thread.
        if (this.moveAnimator != null) {
            this.moveAnimator.cancel();
        }
        this.focusCenterY = this.computeCenterY(this.orientation, this.uiType);
        Log.debug("PortraitFocusView", "onPreviewLayoutSizeChanged: " + this.focusCenterY);
        this.postInvalidate();
    }

    @Override
    public final void onUiType(UiType uiType, boolean animating) {
        this.uiType = uiType;
        boolean uiTypeLand = uiType == UiType.LAND_PAD;
        // baseRadius must be set before computeCenterY, which adds it to the edge offsets.
        // LAND_PAD uses its own dimension.
        baseRadius = AppUtil.getDimensionPixelSize(uiTypeLand ? 2131167053 : 2131167052);

        if (this.moveAnimator != null) {
            this.moveAnimator.cancel();
        }
        this.focusCenterY = this.computeCenterY(this.orientation, this.uiType);
        Log.debug("PortraitFocusView", "onUiType: " + this.focusCenterY);
        this.postInvalidate();
    }

    @Override
    public final void setVisibility(int visibility) {
        // Showing resets focused so the next focus() animates again. It starts at half alpha (0x7f
        // of 255) with the radius shrinking from 1.16 times baseRadius, for example from 290 to
        // 250.
        if (visibility == View.VISIBLE) {
            this.focused = false;
            final int startRadius = this.baseRadius;
            final int mAnimStartSize = (int) (this.baseRadius * 1.16f);
            PortraitFocusViewAnimatorUtil.showAnimator(this, 0x7f, 0x7f, mAnimStartSize, startRadius);
        } else {
            // Hiding fades the circle and rectangle from 0x7f to 0 while the radius grows to 1.16
            // times baseRadius, all over 300 ms.
            final int circleRadiusValue = this.baseRadius;
            this.clearAnimation();
            ObjectAnimator circleOpacityAnimator = (ObjectAnimator) PortraitFocusViewAnimatorUtil.circleOpacityAnimator(this, 0x7f, 0);
            ObjectAnimator opacityAnimator = ObjectAnimator.ofInt(this, "rectOpacity", 0x7f, 0);
            opacityAnimator.addUpdateListener(new RectOpacityListener(this));

            ObjectAnimator circleRadiusAnimator = ObjectAnimator.ofInt(this, "circleRadius", circleRadiusValue, (int) (1.16f * circleRadiusValue));
            circleRadiusAnimator.addUpdateListener(new CircleRadiusListener(this));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(circleOpacityAnimator, opacityAnimator, circleRadiusAnimator);
            animatorSet.setDuration(300);
            animatorSet.start();
        }

        super.setVisibility(visibility);
    }
}
