/*
 * Draws a Lottie animation as a shadowed bitmap, tinted with the anti color from DevkitUiUtil when
 * the background calls for it. While attached, an inner subscriber listens on the context's bus,
 * and a background event updates antiBackground and redraws the view. onDraw rebuilds the shadowed
 * bitmap on every frame and picks the paint's color filter from the treasure-box state,
 * antiBackground and filterEnabled. A bus exists only when the context is a BusController;
 * otherwise no events arrive.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.ShadowUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;

import org.greenrobot.eventbus.Subscribe;

public class SlideLottieView extends LottieAnimationView {
    private boolean antiBackground;
    private final PorterDuffColorFilter antiColorFilter;
    private String animationName;
    private Bus bus;
    private EventSubscriber eventSubscriber;
    private boolean filterEnabled;
    private final Paint paint;
    /**
     * Pairs attach with detach so the subscriber is registered at most once at a time.
     */
    private boolean registered;
    private Bitmap shadowBitmap;

    public SlideLottieView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SlideLottieView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, 0);
        this.registered = false;
        this.antiBackground = false;
        this.eventSubscriber = new EventSubscriber();
        this.shadowBitmap = null;
        this.filterEnabled = true;
        this.paint = new Paint();
        // SRC_ATOP paints the color only over non-transparent pixels, so the shape is recolored
        // and its alpha is kept.
        this.antiColorFilter = new PorterDuffColorFilter(DevkitUiUtil.getAntiColor(), PorterDuff.Mode.SRC_ATOP);
        if (getContext() instanceof BusController) {
            this.bus = ((BusController) getContext()).getBus();
        }
    }

    public final class EventSubscriber {
        public EventSubscriber() {
        }

        @Subscribe(sticky = false)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        }

        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent antiColorBackgroundEvent) {
            // Sticky delivery means the latest background state is applied as soon as the
            // subscriber registers, not only on later changes.
            SlideLottieView.this.antiBackground = antiColorBackgroundEvent.isAntiBackground();
            SlideLottieView.this.invalidate();
        }
    }

    public final String getAnimationName() {
        return this.animationName;
    }

    public final void setFilterEnabled(boolean enabled) {
        if (this.filterEnabled != enabled) {
            this.filterEnabled = enabled;
            invalidate();
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.bus != null && !this.registered) {
            this.eventSubscriber.onOrientationChanged(RotationUtil.getStickerOrientationEvent(this.bus));
            this.bus.register(this.eventSubscriber);
            this.registered = true;
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bus bus2 = this.bus;
        if (bus2 != null && this.registered) {
            bus2.unregister(this.eventSubscriber);
            this.registered = false;
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            int width = getWidth() - getPaddingStart() - getPaddingEnd();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            // The bitmap is 4 pixels wider and taller than the padded content area, so 100 by 60
            // content gives 104 by 64.
            this.shadowBitmap = ShadowUtil.createShadowedBitmap(getDrawable(), width + 4, height + 4, 2, -1728053248);
            int ordinal = TreasureBoxUtil.getTreasureBoxState(getContext()).ordinal();
            // For any state except ordinal 1, both flags decide the filter; antiBackground true
            // with filterEnabled false clears it. For ordinal 1, filterEnabled is ignored, and if
            // antiBackground is false the paint keeps its previous filter.
            if (ordinal != 1) {
                this.paint.setColorFilter(!this.antiBackground || !this.filterEnabled ? null : this.antiColorFilter);
            } else if (this.antiBackground) {
                this.paint.setColorFilter(this.antiColorFilter);
            }
            Bitmap bitmap = this.shadowBitmap;
            if (bitmap != null) {
                // Matching the canvas density stops the canvas from rescaling the bitmap when it
                // is drawn.
                bitmap.setDensity(canvas.getDensity());
                canvas.drawBitmap(this.shadowBitmap, (float) getPaddingStart(), (float) getPaddingTop(), this.paint);
            }
        }
    }

    @Override
    public final void setAnimation(String assetName) {
        super.setAnimation(assetName);
        // Storing the name after the load makes getAnimationName report the last asset requested
        // through this method.
        this.animationName = assetName;
    }
}
