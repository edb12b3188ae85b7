/*
 * A text view that draws a soft shadow, can turn with the device orientation through a
 * RotateHelper, and dims while pressed. An AntiColorHelper adjusts its drawable state when the
 * background changes. Rotation is chosen at construction, from styled attributes or a boolean
 * flag. While the view is attached, one BusReceiver listens on the activity's Bus; attaching first
 * hands it the current orientation event, and detaching unregisters it, with isBusRegistered
 * keeping the two calls paired.
 */
package com.huawei.camera2.ui.element;

import styles.AfFrameState;

import app.ixdezo.CallbackAdapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.uiservice.util.AntiColorHelper;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;

import app.camera.control.ViewCallbacks;

import org.greenrobot.eventbus.Subscribe;

public class FunctionalTextView extends TextView {
    private static final float PRESS_ALPHA = 0.5F;

    /**
     * A single receiver instance, so that unregister removes the same object that register added.
     */
    private BusReceiver busReceiver = new BusReceiver();
    private boolean isBusRegistered;
    private AntiColorHelper antiColorHelper;
    private AntiColorHelper.DrawableStateController drawableStateController;
    /**
     * When true, only orientations that are multiples of 180 are applied; every other orientation
     * resets the rotation to 0.
     */
    private boolean isRotateOnlyIn180;
    private RotateHelper rotateHelper;
    /**
     * Starts true; while false, setPressed ignores every call.
     */
    private boolean isSupportPressed = true;

    public FunctionalTextView(final Context context) {
        this(context, null);
    }

    public FunctionalTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionalTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A translucent black shadow of radius 2 with no offset, centred under the text.
        setShadowLayer(2, 0, 0, 0x99000000);
        this.antiColorHelper = new AntiColorHelper(this);
        boolean needRotate;
        // Without attributes, as when the view is built in code, rotation stays off.
        if (attrs == null) {
            needRotate = false;
            this.isRotateOnlyIn180 = false;
        } else {
            // Two booleans are read, each defaulting to false. The array is recycled straight
            // after because TypedArray instances are pooled.
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, AfFrameState.fairLightLevels);
            needRotate = typeArray.getBoolean(1, false);
            this.isRotateOnlyIn180 = typeArray.getBoolean(0x4, false);
            typeArray.recycle();
        }
        if (needRotate) {
            this.rotateHelper = new RotateHelper(new ViewCallbacks(this, 1));
        } else {
            this.rotateHelper = null;
        }
    }

    /**
     * Passes null attributes, so rotation starts off, then turns it on if isRotate is set. In this
     * mode rotation is never limited to 180 degrees.
     */
    public FunctionalTextView(Context context, boolean isRotate) {
        this(context, null, 0);
        setShadowLayer(2, 0, 0, 0x99000000);
        if (isRotate) {
            this.isRotateOnlyIn180 = false;
            this.rotateHelper = new RotateHelper(new CallbackAdapter(this, 2));
        } else {
            this.rotateHelper = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.isBusRegistered) {
            return;
        }
        // If no bus is found, the flag stays false and registration is tried again on the next
        // attach.
        if (this.antiColorHelper != null) {
            Bus bus = ActivityUtil.getBus(getContext());
            if (bus != null) {
                this.isBusRegistered = true;
                // The orientation handler is not sticky, so register alone would not deliver the
                // current angle; calling it directly sets the initial rotation right away.
                this.busReceiver.onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
                bus.register(this.busReceiver);
            }
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The superclass constructor can call this method before the helper field is assigned; in
        // that case the plain state is returned.
        if (this.antiColorHelper != null) {
            // Created once and reused. Its onCreateDrawableState calls the superclass directly,
            // which avoids recursing back into this override.
            if (this.drawableStateController == null) {
                this.drawableStateController = new AntiColorHelper.DrawableStateController() {
                    @Override
                    public int[] onCreateDrawableState(int extraSpace) {
                        return FunctionalTextView.super.onCreateDrawableState(extraSpace);
                    }

                    @Override
                    public int[] mergeDrawableStates(int[] baseState, int[] additionalState) {
                        return View.mergeDrawableStates(baseState, additionalState);
                    }
                };
            }
            return this.antiColorHelper.createDrawableState(extraSpace, this.drawableStateController);
        }
        return super.onCreateDrawableState(extraSpace);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only what was registered is unregistered. If the bus lookup now returns null, the flag
        // stays true.
        if (!this.isBusRegistered) {
            return;
        }
        if (this.antiColorHelper != null) {
            Bus bus = ActivityUtil.getBus(getContext());
            if (bus != null) {
                bus.unregister(this.busReceiver);
                this.isBusRegistered = false;
            }
        }
    }

    public class BusReceiver {
        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
            if (FunctionalTextView.this.antiColorHelper != null) {
                FunctionalTextView.this.antiColorHelper.onAntiColorBackground(event);
            }
        }

        @Subscribe(sticky = false)
        public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            if (FunctionalTextView.this.rotateHelper != null) {
                int orientation = event.getOrientationChanged();
                boolean needAnimation;
                // When limited to 180-degree rotation, landscape orientations keep the view unrotated.
                if (!FunctionalTextView.this.isRotateOnlyIn180 || (orientation % 180) == 0) {
                    // Animation runs only in full-rotation mode for live events; events produced
                    // by a register call jump straight to the angle. For example, with the
                    // 180-only mode, 180 gives setRotation(180, false) and 90 falls through to
                    // setRotation(0, false).
                    if (!FunctionalTextView.this.isRotateOnlyIn180 && !event.isProducedByRegisterCall()) {
                        needAnimation = true;
                    } else {
                        needAnimation = false;
                    }
                    FunctionalTextView.this.rotateHelper.setRotation(orientation, needAnimation);
                    return;
                }
                FunctionalTextView.this.rotateHelper.setRotation(0, false);
            }
        }
    }

    /**
     * The argument is stored as given: false turns pressed handling off.
     */
    public void setFunctionTextViewNotPressed(boolean isPressed) {
        this.isSupportPressed = isPressed;
    }

    @Override
    public void setPressed(boolean pressed) {
        if (!this.isSupportPressed) {
            return;
        }
        // Entering the pressed state moves the view to a hardware layer, built at once if
        // attached, so the alpha change draws from a cached layer. Any other transition drops the
        // layer.
        if (!isPressed() && pressed) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            if (isAttachedToWindow()) {
                buildLayer();
            }
        } else {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // A disabled view still updates its layer type but keeps its pressed state and alpha.
        if (!isEnabled()) {
            return;
        }
        super.setPressed(pressed);
        // Reads the state back after super, so a pressed view ends at alpha 0.5 and a released one
        // at 1.
        setAlpha(isPressed() ? PRESS_ALPHA : 1F);
    }
}
