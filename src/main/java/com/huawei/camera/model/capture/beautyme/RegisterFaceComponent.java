/*
 * Runs the face-registration screen, which walks the user through three capture steps, each shown
 * with its own image and text tip. A shutter tap or the hardware camera key disables the shutter
 * and asks RegisterFaceService to register the current step from one preview frame. The result
 * comes back through mRegisterFaceCallback. It either blinks a failure message or moves to the
 * next step. After the third success it switches the BeautyMe parameter to the parameter-setting
 * stage. mCurrentFaceIndex is shared by the click handler, the callback and the tip code, and
 * resume() resets it unless the hold state is set.
 */
package com.huawei.camera.model.capture.beautyme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.CameraKeyEventListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.beautyme.parameter.BeautyMeParameter;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.SoundParameter;
import com.huawei.camera.model.parameter.menu.ComboPreferences;
import com.huawei.camera.model.parameter.menu.HoldMeiwoStateParameter;
import com.huawei.camera.model.parameter.menu.MeiwoSettingsParameter;
import com.huawei.camera.ui.element.UiElement;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class RegisterFaceComponent extends RelativeLayout implements CameraKeyEventListener, UiElement {

    private static final String TAG = "CAMERA3_" + RegisterFaceComponent.class.getSimpleName();

    /**
     * One entry per registration step, so index 0 to 2 here is the valid range for
     * mCurrentFaceIndex wherever the code compares against 3.
     */
    private final static List<RegisterFaceTip> sRegisterFaceTips = new ArrayList<RegisterFaceTip>(3);

    static {
        sRegisterFaceTips.add(0, new RegisterFaceTip(2130837977, 2131493405, 0));
        sRegisterFaceTips.add(1, new RegisterFaceTip(2130837978, 2131493406, 0));
        sRegisterFaceTips.add(2, new RegisterFaceTip(2130837979, 2131493407, 0));
    }

    private CameraContext mCameraContext;
    private RegisterFaceService mRegisterFaceService;

    /**
     * Step being registered. The success path advances it, and resume() resets it to 0 when the
     * hold state is off. A value of 3 or more means all steps are done.
     */
    private int mCurrentFaceIndex = 0;

    private View mRegisterFaceTipsLayout;

    private ImageView mRegisterFaceImageTip;
    private TextView mRegisterFaceTextTip;
    private ImageView mRegisterFaceShutterButton;

    private ObjectAnimator mRegisterFaceFailedAnimator;
    private TranslateAnimation mTranslationAnimationB;

    /**
     * The context must be a CameraActivity, because the cast here fails for any other context and
     * the service needs its CameraContext.
     */
    public RegisterFaceComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity) context).getCameraContext();
        mRegisterFaceService = new RegisterFaceService(mCameraContext);
    }

    private void initializeAnimation() {
        initRegisterFaceFailedAnimator();
        // The translation starts from the screen width. initializeTips plays it on the tips layout
        // for every step after the first.
        mTranslationAnimationB = UIUtil.translateAnimation(AppUtil.getScreenWidth(), 0, 0, 0, 500, 2130968578);
    }

    /**
     * Blinks the text tip. Over 2000 ms with a linear interpolator, alpha flips 0 to 1 every 200
     * ms until 1000 ms, stays at 1 until 1800 ms, then fades to 0 by 2000 ms.
     */
    private void initRegisterFaceFailedAnimator() {
        Keyframe failedKeyframe0 = Keyframe.ofFloat(0f, 0.0f);
        Keyframe failedKeyframe1 = Keyframe.ofFloat(0.1f, 1.0f);
        Keyframe failedKeyframe2 = Keyframe.ofFloat(0.2f, 0.0f);
        Keyframe failedKeyframe3 = Keyframe.ofFloat(0.3f, 1.0f);
        Keyframe failedKeyframe4 = Keyframe.ofFloat(0.4f, 0.0f);
        Keyframe failedKeyframe5 = Keyframe.ofFloat(0.5f, 1.0f);
        Keyframe failedKeyframe6 = Keyframe.ofFloat(0.9f, 1.0f);
        Keyframe failedKeyframe7 = Keyframe.ofFloat(1.0f, 0.0f);
        PropertyValuesHolder failedKfhOpacity = PropertyValuesHolder.ofKeyframe("alpha", failedKeyframe0, failedKeyframe1, failedKeyframe2, failedKeyframe3,
                failedKeyframe4, failedKeyframe5, failedKeyframe6, failedKeyframe7);
        mRegisterFaceFailedAnimator = ObjectAnimator.ofPropertyValuesHolder(mRegisterFaceTextTip, failedKfhOpacity);
        mRegisterFaceFailedAnimator.setDuration(2000L);
        mRegisterFaceFailedAnimator.setInterpolator(new LinearInterpolator());
        mRegisterFaceFailedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The failure text and colour are set only while the animation runs. The cancel
                // and end handlers put the normal look back.
                mRegisterFaceTextTip.setText(2131493408);
                mRegisterFaceTextTip.setTextColor(AppUtil.getColor(2131296280));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mRegisterFaceTextTip.setAlpha(1.0f);
                mRegisterFaceTextTip.setTextColor(AppUtil.getColor(android.R.color.white));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End reuses the cancel reset and then restores the current step's tip. Android
                // also delivers onAnimationEnd after a cancel, so a cancelled blink gets its text
                // back too.
                onAnimationCancel(animation);
                mRegisterFaceTextTip.setText(sRegisterFaceTips.get(mCurrentFaceIndex).getTextTipResId());
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views must be looked up first, because the failed animator is bound to
        // mRegisterFaceTextTip and would otherwise get a null target.
        initialize();
        initializeAnimation();
    }

    private void initialize() {
        mRegisterFaceTipsLayout = findViewById(R.id.meiwo_register_face_tips_layout);
        mRegisterFaceImageTip = (ImageView) findViewById(R.id.meiwo_register_face_image_tip);
        mRegisterFaceTextTip = (TextView) findViewById(R.id.meiwo_register_face_text_tip);
        mRegisterFaceShutterButton = (ImageView) findViewById(R.id.meiwo_register_face_shutter_button);
        mRegisterFaceShutterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A blink still running from an earlier failure is stopped before the new attempt.
                if (mRegisterFaceFailedAnimator != null && mRegisterFaceFailedAnimator.isRunning()) {
                    mRegisterFaceFailedAnimator.cancel();
                }
                doCaptureAnimation();
                // Stops any slide-in still playing on the tips layout.
                mRegisterFaceTipsLayout.clearAnimation();
                // The shutter stays disabled until the callback re-enables it, so a second tap or
                // key press cannot start an overlapping registration.
                mRegisterFaceShutterButton.setEnabled(false);
                mRegisterFaceService.registerFace(mCurrentFaceIndex, mRegisterFaceCallback);
            }
        });
    }

    /**
     * Receives one result per shutter press. Index 0 stores register state 1 and applies the
     * settings parameter. Reaching index 3 stores state 2 and moves BeautyMe to
     * "SetMeiwoParameter". Steps 1 and 2 just show the next tip.
     */
    private RegisterFaceService.RegisterFaceCallback mRegisterFaceCallback = new RegisterFaceService.RegisterFaceCallback() {

        @Override
        public void onRegisterFace(final boolean success) {
            // The result arrives from whatever thread delivers the preview frame, so view updates
            // are posted to the UI thread.
            post(new Runnable() {

                @Override
                public void run() {
                    mRegisterFaceShutterButton.setEnabled(true);
                    if (!success) {
                        mRegisterFaceFailedAnimator.start();
                    } else {
                        // Only the first successful step records the partial registration state
                        // and resets the face parameter.
                        if (mCurrentFaceIndex == 0) {
                            ComboPreferences.get(mCameraContext.getActivity()).writeInt("beauty_me_register_state",
                                    1);
                            mCameraContext.setParameter(mCameraContext.getParameter(MeiwoSettingsParameter.class), true);
                            BeautyMeImpl.instance().resetFaceParameter(1);
                        }
                        mCurrentFaceIndex++;
                        // Example: a success at index 2 makes the index 3, which ends registration
                        // instead of showing a fourth tip that does not exist.
                        if (mCurrentFaceIndex >= 3) {
                            BeautyMeParameter parameter = mCameraContext.getParameter(BeautyMeParameter.class);
                            parameter.set("SetMeiwoParameter");
                            mCameraContext.setParameter(parameter);
                            mCameraContext.setParameter(mCameraContext.getParameter(MeiwoSettingsParameter.class), true);
                            ComboPreferences.get(mCameraContext.getActivity()).writeInt("beauty_me_register_state",
                                    2);
                        } else {
                            initializeTips();
                        }
                    }
                }
            });
        }
    };

    private void doCaptureAnimation() {
        mCameraContext.getParameter(CameraScreenNailParameter.class).doCaptureAnimation();
        mCameraContext.getParameter(SoundParameter.class).playSound(8);
    }

    @Override
    public void onShow() {
        setVisibility(VISIBLE);
        // Registers for camera key events only while shown. The context must also be a
        // CameraManager for this cast.
        if (mCameraContext != null) {
            ((CameraManager) mCameraContext).addCameraKeyEventListener(this);
        }
    }

    @Override
    public void onHide() {
        if (mCameraContext != null) {
            ((CameraManager) mCameraContext).removeCameraKeyEventListener(this);
        }
        setVisibility(GONE);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean immediateChanged) {

    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {

    }

    /**
     * The service is resumed first so the engine exists before any capture. In the hold state the
     * current step and its tip are kept.
     */
    public void resume() {
        mRegisterFaceService.resume();
        if (!isHoldState()) {
            mCurrentFaceIndex = 0;
            initializeTips();
        }
    }

    private boolean isHoldState() {
        HoldMeiwoStateParameter parameter = mCameraContext.getParameter(HoldMeiwoStateParameter.class);
        return parameter != null && parameter.isHold();
    }

    private void initializeTips() {
        // Guards the list lookup, so an index of 3 after completion leaves the tips unchanged.
        if (mCurrentFaceIndex >= 0 && mCurrentFaceIndex < 3) {
            // Step 0 is shown without the slide-in, and later steps slide in.
            if (mCurrentFaceIndex > 0) {
                mRegisterFaceTipsLayout.startAnimation(mTranslationAnimationB);
            }
            mRegisterFaceImageTip.setBackgroundResource(sRegisterFaceTips.get(mCurrentFaceIndex).getImageTipResId());
            mRegisterFaceTextTip.setText(sRegisterFaceTips.get(mCurrentFaceIndex).getTextTipResId());
        }
    }

    public void pause() {
        mRegisterFaceService.pause();
        // Re-enabled here so that a capture still pending when paused does not leave the shutter
        // locked on return.
        mRegisterFaceShutterButton.setEnabled(true);
    }

    @Override
    public void onCameraKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_CAMERA:
            Log.d(TAG, "register face received KEYCODE_CAMERA");
            // The hardware key obeys the same lock as the on-screen shutter, because it simply
            // clicks it when enabled.
            if (mRegisterFaceShutterButton.isEnabled()) {
                mRegisterFaceShutterButton.callOnClick();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Resource ids for one step's image and text tips. The fail-text id is stored but has no
     * getter.
     */
    private static class RegisterFaceTip {

        private int mImageTipResId;
        private int mTextTipResId;
        @SuppressWarnings("unused")
        private int mFailTextResId;

        public RegisterFaceTip(int imageTipResId, int textTipResId, int failTextResId) {
            mImageTipResId = imageTipResId;
            mTextTipResId = textTipResId;
            mFailTextResId = failTextResId;
        }

        public int getImageTipResId() {
            return mImageTipResId;
        }

        public int getTextTipResId() {
            return mTextTipResId;
        }
    }
}
