/*
 * Shows an icon whose rotation tracks the device orientation and whose image can be swapped
 * through updateRes, which restarts a sequenced pair of value animators. Every rotation path (bus
 * orientation events, UI type callbacks, the half-fold enter notify registered in the constructor,
 * and each onDraw) ends in rotateHelper.setRotation with the orientation passed through
 * AltProductUtil.adjustAltaRotation, and only bus events may animate. Bus and UI-service
 * subscriptions are added in onAttachedToWindow and removed in onDetachedFromWindow, with
 * isHasRegister keeping the bus registration to one at a time. setEnabled fades the view's alpha
 * and mirrors the enabled state onto the parent.
 */
package com.huawei.camera2.ui.element;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;

import app.shortcut.AltProductUtil;

import org.greenrobot.eventbus.Subscribe;

import java.util.Optional;

/**
 * Icon view that fades between drawable resources and follows the device orientation.
 *
 */
public class CameraIconSwitchView extends FunctionalImageView {

    private static final String TAG = CameraIconSwitchView.class.getSimpleName();

    /**
     * Full alpha on the 0 to 255 integer scale used by the fade animators.
     */
    private static final int ALPHA_MAX = 255;

    /**
     * Alpha the view settles at when disabled; an enabled view animates to 1.0.
     */
    private static final float FLOAT_ALPHA_VALUE = 0.2f;

    /**
     * Milliseconds for each fade animator and for the enable/disable alpha animation, so a full
     * switch sequence takes 200 ms.
     */
    private static final int ANIMATION_DURATION = 100;

    private ValueAnimator fadeOutAnimator;
    private ValueAnimator fadeInAnimator;
    private AnimatorSet switchAnimations;

    /**
     * Bus subscriber kept as a separate inner object, so registration and unregistration must both
     * pass this same instance.
     */
    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();
    private Bus bus;
    /**
     * True while orientationChangeListener is registered on bus; it prevents a second registration
     * across repeated attach and detach.
     */
    private boolean isHasRegister;
    private UiType uiType;
    /**
     * Held in a field so removeUiTypeCallback in onDetachedFromWindow receives the same lambda
     * instance that onAttachedToWindow added.
     */
    private OnUiTypeChangedCallback uiTypeChangedCallback =
            (newType, isRunIfHalfFoldAnim) -> updateUiType(newType, isRunIfHalfFoldAnim);

    RotateHelper rotateHelper;

    private Paint paint = new Paint();

