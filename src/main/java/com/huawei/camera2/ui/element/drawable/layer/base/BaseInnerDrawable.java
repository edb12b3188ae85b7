/*
 * Shared state and animation logic for the layered shutter-button drawables: it holds an outer,
 * middle and inner circle plus an optional rectangle, and drives their configured animations on
 * press, cancel, show and mode switches. Calls that change state, such as onPressed, onCancel and
 * show, first forward to delegateDrawable, then update the circle configurations and start them.
 * The status field gates which transitions run: press, cancel and show act only while it is 0,
 * show moves it to 1, start to 2 and reset back to 0. Voice callbacks put a lazily created
 * VoiceDrawable in the inner layer, and updateToNormalDrawables puts the saved circles back.
 * Mode-switch methods fade the outgoing and incoming drawables and install the new one on the
 * ShutterButton, either at once or when a fade ends.
 */
package com.huawei.camera2.ui.element.drawable.layer.base;

import app.ixdezo.ActionRunnable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.activity.JobById;
import androidx.annotation.NonNull;

import com.huawei.camera.controller.ParamDispatchRunnable;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera2.api.internal.CallbackDispatchRunnable;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.commonui.ConsumerRouter;
import com.huawei.camera2.ui.container.effectbar.ScrollBarConsumer;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.ui.element.drawable.configuration.CircleDrawableConfiguration;
import com.huawei.camera2.ui.element.drawable.layer.CompositeDrawable;
import com.huawei.camera2.ui.element.drawable.layer.EmptyShutterButtonAnimatable;
import com.huawei.camera2.ui.element.drawable.layer.PreviewActionDrawable;
import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.element.drawable.unit.RectDrawable;
import com.huawei.camera2.ui.element.drawable.unit.VoiceDrawable;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;

import java.util.Optional;

import app.anim.AnimationInterpolator;

