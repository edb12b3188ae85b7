/*
 * Runs a step-by-step face registration screen. A shutter tap or camera key asks
 * RegisterFaceService to register the face at mCurrentFaceIndex from the next preview frame. The
 * result is posted back to the UI thread, where it either plays a blinking failure hint or moves
 * to the next step and its direction tip. The step count comes from the static sRegisterFaceNum,
 * and tips are read by index from the static sRegisterFaceTips table. setContext must run before
 * resume or any tap, and onFinishInflate builds the views before the animators that target them.
 * Landscape products get their layout rewritten both on inflate and on each show.
 */
package com.huawei.camera2.function.meiwo.beautyme;

import com.huawei.camera.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaActionSound;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.model.capture.beautyme.BeautyMeImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.meiwo.IMeiwoContext;
import com.huawei.camera2.function.meiwo.IMeiwoEventCallback;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Component of registering face.
 * Offer interface to set meiwo context for register,
 * and synchronize changes in register face view to meiwo context
 */
public class RegisterFaceComponent extends RelativeLayout implements IMeiwoEventCallback {
    private static final String TAG = RegisterFaceComponent.class.getSimpleName();

    /**
     * Tips in step order (front, left, right), indexed by mCurrentFaceIndex; every read is guarded
     * by a check against sRegisterFaceNum.
     */
    private static final List<RegisterFaceTip> sRegisterFaceTips = new ArrayList<RegisterFaceTip>();

    private Bus mBus;
    private IMeiwoContext mMeiwoContext;
    private RegisterFaceService mRegisterFaceService;

    // UI
    private View mRegisterFaceTipsLayout;
    private TextView mRegisterFaceDirectionTip;
    private TextView mRegisterFaceTextTip;
    private ImageView mRegisterFaceShutterButton;
    private ObjectAnimator mRegisterFaceFailedAnimator;
    private TranslateAnimation mTranslationAnimationB;

    /**
     * Static, so one value is shared by every instance; RegisterFaceView sets it to 1 or 3 through
     * setRegisterFaceNum before use.
     */
    private static int sRegisterFaceNum;

    /**
     * Step being captured, from 0 up to sRegisterFaceNum; it equals sRegisterFaceNum once every
     * step has succeeded.
     */
    private int mCurrentFaceIndex = 0;