    /**
     * constructor
     *
     * @param context context
     */
    public CameraIconSwitchView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * constructor
     *
     * @param context context
     * @param attrs attrs
     */
    public CameraIconSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * constructor
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public CameraIconSwitchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);
        paint.setDither(true);

        fadeOutAnimator = ValueAnimator.ofInt(ALPHA_MAX, 0);
        fadeOutAnimator.setDuration(ANIMATION_DURATION);
        fadeOutAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.uiutil_cycle_interpolator));

        fadeInAnimator = ValueAnimator.ofInt(0, ALPHA_MAX);
        fadeInAnimator.setDuration(ANIMATION_DURATION);
        fadeInAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.uiutil_cycle_interpolator));

        switchAnimations = new AnimatorSet();
        // Plays fade-in only after fade-out ends, giving 255 to 0 and then 0 to 255 over 100 ms
        // each.
        switchAnimations.play(fadeInAnimator).after(fadeOutAnimator);

        // Without a BusController context, bus stays null and the view never registers for
        // orientation or background events.
        if (getContext() instanceof BusController) {
            bus = ((BusController) getContext()).getBus();
        }
        // RotateHelper applies each computed degree to this view through setRotation.
        rotateHelper = new RotateHelper(degree -> setRotation(degree));
        UiServiceInterface uiService = ActivityUtil.getUiService(getContext());
        // The half-fold hook is only reached through UiServiceImpl; any other implementation gets
        // no enter-animation callback.
        if (uiService instanceof UiServiceImpl) {
            IfHalfFoldAnimNotify fold = new IfHalfFoldAnimNotify() {
                @Override
                public Optional<Runnable> enterAnimStart(UiType oldUiType, UiType newUiType) {
                    // The returned runnable re-applies the current orientation without animation
                    // at the start of the half-fold enter animation.
                    return Optional.of(() -> {
                        if (rotateHelper != null) {
                            rotateHelper.setRotation(AltProductUtil.adjustAltaRotation(getOrientation()), false);
                        }
                    });
                }
            };
            ((UiServiceImpl) uiService).getResourceReleaser().registerNotify(fold);
        }
    }

    /**
     * Re-applies the current orientation without animation, as at the start of a half-fold enter
     * animation; the entry of SwitchRunnable.
     *
     * @param view the icon view
     */
    public static void runEnterAnimRotation(CameraIconSwitchView view) {
        // Same null check and unanimated rotation as the constructor's half-fold runnable.
        if (view.rotateHelper != null) {
            view.rotateHelper.setRotation(AltProductUtil.adjustAltaRotation(view.getOrientation()), false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Delivers the orientation event obtained from RotationUtil before registering, so the
        // icon starts in the current orientation.
        if (bus != null && !isHasRegister) {
            orientationChangeListener.onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
            bus.register(orientationChangeListener);
            isHasRegister = true;
        }
        UiServiceInterface uiService = ActivityUtil.getUiService(getContext());
        // Added on every attach; onDetachedFromWindow removes the same callback.
        uiService.addUiTypeCallback(uiTypeChangedCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only unregisters when a registration is recorded, so a detach without a prior
        // registration leaves the bus untouched.
        if (bus != null && isHasRegister) {
            bus.unregister(orientationChangeListener);
            isHasRegister = false;
        }

        UiServiceInterface uiService = ActivityUtil.getUiService(getContext());
        uiService.removeUiTypeCallback(uiTypeChangedCallback);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Re-applies the orientation without animation on each draw, keeping the rotation in step
        // even when no event arrived.
        if (rotateHelper != null) {
            rotateHelper.setRotation(AltProductUtil.adjustAltaRotation(getOrientation()), false);
        }
    }

    /**
     * OrientationChangeListener
     *
     */
    public class OrientationChangeListener {

        /**
         * on main view background changed
         *
         * @param event event
         */
        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
            if (paint == null) {
                return;
            }
            // An anti-color background installs a SRC_ATOP filter with the anti color; otherwise
            // the filter is cleared. postInvalidate lets this handler run off the UI thread.
            paint.setColorFilter(event.isAntiBackground() ? new PorterDuffColorFilter(DevkitUiUtil.getAntiColor(),
                    PorterDuff.Mode.SRC_ATOP) : null);
            postInvalidate();
        }

        /**
         * on Main Orientation Changed
         *
         * @param event event
         */
        @Subscribe(sticky = false)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            // -1 marks an unknown orientation, so the current rotation is kept.
            if (event.getOrientationChanged() == -1) {
                Log.warn(TAG, "onOrientationChanged, event is null or unknown");
                return;
            }
            int orientation = AltProductUtil.adjustAltaRotation(event.getOrientationChanged());
            // Events produced by the register call snap straight to the angle; later events
            // animate.
            rotateHelper.setRotation(orientation, !event.isProducedByRegisterCall());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ((ViewGroup) getParent()).setEnabled(enabled);
        // Enabling animates alpha from 0.2 to 1.0 and disabling from 1.0 to 0.2, over 100 ms.
        UiUtil.startValueAnimator(enabled ? FLOAT_ALPHA_VALUE : 1.0f, enabled ? 1.0f : FLOAT_ALPHA_VALUE,
                ANIMATION_DURATION, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        float alpha = (float) animation.getAnimatedValue();
                        setAlpha(alpha);
                    }
                });
    }

    /**
     * update drawable res
     *
     * @param res res
     */
    public void updateRes(int res) {
        setImageResource(res);
        // Cancelling first makes a rapid second call restart the sequence from its beginning
        // instead of overlapping it.
        if (switchAnimations.isRunning()) {
            switchAnimations.cancel();
        }
        switchAnimations.start();
    }

    /**
     * Stores the new UI type and re-applies the orientation without animation; isRunIfHalfFoldAnim
     * is not read here.
     */
    void updateUiType(UiType newType, boolean isRunIfHalfFoldAnim) {
        this.uiType = newType;
        if (rotateHelper == null) {
            return;
        }
        rotateHelper.setRotation(AltProductUtil.adjustAltaRotation(getOrientation()), false);
    }

}