// base class for the inner drawables
public abstract class BaseInnerDrawable extends LayerDrawable implements ModeConfiguration.ShutterButtonAnimatable,
        OnMireNoStateChangedListener {
    private static final String TAG = "BaseInnerDrawable";

    protected CircleDrawable outDrawable;
    protected CircleDrawable midDrawable;
    protected CircleDrawable miniDrawable;
    /**
     * Transition state read by press, cancel, show and stop: 0 is the resting value in which
     * press, cancel and show are allowed, show sets 1, start sets 2 and reset returns to 0. It is
     * volatile so a write on one thread is seen by the others.
     */
    protected volatile int status;
    protected Interpolator standardInterporlator;
    protected Interpolator sharpInterpolator;
    /**
     * Receives the same lifecycle calls first; setDelegateDrawable replaces null with an
     * EmptyShutterButtonAnimatable, so calls on it never need a null check.
     */
    protected ModeConfiguration.ShutterButtonAnimatable delegateDrawable = new EmptyShutterButtonAnimatable();
    /**
     * Original inner circle, kept with normalMidDrawable so updateToNormalDrawables can restore
     * both after the voice drawable has replaced the inner layer.
     */
    protected CircleDrawable normalMiniDrawable;
    private Context mContext;
    private CircleDrawable normalMidDrawable;
    private RectDrawable rectDrawable;
    /**
     * Set by onCancel and cleared by onPressed, so a second cancel without a press in between does
     * nothing.
     */
    private boolean isHasCanceled;
    private VoiceDrawable voiceMiniDrawable;
    /**
     * True while the voice inner drawable is installed; makes onMireNoStart and onMireNoStop each
     * act only once per switch.
     */
    private boolean isSupportVoice;

    public BaseInnerDrawable(Context context, @NonNull Drawable[] layers) {
        super(layers);
        mContext = context;
        standardInterporlator = new AnimationInterpolator();
        sharpInterpolator = DevkitUiUtil.getInterpolator(2130772019);
    }

    /**
     * Expects at least three circles in the order outer, middle, inner; rectDrawable may be null,
     * in which case getShownMidDrawable returns the middle circle. Must run before any animation
     * method, since they all dereference these fields.
     */
    public void setDrawables(CircleDrawable[] circleDrawables, RectDrawable rectDrawable) {
        outDrawable = circleDrawables[0];
        midDrawable = circleDrawables[1];
        miniDrawable = circleDrawables[2];
        normalMidDrawable = midDrawable;
        normalMiniDrawable = miniDrawable;
        this.rectDrawable = rectDrawable;
    }

    public void setDelegateDrawable(ModeConfiguration.ShutterButtonAnimatable delegateDrawable) {
        this.delegateDrawable = delegateDrawable != null ? delegateDrawable : new EmptyShutterButtonAnimatable();
    }

    @Override
    public void startAutoAnimation() {
        // The end action is attached to the middle circle before the press animation starts, so it
        // is in place when that circle's press animation finishes.
        midDrawable.getConfiguration().setEndRunnable(new JobById(this, 18));
        onPressed();
    }

    @Override
    public void clearEndRunnable() {
        miniDrawable.getConfiguration().setEndRunnable(null);
    }

    @Override
    public void completeLoading() {
    }

    public static void invokeSwitchFrom(BaseInnerDrawable baseInnerDrawable, ModeConfiguration.ShutterButtonAnimatable shutterButtonAnimatable) {
        baseInnerDrawable.switchFromAnimation(shutterButtonAnimatable);
    }

    public static void invokeSwitchTo(BaseInnerDrawable baseInnerDrawable, ImageView imageView, ModeConfiguration.ShutterButtonAnimatable animatableOfBefore,
            ModeConfiguration.ShutterButtonAnimatable animatableOfAfter) {
        baseInnerDrawable.switchToIfSupported(imageView, animatableOfBefore, animatableOfAfter);
    }

    public static void invokeHideVoiceMiniDrawable(BaseInnerDrawable baseInnerDrawable, Runnable runnable) {
        baseInnerDrawable.onHideVoiceMiniDrawableEnd(runnable);
    }

    public static void invokeUpdateToNormalDrawables(BaseInnerDrawable baseInnerDrawable) {
        baseInnerDrawable.updateToNormalDrawables();
    }

    /**
     * Scales the enter-recording time with the current ratio: 175 ms at or below 0.8 and at 1.0 or
     * above, rising linearly toward 300 ms in between. For ratio 0.9, (0.9 - 0.8) / 0.2 * 125 =
     * 62.5, so 175 + 62.5 = 237.5, truncated to 237 ms.
     */
    long getEnterRecordingDuration(float ratio) {
        long enterRecordingDuration;
        if (ratio > 0.8f && ratio < 1.0f) {
            enterRecordingDuration = (long) (175 + (ratio - 0.8f) / 0.19999999f * 125.0f);
        } else {
            enterRecordingDuration = 175;
        }
        return enterRecordingDuration;
    }

    @Override
    public void onCancel() {
        // Ignored unless the button is at status 0 and has not been cancelled since the last
        // press.
        if (status != 0 || isHasCanceled) {
            return;
        }
        delegateDrawable.onCancel();
        Log.debug(TAG, "onCancel");
        // Shortens the 125 ms release in proportion to how far the middle circle still is from its
        // maximum ratio, so releasing part way through a press does not run a full-length
        // animation.
        long duration = getUpOrCancelDuration(midDrawable, 125);
        midDrawable.getConfiguration().update(2, standardInterporlator, duration, 0.8f);
        miniDrawable.getConfiguration().update(2, standardInterporlator, duration, 0.8f);
        midDrawable.start();
        miniDrawable.start();
        isHasCanceled = true;
    }

    @Override
    public boolean onPressed() {
        if (status != 0) {
            // Returns true even when the press is ignored, so callers always see it as handled.
            return true;
        }
        delegateDrawable.onPressed();
        midDrawable.getConfiguration().update(1, standardInterporlator, 125, 0.8f);
        miniDrawable.getConfiguration().update(1, standardInterporlator, 125, 0.8f);
        midDrawable.start();
        miniDrawable.start();
        // Re-arms onCancel for the next release.
        isHasCanceled = false;
        return true;
    }

    @Override
    public void onMireNoPause() {
        animateHideVoiceMiniDrawable(null);
    }

    @Override
    public void onMireNoResume() {
        animateShowVoiceMiniDrawable();
    }

    @Override
    public void onMireNoStart() {
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onMireNoStart isSupportVoice = "), isSupportVoice, TAG);
        if (isSupportVoice) {
            return;
        }
        // Created on the first voice start and reused on later starts.
        if (voiceMiniDrawable == null) {
            voiceMiniDrawable = new VoiceDrawable(mContext, new CircleDrawableConfiguration());
        }
        Optional.ofNullable(voiceMiniDrawable).ifPresent(new ConsumerRouter(3));
        animateShowVoiceMiniDrawable();
        // Keeps the current middle circle and puts the voice drawable in the inner layer, carrying
        // over the current ratio.
        updateInnerDrawable(midDrawable, voiceMiniDrawable);
        isSupportVoice = true;
    }

    @Override
    public void onMireNoStartFailure() {
        onMireNoStop();
    }

    @Override
    public void onMireNoStop() {
        // The log text says onMireNoStart even though this is the stop path.
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onMireNoStart isSupportVoice = "), isSupportVoice, TAG);
        if (!isSupportVoice) {
            return;
        }
        animateHideVoiceMiniDrawable(new BackgroundTask(this, 14));
        // The flag is cleared at once, before the hide animation ends, so a new start during the
        // hide is not blocked.
        isSupportVoice = false;
        Optional.ofNullable(voiceMiniDrawable).ifPresent(new ScrollBarConsumer(1));
    }

    @Override
    public void reset() {
        delegateDrawable.reset();
        outDrawable.reset();
        midDrawable.reset();
        miniDrawable.reset();
        // Restores full opacity on the rectangle if it is visible, otherwise on the middle circle.
        getShownMidDrawable().setAlpha(255);
        status = 0;
    }

    @Override
    public void show() {
        if (status != 0) {
            return;
        }
        delegateDrawable.show();
        status = 1;
        // Only the inner circle animates here; VideoDrawable overrides show to also run its
        // rectangle.
        miniDrawable.getConfiguration().update(1, standardInterporlator, 175, 0);
        miniDrawable.start();
    }

    @Override
    public void start() {
        status = 2;
    }

    @Override
    public void startLoading() {
    }

    @Override
    public void switchButtonStatus(boolean status) {
    }

    @Override
    public void switchFrom(@NonNull ModeConfiguration.ShutterButtonAnimatable before, @NonNull ModeConfiguration.ShutterButtonAnimatable after) {
        // The outer circle fades only when exactly one of before and after has its dots outside,
        // that is, is a CompositeDrawable or PreviewActionDrawable; otherwise it is just reset.
        boolean isSubTypeOutsideChanged = isDotsOutside(before) != isDotsOutside(after);
        if (isSubTypeOutsideChanged) {
            outDrawable.getConfiguration().setZoomType(0).setFadeDelay(0).setFadeType(1)
                    .setInterpolator(sharpInterpolator).setFadeDuration(100).setMainZoom(false)
                    .setStartRunnable(new ActionRunnable(2, this, before));
            outDrawable.start();
        } else {
            outDrawable.reset();
        }
        boolean isSwitchFromPicture = UiUtil.isNeedSwitch(before) && UiUtil.isNeedSwitch(before, after);
        if (isSwitchFromPicture) {
            // The inner circle starts invisible at half size and zooms and fades in over 100 ms,
            // using the opposite zoom and fade types to the ones switchTo gives the outgoing
            // drawable.
            miniDrawable.setAlpha(0);
            miniDrawable.setRatio(0.5f);
            miniDrawable.getConfiguration().setZoomType(2).setInterpolator(sharpInterpolator)
                    .setZoomDuration(100).setMinRatio(1f).setFadeType(1).setFadeDuration(100)
                    .updateIsZoomMain();
            miniDrawable.start();
        } else {
            // Without the picture transition both inner shapes are made fully opaque at once.
            miniDrawable.setAlpha(255);
            midDrawable.setAlpha(255);
        }
    }

    @Override
    public void switchTo(@NonNull ImageView imageView, @NonNull ModeConfiguration.ShutterButtonAnimatable before,
            @NonNull ModeConfiguration.ShutterButtonAnimatable after) {
        boolean isSwitchFromPicture = UiUtil.isNeedSwitch(before) && UiUtil.isNeedSwitch(before, after);
        boolean isSubTypeOutsideChanged = isDotsOutside(after) != isDotsOutside(before);
        if (isSubTypeOutsideChanged) {
            outDrawable.getConfiguration().setZoomType(0).setFadeDelay(0).setFadeType(2)
                    .setInterpolator(sharpInterpolator).setFadeDuration(100).setMainZoom(false);
            // When the outer dots change and there is no picture transition, the new drawable is
            // installed only after the outer circle has faded, through the end action, and the
            // method returns early so it is not installed a second time below.
            if (!isSwitchFromPicture) {
                outDrawable.getConfiguration().setEndRunnable(() -> onOutDrawableHidden(imageView, after, before));
                outDrawable.start();
                return;
            } else {
                outDrawable.start();
            }
        }
        if (!isSwitchFromPicture) {
            ((ShutterButton) imageView).setDrawable(after);
            after.switchFrom(after, before);
        } else {
            // For the picture transition the inner circle zooms and fades out over 100 ms, and its
            // end action takes over the handoff.
            miniDrawable.getConfiguration().setZoomType(1).setInterpolator(sharpInterpolator)
                    .setZoomDuration(100).setMinRatio(1f).setFadeType(2).setFadeDuration(100)
                    .updateIsZoomMain();
            miniDrawable.getConfiguration().setEndRunnable(
                    new ParamDispatchRunnable(this, imageView, after, before, 1));
            miniDrawable.start();
        }
    }

    private static boolean isDotsOutside(ModeConfiguration.ShutterButtonAnimatable shutterButtonAnimatable) {
        return shutterButtonAnimatable instanceof CompositeDrawable || shutterButtonAnimatable instanceof PreviewActionDrawable;
    }

    private void onHideVoiceMiniDrawableEnd(Runnable runnable) {
        // Hides the voice drawable and clears its end action so the same callback does not fire
        // again on its next animation, then runs the optional follow-up.
        voiceMiniDrawable.setVisible(false);
        voiceMiniDrawable.getConfiguration().setEndRunnable(null);
        if (runnable != null) {
            runnable.run();
        }
    }

    private void animateHideVoiceMiniDrawable(Runnable runnable) {
        if (voiceMiniDrawable == null) {
            return;
        }
        // Zoom and fade types are the opposite of animateShowVoiceMiniDrawable's, both over 100 ms
        // with a minimum ratio of 0.5.
        voiceMiniDrawable.getConfiguration().setZoomType(1).setInterpolator(sharpInterpolator).setZoomDuration(100).setMinRatio(0.5f)
                .setFadeType(2).setFadeDuration(100).updateIsZoomMain();
        voiceMiniDrawable.getConfiguration()
                .setEndRunnable(new CallbackDispatchRunnable(5, this, runnable));
        voiceMiniDrawable.start();
        Log.debug(TAG, "animateHideVoiceMiniDrawable");
    }

    private void animateShowVoiceMiniDrawable() {
        // Both voice animations do nothing until onMireNoStart has created the voice drawable.
        if (voiceMiniDrawable == null) {
            return;
        }
        voiceMiniDrawable.getConfiguration().setZoomType(2).setInterpolator(sharpInterpolator).setZoomDuration(100).setMinRatio(0.5f)
                .setFadeType(1).setFadeDuration(100).updateIsZoomMain();
        // Made visible before starting, since onHideVoiceMiniDrawableEnd leaves it invisible.
        voiceMiniDrawable.setVisible(true);
        voiceMiniDrawable.start();
        Log.debug(TAG, "animateShowVoiceMiniDrawable");
    }

    public static void removeVoiceUiCallback(VoiceDrawable voiceDrawable) {
        unregisterUiTypeCallback(voiceDrawable);
    }

    public static void addVoiceUiCallback(VoiceDrawable voiceDrawable) {
        registerUiTypeCallback(voiceDrawable);
    }

    private void updateToNormalDrawables() {
        // Puts back the circles saved by setDrawables, reusing updateInnerDrawable so the current
        // ratio carries over.
        updateInnerDrawable(normalMidDrawable, normalMiniDrawable);
    }

    private static void unregisterUiTypeCallback(VoiceDrawable voiceDrawable) {
        voiceDrawable.removeUiTypeCallBack();
    }

    private static void registerUiTypeCallback(VoiceDrawable voiceDrawable) {
        voiceDrawable.addUiTypeCallback();
    }

    /**
     * Swaps in new middle and inner circles at layer indices 1 and 2 without a size jump: when old
     * and new circles all exist, the new ones take the middle circle's target ratio if it is
     * animating toward a non-negative target, otherwise its current ratio. For example, a middle
     * circle part way through a press toward 0.8 hands 0.8 to both new circles. If any circle is
     * null the ratio is not copied, but the swap still happens.
     */
    protected void updateInnerDrawable(CircleDrawable newMidDrawable, CircleDrawable newMiniDrawable) {
        Log.debug(TAG, "updateInnerDrawable newMidDrawable = " + newMidDrawable + " newMiniDrawable = " +
                newMiniDrawable);
        float newRatio;
        boolean isAllCircleParamNonNull = newMidDrawable != null && newMiniDrawable != null;
        boolean isCurrentAllCircleParamNonNull = midDrawable != null && miniDrawable != null;
        if (isAllCircleParamNonNull && isCurrentAllCircleParamNonNull) {
            boolean isRunning = midDrawable.isRunning() && midDrawable.getConfiguration().getToRatio() >= 0;
            if (isRunning) {
                newRatio = midDrawable.getConfiguration().getToRatio();
            } else {
                newRatio = midDrawable.getRatio();
            }
            newMidDrawable.setRatio(newRatio);
            newMiniDrawable.setRatio(newRatio);
        }
        midDrawable = newMidDrawable;
        miniDrawable = newMiniDrawable;
        setDrawable(1, midDrawable);
        setDrawable(2, miniDrawable);
        invalidateSelf();
    }

    /**
     * Returns the share of duration matching the remaining distance from the current ratio to the
     * maximum, clamped to 0..1; with max 1.0, min 0.8 and ratio 0.9 that is (1.0 - 0.9) / 0.2 =
     * 0.5, so 125 ms becomes 62 ms. If the maximum is not above the minimum the full duration is
     * returned, which also avoids dividing by zero.
     */
    static long getUpOrCancelDuration(CircleDrawable drawable, long duration) {
        CircleDrawableConfiguration configuration = drawable.getConfiguration();
        if (configuration.getMaxRatio() > configuration.getMinRatio()) {
            float tempDuration = MathUtil.clamp((configuration.getMaxRatio() - drawable.getRatio())
                    / (configuration.getMaxRatio() - configuration.getMinRatio()), 0f, 1f);
            return (long) (tempDuration * duration);
        }
        return duration;
    }

    public static void finishAutoAnimation(BaseInnerDrawable baseInnerDrawable) {
        baseInnerDrawable.onAutoAnimationEnd();
    }

    private void onAutoAnimationEnd() {
        // Cleared first so the end action cannot fire again when the release animation started by
        // onCancel ends.
        midDrawable.getConfiguration().setEndRunnable(null);
        onCancel();
    }

    private void switchFromAnimation(ModeConfiguration.ShutterButtonAnimatable before) {
        startOutCircleShowRunnable(before);
        // Cleared after running so the start action is used at most once.
        outDrawable.getConfiguration().setStartRunnable(null);
    }

    /**
     * Receives the new drawable as before and the old one as after, as passed by the lambda in
     * switchTo, installs it on the button and clears the outer circle's end action so it runs
     * once.
     */
    private void onOutDrawableHidden(ImageView imageView, ModeConfiguration.ShutterButtonAnimatable before,
            ModeConfiguration.ShutterButtonAnimatable after) {
        ((ShutterButton) imageView).setDrawable(before);
        before.switchFrom(before, after);
        outDrawable.getConfiguration().setEndRunnable(null);
    }

    private void switchToIfSupported(ImageView imageView, ModeConfiguration.ShutterButtonAnimatable before,
            ModeConfiguration.ShutterButtonAnimatable after) {
        // Does nothing for image views that are not ShutterButtons, so the cast below cannot fail.
        if (imageView instanceof ShutterButton) {
            ((ShutterButton) imageView).setDrawable(before);
            before.switchFrom(before, after);
            clearEndRunnable();
        }
    }

    private void startOutCircleShowRunnable(ModeConfiguration.ShutterButtonAnimatable before) {
        // Runs the composite's pending outer-circle show action once, then clears it so it will
        // not run again.
        if (before instanceof CompositeDrawable) {
            CompositeDrawable compositeDrawable = (CompositeDrawable) before;
            if (compositeDrawable.getOutCircleStartShowRunnable() != null) {
                compositeDrawable.getOutCircleStartShowRunnable().run();
                compositeDrawable.setOutCircleStartShowRunnable(null);
            }
        }
    }

    public Drawable getShownMidDrawable() {
        // The rectangle counts as shown while its alpha is non-zero; otherwise the middle circle
        // is the visible middle shape.
        return rectDrawable != null && rectDrawable.getAlpha() != 0 ? rectDrawable : midDrawable;
    }
}
