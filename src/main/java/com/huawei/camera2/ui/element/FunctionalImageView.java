/*
 * An ImageView that reads styleable flags once at construction, then keeps its look in step with
 * camera bus events. On attach it applies the current orientation and registers a receiver. The
 * receiver passes sticky anti-color background events to an AntiColorHelper and orientation events
 * to a RotateHelper, and detaching unregisters it. Drawable state goes through the anti-color
 * helper when one exists, and the result is handed to an optional ShadowHelper that also takes
 * over drawing, measuring and image changes. Enabling fixes alpha at 1.0 or 0.4, and pressing dims
 * to the press alpha. A lifecycle callback reapplies the stored rotation on resume and removes
 * itself on destroy.
 */
package com.huawei.camera2.ui.element;

import styleable.StyleableAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.shortcut.AltProductUtil;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.commonui.CallbackAdapter;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.uiservice.AntiColorUpdater;
import com.huawei.camera2.uiservice.util.AntiColorHelper;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;

import org.greenrobot.eventbus.Subscribe;

import com.huawei.camera2.uiservice.util.ShadowHelper;

/**
 * Functional ImageView that support antiColor, autorotate and press alpha.
 */
public class FunctionalImageView extends ImageView implements VisibleConflictable, AntiColorUpdater {
    /**
     * Alpha forced by setEnabled(false); setAlpha ignores calls while disabled, so this value
     * stays until the view is enabled again.
     */
    private static final float DEFAULT_DISABLED_ALPHA = 0.4F;
    private static final float DEFAULT_PRESS_ALPHA = 0.5F;
    private static final String TAG = FunctionalImageView.class.getSimpleName();
    private AntiColorHelper antiColorHelper;
    private AntiColorHelper.DrawableStateController drawableStateController;
    private boolean isAutoRotateEnable;
    private boolean isBusRegistered;
    private ActivityLifeCycleService lifeCycleService;
    /**
     * When false, orientation events are dropped before orientation is stored, so the view keeps
     * its current rotation.
     */
    private boolean needRotation;
    // auto rotate
    private int orientation;
    /**
     * Alpha used while pressed; if it equals 1.0, setPressed never touches alpha at all.
     */
    private float pressAlpha;
    private RotateHelper rotateHelper;
    // shadow
    private int shadowColor;
    private ShadowHelper shadowHelper;
    /**
     * A positive value makes init create the ShadowHelper; onMeasure also adds it on each side of
     * wrap-sized views.
     */
    private int shadowRadius;
    private VisibleConflictable visibleConflictableImpl = new VisibleConflictableImpl(this);
    /**
     * When true, orientations that are not a multiple of 180 collapse to a fixed rotation and
     * animation is never used.
     */
    private boolean isRotateOnlyIn180;
    // extra rotation applied on alt fold
    private int altFoldExtraOrientation = 0;
    /**
     * The same instance is registered on attach and unregistered on detach, so unregister matches
     * the earlier register.
     */
    private BusReceiver busReceiver = new BusReceiver();

    /**
     * Bus receiver.
     */
    public class BusReceiver {
        /**
         * Main view anti color background update call.
         *
         * @param event anti color background data
         */
        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
            // The helper is null when anti-color is disabled; as a sticky subscriber, this
            // receives the latest background as soon as it is registered.
            if (antiColorHelper != null) {
                antiColorHelper.onAntiColorBackground(event);
            }
        }