    // Result of a registration attempt arrives off the UI thread, so it is handled via post().
    private RegisterFaceService.RegisterFaceCallback mRegisterFaceCallback =
            new RegisterFaceService.RegisterFaceCallback() {
        @Override
        public void onRegisterFace(final boolean success) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Re-enabled on both outcomes, because the click handler disabled the button
                    // to allow only one request in flight.
                    mRegisterFaceShutterButton.setEnabled(true);
                    if (!success) {
                        mRegisterFaceFailedAnimator.start();
                    } else {
                        // The first successful step switches state to 1, turns the switch on and
                        // resets face parameter 1 before the index advances.
                        if (mCurrentFaceIndex == 0) {
                            mMeiwoContext.getStateParameter().setBeautyMeState(1);
                            mMeiwoContext.getSwitchParameter().set("on");
                            BeautyMeImpl.instance().resetFaceParameter(1);
                        }
                        mCurrentFaceIndex++;
                        // With 3 steps, successes move the index 0→1→2→3, and only at 3 is
                        // SetMeiwoParameter sent and the state set to 2; with 1 step, a single
                        // success runs the step-0 block and then this one.
                        if (mCurrentFaceIndex >= sRegisterFaceNum) {
                            mMeiwoContext.getCommander().sendCommand("SetMeiwoParameter");
                            mMeiwoContext.getSwitchParameter().set("on");
                            mMeiwoContext.getStateParameter().setBeautyMeState(2);
                        } else {
                            // Not finished yet, so the next step's tips slide in.
                            initializeTips();
                        }
                    }
                }
            });
        }
    };

    static {
        // Each entry pairs a direction tip with a text tip; the third argument fills a field that
        // no getter exposes.
        sRegisterFaceTips.add(0, new RegisterFaceTip(R.string.meiwo_beautyme_registration_back_tips,
                R.string.meiwo_beautyme_registration_register_front, 0));
        sRegisterFaceTips.add(1, new RegisterFaceTip(R.string.meiwo_beautyme_registration_toleft_tips,
                R.string.meiwo_beautyme_registration_register_left, 0));
        sRegisterFaceTips.add(2, new RegisterFaceTip(R.string.meiwo_beautyme_registration_toright_tips,
                R.string.meiwo_beautyme_registration_register_right, 0));
    }

    /**
     * Register face component constructor.
     *
     * @param context current activity context
     * @param attrs   attribute set
     */
    public RegisterFaceComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * set meiwo context.
     *
     * @param meiwoContext meiwo context
     */
    public void setContext(IMeiwoContext meiwoContext) {
        mMeiwoContext = meiwoContext;
        mRegisterFaceService = new RegisterFaceService(meiwoContext);
    }

    /**
     * set preview context.
     *
     * @param previewContext preview context
     * @param mBus           bus
     */
    public void setContext(IMeiwoContext previewContext, Bus mBus) {
        setContext(previewContext);
        if (mBus != null) {
            this.mBus = mBus;
        }
    }

    /**
     * Needs initialize to have run first, because the failure animator targets
     * mRegisterFaceTextTip; the translation slides the tips in from one screen width to the right
     * over 500 ms.
     */
    private void initializeAnimation() {
        this.initRegisterFaceFailedAnimator();
        mTranslationAnimationB = UIUtil.translateAnimation(AppUtil.getScreenWidth(),
                0.0f, 0.0f, 0.0f, 500, R.interpolator.register_face_tips_translate_b);
    }


    /**
     * Over 2000 ms the alpha blinks 0→1 three times in the first half (each keyframe step is 200
     * ms), holds at 1 until 1800 ms, then fades to 0.
     */
    private void initRegisterFaceFailedAnimator() {
        Keyframe kf0 = Keyframe.ofFloat(0.0f, 0f);
        Keyframe kf1 = Keyframe.ofFloat(0.1f, 1.0f);
        Keyframe kf2 = Keyframe.ofFloat(0.2f, 0f);
        Keyframe kf3 = Keyframe.ofFloat(0.3f, 1.0f);
        Keyframe kf4 = Keyframe.ofFloat(0.4f, 0f);
        Keyframe kf5 = Keyframe.ofFloat(0.5f, 1.0f);
        Keyframe kf6 = Keyframe.ofFloat(0.9f, 1.0f);
        Keyframe kf7 = Keyframe.ofFloat(1.0f, 0f);

        PropertyValuesHolder alphaPropertyValueHolder = PropertyValuesHolder.ofKeyframe(
                "alpha", kf0, kf1, kf2, kf3, kf4, kf5, kf6, kf7);
        mRegisterFaceFailedAnimator = ObjectAnimator.ofPropertyValuesHolder(mRegisterFaceTextTip,
                alphaPropertyValueHolder);
        mRegisterFaceFailedAnimator.setDuration(2000);
        mRegisterFaceFailedAnimator.setInterpolator(new LinearInterpolator());
        mRegisterFaceFailedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The failure message and colour are applied only while the blink runs; the cancel
                // and end callbacks undo them.
                mRegisterFaceTextTip.setText(R.string.meiwo_beautyme_registration_failed_tips);
                mRegisterFaceTextTip.setTextColor(mMeiwoContext.getPluginContext()
                        .getColor(R.color.meiwo_beauty_me_fail_hint_color));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Restores full alpha and white text, because a cancel can leave the tip faded
                // mid-blink.
                mRegisterFaceTextTip.setAlpha(1.0f);
                mRegisterFaceTextTip.setTextColor(mMeiwoContext.getPluginContext()
                        .getColor(android.R.color.white));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback reuses the cancel restore, then puts back the current step's
                // tip text, bounds-checked because the index may already equal sRegisterFaceNum.
                onAnimationCancel(animation);
                if (mCurrentFaceIndex >= 0 && mCurrentFaceIndex < sRegisterFaceNum) {
                    mRegisterFaceTextTip.setText(sRegisterFaceTips.get(mCurrentFaceIndex).getTextTipResId());
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.initialize();
        this.initializeAnimation();
    }

    private void initialize() {
        mRegisterFaceTipsLayout = (findViewById(R.id.register_face_tips_layout));
        mRegisterFaceDirectionTip = (TextView) findViewById(R.id.register_face_tips);
        mRegisterFaceTextTip = (TextView) findViewById(R.id.register_face_text_tips);
        mRegisterFaceShutterButton = (ImageView) findViewById(R.id.register_face_shutter_button);
        Drawable circle = getContext().getDrawable(R.drawable.ic_shutter_button_meiwo_register);
        Drawable round = getContext().getDrawable(R.drawable.ic_shutter_button_meiwo_register_ripple);
        // The circle is drawn beneath the ripple layer.
        LayerDrawable imageIcon = new LayerDrawable(new Drawable[] { circle, round });
        Util.setLKTypeFace(getContext(), mRegisterFaceTextTip);
        mRegisterFaceShutterButton.setLayerType(LAYER_TYPE_HARDWARE, null);
        mRegisterFaceShutterButton.setImageDrawable(imageIcon);
        mRegisterFaceShutterButton.setContentDescription(getContext().getString(R.string.shutter_camera_content));
        mRegisterFaceShutterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling fires onAnimationCancel and then onAnimationEnd, so the tip's alpha,
                // colour and text are restored before the new attempt.
                if (mRegisterFaceFailedAnimator != null && mRegisterFaceFailedAnimator.isRunning()) {
                    mRegisterFaceFailedAnimator.cancel();
                }
                doCaptureAnimation(); // Play capture sound.
                mRegisterFaceTipsLayout.clearAnimation();
                // Disabled until the callback answers; the camera key path also checks this flag,
                // so repeated presses cannot queue extra registrations.
                mRegisterFaceShutterButton.setEnabled(false);
                mRegisterFaceService.registerFace(mCurrentFaceIndex, mRegisterFaceCallback);
            }
        });
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            initializeForLandscape();
        }
        // Passes false here at inflate; the navigation bar handler passes true.
        UIUtil.alignBottomToShutterButton(mRegisterFaceShutterButton, false);
    }

    @Subscribe
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        // The button is re-aligned only when the event reports a real status change.
        if (event.isStatusChanged()) {
            UIUtil.alignBottomToShutterButton(mRegisterFaceShutterButton, true);
        }
    }

    /**
     * Pins the face frame to the left and centres it within a 4:3 preview whose width is derived
     * from the screen height. For example, a height of 1080 gives a width of 1440, and a 600 px
     * frame gets a 420 px margin. The left mask is then sized to that same margin to cover the
     * gap.
     */
    private void initializeForLandscape() {

        ImageView registerFaceFrame = findViewById(R.id.register_face_frame);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) registerFaceFrame
                .getLayoutParams();
        rl.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int previewWidth = (int) (AppUtil.getScreenHeight() * 4f / 3f);
        int faceFrameWidth = AppUtil.getDimensionPixelSize(R.dimen.register_face_frame_width);
        rl.leftMargin = (previewWidth - faceFrameWidth) / 2;
        registerFaceFrame.setLayoutParams(rl);

        ImageView maskLeft = findViewById(R.id.register_face_mask_left);
        RelativeLayout.LayoutParams maskRL = (RelativeLayout.LayoutParams) maskLeft
                .getLayoutParams();
        maskRL.width = rl.leftMargin;
        maskLeft.setLayoutParams(maskRL);
    }

    /**
     * Play capture sound.
     */
    private void doCaptureAnimation() {
        SoundUtil.playSound(mMeiwoContext.getContext(),
                MediaActionSound.SHUTTER_CLICK);
    }

    /**
     * On Show register face component.
     */
    public void onShow() {
        // Registered here so navigation bar events arrive; the matching unregister happens in
        // pause, not in onHide.
        if (mBus != null) {
            mBus.register(this);
        }
        setVisibility(VISIBLE);
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            onShowForLandscape();
        }
    }

    /**
     * Layout is recomputed on each show, because isFullScreenPreviewArea depends on the current
     * preview size. A 4:3 preview centres the frame within the derived preview width; any other
     * ratio centres it across the whole screen width.
     */
    private void onShowForLandscape() {
        ImageView registerFaceFrame = findViewById(R.id.register_face_frame);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) registerFaceFrame
                .getLayoutParams();
        int previewWidth = (int) (AppUtil.getScreenHeight() * 4.0f / 3.0f);
        int faceFrameWidth = AppUtil.getDimensionPixelSize(R.dimen.register_face_frame_width);
        if (isFullScreenPreviewArea()) {
            rl.removeRule(CENTER_HORIZONTAL);
            rl.addRule(ALIGN_PARENT_LEFT);
            rl.leftMargin = (previewWidth - faceFrameWidth) / 2;
        } else {
            rl.leftMargin = (AppUtil.getScreenWidth() - faceFrameWidth) / 2;
        }
        registerFaceFrame.setLayoutParams(rl);

        RelativeLayout.LayoutParams faceTipsLayoutl = (RelativeLayout.LayoutParams) mRegisterFaceTipsLayout
                .getLayoutParams();
        if (isFullScreenPreviewArea()) {
            faceTipsLayoutl.width = previewWidth;
            // In RTL, a full-width 4:3 tips layout is pinned to the parent's left, next to the
            // preview.
            if (UIUtil.isLayoutDirectionRTL(mMeiwoContext.getContext())) {
                faceTipsLayoutl.addRule(ALIGN_PARENT_LEFT);
            }
        } else {
            faceTipsLayoutl.width = AppUtil.getScreenWidth();
        }
        mRegisterFaceTipsLayout.setLayoutParams(faceTipsLayoutl);

        ImageView maskLeftImage;
        // The mask that sits in the leading gap is the right-named view in RTL, so that one is
        // resized and pinned left.
        if (UIUtil.isLayoutDirectionRTL(mMeiwoContext.getContext())) {
            maskLeftImage = findViewById(R.id.register_face_mask_right);
        } else {
            maskLeftImage = findViewById(R.id.register_face_mask_left);
        }
        RelativeLayout.LayoutParams maskLeftImageLayout = (RelativeLayout.LayoutParams) maskLeftImage
                .getLayoutParams();
        if (UIUtil.isLayoutDirectionRTL(mMeiwoContext.getContext())) {
            maskLeftImageLayout.removeRule(END_OF);
            maskLeftImageLayout.addRule(ALIGN_PARENT_LEFT);
        } else {
            maskLeftImageLayout.removeRule(RelativeLayout.START_OF);
        }
        // The mask width is half the free space beside the frame, matching the frame's left margin
        // computed above.
        if (isFullScreenPreviewArea()) {
            maskLeftImageLayout.width = (previewWidth - faceFrameWidth) / 2;
        } else {
            maskLeftImageLayout.width = (AppUtil.getScreenWidth() - faceFrameWidth) / 2;
        }
        maskLeftImage.setLayoutParams(maskLeftImageLayout);

        RelativeLayout.LayoutParams shutterButtonLayout = (RelativeLayout.LayoutParams) mRegisterFaceShutterButton
                .getLayoutParams();
        // The shutter moves to the vertical centre of the right edge with no right margin.
        shutterButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shutterButtonLayout.removeRule(ALIGN_PARENT_BOTTOM);
        shutterButtonLayout.addRule(CENTER_VERTICAL);
        shutterButtonLayout.rightMargin = 0;
        mRegisterFaceShutterButton.setLayoutParams(shutterButtonLayout);
    }

    /**
     * On Hide register face component.
     */
    public void onHide() {
        setVisibility(GONE);
    }

    /**
     * The service must create the engine at preview size before any capture can run. The index
     * resets to 0 so registration restarts from the front step, whose tip shows without the slide
     * animation. Setting the event callback routes key events to onKeyEvent.
     */
    public void resume() {
        mRegisterFaceService.resume();
        mCurrentFaceIndex = 0;
        initializeTips();
        mMeiwoContext.setEventCallback(this);
    }

    private void initializeTips() {
        // Out-of-range indices leave the tips unchanged; only later steps slide in, so the first
        // tip appears in place.
        if (mCurrentFaceIndex >= 0 && mCurrentFaceIndex < sRegisterFaceNum) {
            if (mCurrentFaceIndex > 0) {
                mRegisterFaceTipsLayout.startAnimation(mTranslationAnimationB);
            }
            mRegisterFaceDirectionTip.setText(sRegisterFaceTips.get(mCurrentFaceIndex).getDirectionTipResId());
            mRegisterFaceTextTip.setText(sRegisterFaceTips.get(mCurrentFaceIndex).getTextTipResId());
        }
    }

    /**
     * Undoes resume in reverse: stops bus and key events, destroys the engine, and re-enables the
     * button so the next resume starts with it active.
     */
    public void pause() {
        if (mBus != null) {
            mBus.unregister(this);
        }
        mMeiwoContext.setEventCallback(null);
        mRegisterFaceService.pause();
        mRegisterFaceShutterButton.setEnabled(true);
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        onCameraKeyDown(event);
    }

    /**
     * Only a camera-key ACTION_DOWN while the button is enabled triggers the same path as a tap;
     * other keys and actions are ignored.
     */
    private void onCameraKeyDown(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
                Log.d(TAG, "register face received KEYCODE_CAMERA");
                if (event.getAction() == KeyEvent.ACTION_DOWN && mRegisterFaceShutterButton.isEnabled()) {
                    mRegisterFaceShutterButton.callOnClick();
                }
                break;
        }
    }

    /**
     * True when no preview size is known, or when height/width is within RATIO_THRESHOLDS of 0.75.
     * For example, 1440x1080 gives exactly 0.75; 1920x1080 gives 0.5625, which is 0.1875 away.
     */
    private boolean isFullScreenPreviewArea() {
        return mMeiwoContext.getPreviewSize() == null || Math.abs(
                (double) mMeiwoContext.getPreviewSize().getHeight() /
                        (double) mMeiwoContext.getPreviewSize().getWidth() - 0.75) < ConstantValue.RATIO_THRESHOLDS;
    }

    /**
     * Writes the static count, so the change applies to every instance.
     */
    public void setRegisterFaceNum(int num) {
        sRegisterFaceNum = num;
    }

    /**
     * Immutable holder of string resource ids for one registration step.
     */
    private static class RegisterFaceTip {
        private int mDirectionTipResId;
        private int mTextTipResId;
        private int mFailTextResId;

        public RegisterFaceTip(int directionTipResId, int textTipResId, int resId) {
            mDirectionTipResId = directionTipResId;
            mTextTipResId = textTipResId;
            mFailTextResId = resId;
        }

        public int getDirectionTipResId() {
            return mDirectionTipResId;
        }

        public int getTextTipResId() {
            return mTextTipResId;
        }
    }
}