        /**
         * Handler for device orientation change from bus.
         *
         * @param changed orientation data
         */
        @Subscribe(sticky = false)
        public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged changed) {
            // -1 marks an unknown orientation; returning early keeps the previous rotation instead
            // of rotating to -1.
            if (changed.getOrientationChanged() == -1) {
                Log.warn(TAG, "onOrientationChanged, event is null or unknown");
                return;
            }
            if (!needRotation) {
                Log.warn(TAG, "Rotation is not currently required");
                return;
            }
            if (rotateHelper != null) {
                orientation = changed.getOrientationChanged();
                // Animation is skipped for events flagged as produced by a register call, and
                // always in 180-only mode, so those cases snap straight to the rotation.
                boolean needAnimation = !isRotateOnlyIn180 && !changed.isProducedByRegisterCall();
                rotateWithFormattedOri(needAnimation);
            }
        }
    }

    /**
     * Constructor.
     *
     * @param context Context
     */
    public FunctionalImageView(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public FunctionalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr defStyle id
     */
    public FunctionalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, true);
    }

    /**
     * Constructor.
     *
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr style id
     * @param isSupportShadow shadow flag to support shadow
     */
    public FunctionalImageView(Context context, AttributeSet attrs, int defStyleAttr, boolean isSupportShadow) {
        super(context, attrs, defStyleAttr);
        // init runs after the super constructor because it reads getContext() and calls view
        // setters.
        init(attrs, isSupportShadow);
    }

    /**
     * Some init to attributes.
     *
     * @param attrs          AttributeSet
     * @param isSupportShadow shadow flag to support shadow
     */
    private void init(AttributeSet attrs, boolean isSupportShadow) {
        // Styleable indices used below: 0 anti-color, 1 auto-rotate, 2 need-rotation, 3 press
        // alpha, 4 180-only, 5 shadow color, 6 shadow radius; the defaults match this null-attrs
        // branch.
        boolean antiColorEnabled = true;
        if (attrs == null) {
            pressAlpha = DEFAULT_PRESS_ALPHA;
            shadowColor = 0x99000000;
            // Without shadow support the radius is 0, so no ShadowHelper is created and all shadow
            // hooks become no-ops.
            shadowRadius = isSupportShadow ? 2 : 0;
            needRotation = true;
            isAutoRotateEnable = true;
            isRotateOnlyIn180 = false;
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.ATTRS);
            pressAlpha = a.getFloat(3, DEFAULT_PRESS_ALPHA);
            shadowColor = isSupportShadow
                    ? a.getColor(5, 0x99000000)
                    : 0x99000000;
            shadowRadius = isSupportShadow
                    ? a.getInteger(6, 2)
                    : 0;
            needRotation = a.getBoolean(2, true);
            isAutoRotateEnable = a.getBoolean(1, true);
            isRotateOnlyIn180 = a.getBoolean(4, false);
            antiColorEnabled = a.getBoolean(0, true);
            // The TypedArray must be recycled after all reads are done.
            a.recycle();
        }

        if (shadowRadius > 0) {
            shadowHelper = new ShadowHelper(this);
        }
        // Disabling auto-rotate leaves rotateHelper null, which turns orientation events and the
        // resume callback into no-ops.
        setAutoRotateEnable(isAutoRotateEnable);
        setAntiColorEnabled(antiColorEnabled);
        Context context = getContext();
        // The resume callback is hooked up only when the context is a BusController whose
        // environment has the platform and lifecycle services.
        if (context instanceof BusController) {
            PlatformService service = ((BusController) context).getCameraEnvironment().get(PlatformService.class);
            if (service != null) {
                lifeCycleService = service.getService(ActivityLifeCycleService.class);
                if (lifeCycleService != null) {
                    lifeCycleService.addCallback(lifeCycleCallback);
                }
            }
        }
    }

    /**
     * Get current orientation.
     *
     * @return current orientation
     */
    public int getOrientation() {
        return orientation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // if already registered, do not re-register.
        if (isBusRegistered) {
            return;
        }
        Bus bus = ActivityUtil.getBus(getContext());
        if (bus != null) {
            isBusRegistered = true;
            // The orientation subscription is not sticky, so registering alone would not deliver
            // it; the current event is applied by hand first to start at the right rotation.
            busReceiver.onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
            bus.register(busReceiver);
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        if (antiColorHelper != null) {
            // Built lazily once and reused; it lets AntiColorHelper reach ImageView's own
            // onCreateDrawableState without recursing into this override.
            if (drawableStateController == null) {
                drawableStateController = new AntiColorHelper.DrawableStateController() {
                    @Override
                    public int[] mergeDrawableStates(int[] baseState, int[] additionalState) {
                        return View.mergeDrawableStates(baseState, additionalState);
                    }

                    @Override
                    public int[] onCreateDrawableState(int extraSpace) {
                        return FunctionalImageView.super.onCreateDrawableState(extraSpace);
                    }
                };
            }
            drawableState = antiColorHelper.createDrawableState(extraSpace, drawableStateController);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        // ShadowHelper gets whichever array is returned, anti-color or plain.
        if (shadowHelper != null) {
            shadowHelper.onDrawableStateChanged(drawableState);
        }
        return drawableState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isBusRegistered) {
            return;
        }
        Bus bus = ActivityUtil.getBus(getContext());
        if (bus != null) {
            bus.unregister(busReceiver);
            isBusRegistered = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a shadow, ImageView's own drawing is skipped and ShadowHelper draws the drawable;
        // jumpToCurrentState first ends any running state transition.
        if (shadowHelper != null) {
            Drawable imageDrawable = this.getDrawable();
            if (imageDrawable != null) {
                imageDrawable.jumpToCurrentState();
            }
            shadowHelper.onDraw(canvas, imageDrawable, shadowColor, shadowRadius);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Grows only when neither dimension is EXACTLY; for example, a 48x48 wrap-sized view with
        // radius 2 measures 52x52.
        if (shadowHelper != null && shadowRadius > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // extend measured dimensions to accommodate the shadow
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight() + shadowRadius * 2);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shadowHelper != null) {
            shadowHelper.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // This also blocks the setAlpha call from setPressed, so a disabled view stays at
        // DEFAULT_DISABLED_ALPHA.
        if (!isEnabled()) {
            return;
        }
        super.setAlpha(alpha);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Calls super.setAlpha to get past the disabled guard in this class's setAlpha; enabling
        // resets to 1.0 even if the view was dimmed by a press.
        super.setAlpha(enabled ? 1.0F : DEFAULT_DISABLED_ALPHA);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        if (shadowHelper != null) {
            shadowHelper.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (shadowHelper != null) {
            shadowHelper.setImageResource(resId);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // The pressed state is still updated when disabled, so drawable states follow it; only the
        // alpha change is skipped.
        super.setPressed(pressed);
        if (!isEnabled()) {
            return;
        }
        // With the default 0.5, pressing sets alpha to 0.5 and releasing sets it back to 1.0.
        if (!MathUtil.floatEqual(pressAlpha, 1.0F)) {
            setAlpha(pressed ? pressAlpha : 1.0F);
        }
    }

    @Override
    public boolean setVisible(boolean isVisible, int requestor) {
        return visibleConflictableImpl.setVisible(isVisible, requestor);
    }

    @Override
    public void update(boolean isEnabled, GlobalChangeEvent.AntiColorBackgroundEvent event) {
        // Enabling always replaces the helper with a new one, and applies the event when one is
        // given; disabling refreshes drawable state and redraws so anti-color states are dropped.
        if (isEnabled && event != null) {
            antiColorHelper = new AntiColorHelper(this);
            antiColorHelper.onAntiColorBackground(event);
        } else if (isEnabled) {
            antiColorHelper = new AntiColorHelper(this);
        } else {
            antiColorHelper = null;
            refreshDrawableState();
            postInvalidate();
        }
    }

    /**
     * Enable or disable auto rotate.
     *
     * @param enable {@code true} for enable
     */
    public void setAutoRotateEnable(boolean enable) {
        // Each call builds a new RotateHelper, and disabling discards it.
        rotateHelper = enable ? new RotateHelper(new CallbackAdapter(this, 6)) : null;
    }

    /**
     * Set antiColor enabled or disabled.
     *
     * @param enabled  {@code true} for enable
     */
    public void setAntiColorEnabled(boolean enabled) {
        if (enabled) {
            antiColorHelper = new AntiColorHelper(this);
        } else {
            Log.error(TAG, "antiColorHelper is null.");
            antiColorHelper = null;
        }
    }

    /**
     * set alt fold rotation behavior.
     *
     * @param altFoldExtraOrientation extra orientation added on alt fold
     */
    public void setAltFoldExtraOrientation(int altFoldExtraOrientation) {
        // Ignored when not folded, so the offset keeps its previous value, 0 at first.
        if (!AltProductUtil.isAltaFolded()) {
            return;
        }
        this.altFoldExtraOrientation = altFoldExtraOrientation;
    }

    private final ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            // Reapplies the stored orientation without animation.
            if (rotateHelper != null) {
                rotateWithFormattedOri(false);
            }
        }

        @Override
        public void onDestroy() {
            // Removes itself so the service no longer holds this view after the activity is
            // destroyed.
            if (lifeCycleService != null) {
                lifeCycleService.removeCallback(lifeCycleCallback);
            }
        }
    };

    private void rotateWithFormattedOri(boolean animated) {
        // Callers check rotateHelper for null first. Example: in 180-only mode, 90 or 270 becomes
        // 180 when folded and 0 otherwise. When folded without 180-only mode, 90 plus an offset of
        // 90 gives 180. Only the unfolded full-rotation path honors animated.
        if (isRotateOnlyIn180 && orientation % 180 != 0) {
            if (AltProductUtil.isAltaFolded()) {
                rotateHelper.setRotation(180, false);
            } else {
                rotateHelper.setRotation(0, false);
            }
        } else if (AltProductUtil.isAltaFolded()) {
            rotateHelper.setRotation(orientation + altFoldExtraOrientation, false);
        } else {
            rotateHelper.setRotation(orientation, animated);
        }
    }
}
