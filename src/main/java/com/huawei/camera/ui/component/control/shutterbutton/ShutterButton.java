/*
 * Turns touches on a camera shutter view into press, release, move-outside and hold calls, filters
 * them, and forwards them to a replaceable state object that starts as an IdleState and is reset
 * on resume or when a menu opens. For each capture mode it keeps one drawable object, built by
 * reflection from a static table of mode name to drawable class and cached by mode name. That
 * drawable is swapped when a CaptureModeParameter change arrives, and it receives the parameter,
 * capture-state, voice-capture and activity lifecycle callbacks. When the image changes between
 * mode drawables with different resource ids, the new image fades in over 250 ms, driven by a
 * self-reposting runnable and onDraw. Registered checker lists decide whether capture and burst
 * capture are allowed, and an OnStateChangedListener receives click, focus and long-press
 * notifications.
 */
package com.huawei.camera.ui.component.control.shutterbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.LockScreenPostActivity;
import com.huawei.camera.controller.mireno.OnMireNoStateChangedListener;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.capture.BeautyMode;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.FoodMode;
import com.huawei.camera.model.capture.HdrMode;
import com.huawei.camera.model.capture.MakeupMode;
import com.huawei.camera.model.capture.PhotoMode;
import com.huawei.camera.model.capture.bestphoto.BestPhotoMode;
import com.huawei.camera.model.capture.objectrecognition.ObjectRecognitionMode;
import com.huawei.camera.model.capture.ocr.OcrMode;
import com.huawei.camera.model.capture.panorama.back.BackPanoramaMode;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaMode;
import com.huawei.camera.model.capture.pro.ProPhotoMode;
import com.huawei.camera.model.capture.pro.ProVideoMode;
import com.huawei.camera.model.capture.refocus.RefocusMode;
import com.huawei.camera.model.capture.slowmotion.SlowMotionMode;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingMode;
import com.huawei.camera.model.capture.slowshutter.zalnoria.ZalnoRiaMode;
import com.huawei.camera.model.capture.timelapse.TimeLapseMode;
import com.huawei.camera.model.capture.video.VideoMode;
import com.huawei.camera.model.capture.voicephoto.VoicePhotoMode;
import com.huawei.camera.model.capture.watermark.WaterMarkMode;
import com.huawei.camera.model.capture.wideaperture.WideApertureMode;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.ui.CameraEventNotifier;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.BeautyModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.BestPhotoModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.CommonDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.FoodModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.LightPaintingModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.MakeupModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.ObjectRecognitionModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.PanoramaModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.PhotoModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.ShutterButtonDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.SlowMotionModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.ZalnoRiaModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.TimeLapseModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.VideoModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.VoicePhotoModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.WaterMarkModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.WideApertureModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.BackTimerCaptureDrawableElement;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.BurstingDrawableElement;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.DrawableElement;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.FrontTimerCaptureDrawableElement;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.HdrModeDrawable;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.TimerCaptureDrawableElement;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.MireNoDrawableElement;
import com.huawei.camera.ui.element.AbstractGestureReceiver;
import com.huawei.camera.ui.element.GestureRecognizer;
import com.huawei.camera.ui.element.UiElement;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ShutterButton receives user actions and forwards them to its current state.
 *
 */
public class ShutterButton extends ImageView implements OnMireNoStateChangedListener,
        CaptureEventListener, ShutterButtonAction, UiElement {

    /**
     * Shutter button's on-state-changed listener.
     *
     */
    public interface OnStateChangedListener {

        /**
         * Notify that shutter button has been long pressed.
         *
         * @param pressed whether the button is pressed
         * @param isInside whether the touch is inside the button
         */
        public void onLongPress(boolean pressed, boolean isInside);

        /**
         * Notify focus request from the shutter button.
         *
         * @param point touch point
         * @param pressed whether the button is pressed
         * @param isInside whether the touch is inside the button
         */
        public void onFocus(Point point, boolean pressed, boolean isInside);

        /**
         * Callback when user click on shutter button.
         */
        public void onClicked();
    }

    /**
     * Shutter button's capture available checker interface.
     *
     */
    public interface CaptureAvailableChecker {

        /**
         * @return true if current state is allowed to capture.
         */
        public boolean isCaptureAvailable();
    }

    /**
     * Shutter button's burst capture available checker interface.
     *
     */
    public interface BurstCaptureAvailableChecker {

        /**
         * @return true if current state is allowed to burst capture.
         */
        public boolean isBurstCaptureAvailable();
    }

    /**
     * Log tag: the prefix CAMERA3_ followed by the simple class name.
     */
    private static final String TAG = "CAMERA3_" + ShutterButton.class.getSimpleName();

    /**
     * Map store capture mode class name and its drawable class. Key is capture
     * mode class name, value is drawable class.
     */
    private static Map<String, Class> mDrawableClassMap;

    /**
     * Set when a UiDisplayEventParameter reports value 1 and cleared on value 2 or in onResume;
     * while it is set, press and release are refused and long presses are not forwarded.
     */
    private boolean mIsMenuOpened = false;
    /**
     * True between onCaptureStart and onCaptureFinished; onPause also clears it.
     */
    private boolean mIsCapturing = false;
    /**
     * Only stored and read back through setColorTextState and getColorTextState.
     */
    private boolean mColorTextOn = false;
    // voice capture drawable
    private MireNoDrawableElement mMireNoDrawableElement;
    private BurstingDrawableElement mBurstingDrawableElement;
    // timer capture drawable
    private FrontTimerCaptureDrawableElement mFrontTimerCaptureDrawableElement;
    /**
     * The front and back timer elements are created lazily and separately in
     * getTimerCaptureDrawableElement, depending on camera facing.
     */
    private BackTimerCaptureDrawableElement mBackTimerCaptureDrawableElement;
    /**
     * May be null; every forward to it checks for null, and isCaptureAvailable returns false while
     * it is unset.
     */
    private OnStateChangedListener mOnStateChangedListener;
    /**
     * Taken from the hosting CameraActivity in the constructor, so the view must be inflated with
     * a CameraActivity context or the cast throws.
     */
    private CameraContext mCameraContext;
    /**
     * Kept for onProcessTimerCapture, which casts it to LockScreenPostActivity when the entry
     * parameter reports a lock-screen post intent.
     */
    private Context mContext = null;
    /**
     * Receives every handled touch event; its long-press callback reaches hold() through
     * GestureReceiver.
     */
    private GestureRecognizer mGestureRecognizer;
    /**
     * Current state object; press, release, moveOutside and hold are delegated to it, and setState
     * replaces it.
     */
    private ShutterButtonAction mShutterButtonAction;
    /**
     * List store all @{@link CaptureAvailableChecker} used to check whether
     * current state is allowed to capture.
     */
    private List<CaptureAvailableChecker> mCaptureAvailableCheckerList;
    /**
     * List store all @{@link BurstCaptureAvailableChecker} used to check
     * whether current state is allowed to burst capture.
     */
    private List<BurstCaptureAvailableChecker> mBurstCaptureAvailableCheckerList;
    /**
     * Optional; notifyCaptureStateChanged skips it when null but still notifies the activity.
     */
    private CameraEventNotifier mCameraEventNotifier;
    /**
     * The map store current available drawable, key is current capture mode,
     * value is drawable instance.
     */
    private Map<String, ShutterButtonDrawable> mDrawableCacheMap;
    /**
     * Current shutter button drawable, all shutter button drawable from this.
     */
    private ShutterButtonDrawable mCurrentDrawable;
    // Animation parameters.
    private int mLastDrawableId;
    /**
     * Resource id of mCurrentDrawable at the last setImageDrawable call, or -1 when there is none;
     * on each call the previous value moves to mLastDrawableId.
     */
    private int mNewDrawableId;
    /**
     * Drawable being shown or faded in; when the fade ends, the runnable installs it as the view's
     * real image.
     */
    private Drawable mNewDrawable;
    /**
     * True while a fade runs; onDraw paints mNewDrawable over the current image only then, and
     * setImageDrawable defers same-id updates while it is set.
     */
    private boolean mShowAnimation;
    /**
     * Wall-clock milliseconds at which the current fade began.
     */
    private long mAnimationStartTime;
    /**
     * An AccelerateInterpolator raises its input to the power 2 × factor, so a factor of 0.5 gives
     * an exponent of 1 and leaves the fade linear.
     */
    private final Interpolator mAnimationInterpolator = new AccelerateInterpolator(0.5f);
    /**
     * Elapsed fade time in ms, updated by the runnable on each tick and divided by 250 in onDraw;
     * the initial 1 has no effect until a fade starts.
     */
    private float mTimeDiff = 1;

    /**
     * Animation runnable used to show shutter button's drawable animation.
     */
    private Runnable mAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick measures the elapsed time and invalidates so that onDraw repaints with a
            // new alpha; ticks repeat every 10 ms until 250 ms have passed.
            mTimeDiff = System.currentTimeMillis() - mAnimationStartTime;
            invalidate();
            if (mTimeDiff >= 250.0F) {
                // The superclass setter installs the image without this class's id bookkeeping or
                // animation check, and alpha is restored to 255 because onDraw may have left the
                // drawable partly transparent.
                ShutterButton.super.setImageDrawable(mNewDrawable);
                if (mNewDrawable != null) {
                    mNewDrawable.setAlpha(255);
                }
                mShowAnimation = false;
            } else {
                ShutterButton.this.postDelayed(mAnimationRunnable, 10L);
            }
        }
    };

    /**
     * Decides whether events other than ACTION_DOWN are processed; each down resets it to true,
     * and it drops to false when the down lands in the border or press() refuses it, so the rest
     * of that gesture is ignored.
     */
    private boolean mHandleNextTouchEvent = true;

    /**
     * Constructor.
     *
     * @param context
     *            context
     * @param attrs
     *            attributes
     */
    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCameraContext = ((CameraActivity) context).getCameraContext();
        // Initial state; setState, onResume and the menu-open event replace it later.
        mShutterButtonAction = new IdleState(this);
        mGestureRecognizer = new GestureRecognizer(context, new GestureReceiver());
        mCaptureAvailableCheckerList = new ArrayList<CaptureAvailableChecker>();
        mBurstCaptureAvailableCheckerList = new ArrayList<BurstCaptureAvailableChecker>();
        // The cache starts empty; onParameterChanged adds one drawable per capture mode name as
        // modes are selected.
        mDrawableCacheMap = new HashMap<String, ShutterButtonDrawable>();
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
    }

    /**
     * Get voice capture drawable element.
     *
     * @return voice capture drawable element
     */
    public MireNoDrawableElement getMireNoDrawableElement() {
        // Created once with the view's context and reused on later calls.
        if (mMireNoDrawableElement == null) {
            mMireNoDrawableElement = new MireNoDrawableElement(getContext());
        }
        return mMireNoDrawableElement;
    }

    /**
     * Creates the element bound to this button on the first call and returns the same instance
     * afterwards.
     */
    public BurstingDrawableElement getBurstingDrawableElement() {
        if (mBurstingDrawableElement == null) {
            mBurstingDrawableElement = new BurstingDrawableElement(this);
        }
        return mBurstingDrawableElement;
    }

    /**
     * Create {@link ShutterButtonDrawable} instance based on the given
     * capture mode class name.
     *
     * @param className interface mode class name
     */
    private ShutterButtonDrawable createShutterButtonDrawable(String className) {
        // Looks up the drawable class for the mode name in the static table and calls its public
        // constructor that takes a ShutterButton. An unmapped name (get returns null), a missing
        // constructor or a constructor that throws is caught and logged, and the method returns
        // null.
        ShutterButtonDrawable buttonDrawable = null;
        try {
            ShutterButtonDrawable shutterButtonDrawable =
                    (ShutterButtonDrawable) mDrawableClassMap
                            .get(className).getConstructor(ShutterButton.class)
                            .newInstance(this);
            buttonDrawable = shutterButtonDrawable;
        } catch (Exception e) {
            Log.e(TAG, "inflateMenu error got Exception:", e);
        }
        return buttonDrawable;
    }

    /**
     * Get time capture drawable element.
     *
     * @param time
     *            time
     * @return time capture drawable element
     */
    public TimerCaptureDrawableElement getTimerCaptureDrawableElement(int time) {
        // The current CameraIdParameter chooses between the front and back elements; only the back
        // element is given the time argument.
        if (mCameraContext.getCurrentParameter(CameraIdParameter.class).isFrontCamera()) {
            if (null == mFrontTimerCaptureDrawableElement) {
                mFrontTimerCaptureDrawableElement = new FrontTimerCaptureDrawableElement(this);
            }
            return mFrontTimerCaptureDrawableElement;
        } else {
            if (null == mBackTimerCaptureDrawableElement) {
                mBackTimerCaptureDrawableElement = new BackTimerCaptureDrawableElement(this);
            }
            mBackTimerCaptureDrawableElement.setTime(time);
            return mBackTimerCaptureDrawableElement;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Records the resource id of mCurrentDrawable, not of the drawable passed in, so a fade is
        // triggered by a change of mode drawable between two calls; the id from the previous call
        // becomes the last id.
        mLastDrawableId = mNewDrawableId;
        mNewDrawableId = getResourceIdFromShutterButtonDrawable(mCurrentDrawable);
        mNewDrawable = drawable;

        // Null and DrawableElement are set directly, without animation.
        if (mNewDrawable == null || mNewDrawable instanceof DrawableElement) {
            super.setImageDrawable(mNewDrawable);
        } else {
            // If lastDrawableId is not equal to newDrawableId, show
            // animation to switch drawable to drawable.
            if (mLastDrawableId > 0 && mNewDrawableId > 0 && mLastDrawableId != mNewDrawableId) {
                startAnimationDraw();
            } else if (!mShowAnimation) {
                super.setImageDrawable(mNewDrawable);
            }
        }
    }

    /**
     * Get resource id from drawable.
     */
    private int getResourceIdFromShutterButtonDrawable(ShutterButtonDrawable drawable) {
        // -1 stands for no current drawable, which keeps the fade condition false.
        return drawable == null ? -1 : drawable.getResourceId();
    }

    private void startAnimationDraw() {
        // Any pending tick is removed before a new one is scheduled, so a restarted fade never
        // runs two tick chains; elapsed time restarts at 0 and the first tick comes after 10 ms.
        mShowAnimation = true;
        removeCallbacks(mAnimationRunnable);
        mAnimationStartTime = System.currentTimeMillis();
        mTimeDiff = 0;
        postDelayed(mAnimationRunnable, 10L);
    }

    /**
     * Set on-state-changed listener.
     *
     * @param listener
     *            shutter-button's on-state-changed listener.
     */
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws the current image first; during a fade the incoming drawable is
        // painted on top, stretched to the view bounds, with rising alpha.
        super.onDraw(canvas);
        if (mShowAnimation) {
            float fraction = mTimeDiff / 250.0F;
            // Clamped because a repaint can run after more than 250 ms have elapsed.
            if (fraction > 1) {
                fraction = 1;
            }
            // Example: at 100 ms the fraction is 0.4, the interpolator leaves it at 0.4, and alpha
            // becomes (int)(255 × 0.4) = 102.
            fraction = mAnimationInterpolator.getInterpolation(fraction);
            // newDrawable fade in
            int newDrawableAlpha = (int) (255 * fraction);
            if (mNewDrawable != null) {
                mNewDrawable.setAlpha(newDrawableAlpha);
                mNewDrawable.setBounds(0, 0, getWidth(), getHeight());
                mNewDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down is always examined; other actions are handled only while mHandleNextTouchEvent is
        // true, and otherwise false is returned so they are not consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN || mHandleNextTouchEvent) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHandleNextTouchEvent = true;
                // A down in the inset border is declined with false, so the view does not take the
                // gesture.
                if (isTouchOutside(event.getX(), event.getY())) {
                    mHandleNextTouchEvent = false;
                    return false;
                }
                // The trigger source is recorded for reporting before the press is attempted.
                CameraReporter.storeTempTriggerMode("shutterButton");
                // A refused press still consumes the down by returning true, but neither the
                // gesture recognizer nor the superclass sees it, and later events of this gesture
                // are dropped.
                if (!press(null, Type.TYPE_SHUTTER_BUTTON)) {
                    mHandleNextTouchEvent = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both release, so a cancelled gesture ends the press the same way
                // as lifting the finger.
                release(Type.TYPE_SHUTTER_BUTTON);
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move event inside the border reports moveOutside; the gesture itself keeps
                // being handled.
                if (isTouchOutside(event.getX(), event.getY())) {
                    moveOutside();
                }
                break;
            default:
                break;
            }
            // Only handled events reach the gesture recognizer, which may call hold() on a long
            // press, and the default ImageView handling.
            mGestureRecognizer.onTouchEvent(event);
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Check whether current touch position is out of current shutter button's
     * size
     *
     * @param x
     *            touch x position
     * @param y
     *            touch y position
     * @return current touch position is out of current shutter button's size
     */
    private boolean isTouchOutside(float x, float y) {
        // Insets the hit area by a dimension resource on every side; for example, with a 10 px
        // inset on a 100 px square, x = 5 or x = 95 counts as outside and x = 50 counts as inside.
        float compensation = getContext().getResources()
                .getDimension(2131427375);
        return x < compensation
                || x > getWidth() - compensation
                || y < compensation
                || y > getHeight() - compensation;
    }

    @Override
    public void onShow() {
        // do nothing
    }

    @Override
    public void onHide() {
        // do nothing
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean needImmediately) {
        // A capture mode change pauses the old drawable, reuses the cached drawable for the new
        // mode name or creates one, and then resumes it; the parameter value is a mode class name
        // as used in the static table.
        if (parameter instanceof CaptureModeParameter && parameter.get() != null) {
            if (mCurrentDrawable != null) {
                mCurrentDrawable.onPause();
            }
            mCurrentDrawable = mDrawableCacheMap.get(parameter.get());
            // if mCurrentDrawable is not in map then new one.
            if (mCurrentDrawable == null) {
                mCurrentDrawable = createShutterButtonDrawable((String) parameter.get());
                // mCurrentDrawable can't be null
                AssertUtil.Assert(mCurrentDrawable != null, "create ShutterButtonDrawable failure: "
                        + parameter.get());
                // Caching by mode name lets a mode's drawable keep its state across switching away
                // and back; modes mapped to the same class still get separate instances.
                mDrawableCacheMap.put((String) parameter.get(), mCurrentDrawable);
            }
            mCurrentDrawable.onResume();
        }
        // Opening a menu resets the state to IdleState and blocks presses until the matching close
        // event arrives.
        if (parameter instanceof UiDisplayEventParameter) {
            UiDisplayEventParameter uiDisplayEvent = (UiDisplayEventParameter) parameter;
            // 1: menu opened, 2: menu closed
            if (uiDisplayEvent.get().intValue() == 1) {
                mIsMenuOpened = true;
                setState(new IdleState(this));
            }
            if (uiDisplayEvent.get().intValue() == 2) {
                mIsMenuOpened = false;
            }
        }
        // Every parameter, including a mode change just handled above, is then passed to the
        // current drawable, so a new drawable also sees the CaptureModeParameter that selected it.
        if (mCurrentDrawable != null) {
            mCurrentDrawable.onParameterChanged(parameter);
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        // Capture state changes go only to the drawable of the current mode.
        if (mCurrentDrawable != null) {
            mCurrentDrawable.onCaptureStateChanged(captureState);
        }
    }

    /**
     * Replaces the state object without any checks and always returns true.
     */
    public boolean setState(ShutterButtonAction state) {
        mShutterButtonAction = state;
        return true;
    }

    @Override
    public boolean press(Point point, Type type) {
        Log.d(TAG, "ShutterButton press, type:" + type);
        // mCurrentDrawable is null until a capture mode is set.
        if (mIsMenuOpened || mCurrentDrawable == null
                || !mCurrentDrawable.needHandlePress(point, type)) {
            return false;
        }
        return mShutterButtonAction.press(point, type);
    }

    @Override
    public boolean release(Type type) {
        Log.d(TAG, "ShutterButton release, type:" + type);
        // Only the menu flag is checked here, so a release reaches the state even if the drawable
        // declined the matching press.
        if (mIsMenuOpened) {
            return false;
        }
        return mShutterButtonAction.release(type);
    }

    @Override
    public boolean moveOutside() {
        // Passed straight to the state, with no menu or drawable checks.
        return mShutterButtonAction.moveOutside();
    }

    @Override
    public boolean hold() {
        // Reached from the gesture recognizer's long press; the current drawable first decides
        // whether a hold applies.
        if (!mCurrentDrawable.needHandleHold()) {
            return false;
        } else {
            return mShutterButtonAction.hold();
        }
    }

    /**
     * Forward focus request to the on-state-changed listener.
     *
     * @param point
     *            touch point
     * @param pressed
     *            whether the button is pressed
     * @param isInside
     *            whether the touch is inside the button
     */
    void onFocus(Point point, boolean pressed, boolean isInside) {
        // Does nothing when no listener is set.
        if (mOnStateChangedListener != null) {
            Log.d(TAG, "onFocus: " + pressed + ", " + isInside);
            mOnStateChangedListener.onFocus(point, pressed, isInside);
        }
    }

    /**
     * Callback when long press on shutter button.
     *
     * @param pressed
     *            whether the button is pressed
     * @param isInside
     *            whether the touch is inside the button
     */
    public void onLongPress(boolean pressed, boolean isInside) {
        if (mOnStateChangedListener != null) {
            Log.d(TAG, "onLongPress:" + pressed + ", " + isInside);
            // Forwarded only when a listener exists, every burst checker agrees and no menu is
            // open; the checkers run before the menu test, so a refusing checker shows its toast
            // even while a menu is open.
            if (isBurstCaptureAvailable() && !mIsMenuOpened) {
                mOnStateChangedListener.onLongPress(pressed, isInside);
            }
        }
    }

    /**
     * Check if the camera is currently in a state where it is allowed to burst
     * capture.
     */
    private boolean isBurstCaptureAvailable() {
        // whether current state is allowed to burst capture
        for (BurstCaptureAvailableChecker checker : mBurstCaptureAvailableCheckerList) {
            // Stops at the first checker that refuses and shows an on-screen toast from a string
            // resource; with no checkers registered the result is true.
            if (!checker.isBurstCaptureAvailable()) {
                Log.i(TAG, "BurstCaptureAvailable is false ");
                mCameraContext.getParameter(TipsParameter.class).showOnScreenToast(2131493225);
                return false;
            }
        }
        return true;
    }

    /**
     * @return Return true if current state is allowed to capture.
     */
    public boolean isCaptureAvailable() {
        // With no listener, capture is reported as unavailable.
        if (mOnStateChangedListener == null) {
            return false;
        }
        try {
            if (mCameraContext != null) {
                String cameraIntentMode = mCameraContext.getParameter(CaptureModeParameter.class)
                        .get();
                // In best-photo mode only the burst checkers decide, and a refusal can show their
                // toast; the ordinary capture checkers are skipped.
                if (BestPhotoMode.class.getName().equals(cameraIntentMode)) {
                    return isBurstCaptureAvailable();
                }
            }
            // Otherwise every capture checker must agree; an empty list allows capture.
            for (CaptureAvailableChecker checker : mCaptureAvailableCheckerList) {
                if (!checker.isCaptureAvailable()) {
                    return false;
                }
            }
        } catch (Exception e) {
            // Any exception from the parameter lookup or from a checker is logged and treated as
            // capture not available.
            Log.d(TAG, "isCaptureAvailable: " + e.getMessage());
            return false;
        }
        return true;
    }

    public boolean onProcessTimerCapture() {
        // Timer processing is declined when the entry is a lock-screen post intent and that
        // activity reports color text screen on; this path requires mContext to be a
        // LockScreenPostActivity. Otherwise the current drawable decides.
        if (mCameraContext.getParameter(CameraEntryParameter.class) != null
                && mCameraContext.getParameter(CameraEntryParameter.class)
                        .isLockScreenPostIntent()
                && ((LockScreenPostActivity) mContext).getOnColorTextScreenOn()) {
            return false;
        }
        return mCurrentDrawable.onProcessTimerCapture();
    }

    public void onClicked() {
        // Logs the click and forwards it to the listener if one is set.
        Log.d(TAG, "ShutterButton onClicked");
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onClicked();
        }
    }

    /**
     * Add capture available checker.
     *
     * @param checker
     *            CaptureAvailableChecker
     */
    public void addCaptureAvailableChecker(CaptureAvailableChecker checker) {
        // Duplicates are not filtered: a checker added twice is consulted twice, and each removal
        // takes out one occurrence.
        mCaptureAvailableCheckerList.add(checker);
    }

    /**
     * Remove capture available checker.
     *
     * @param checker
     *            CaptureAvailableChecker
     */
    public void removeCaptureAvailableChecker(CaptureAvailableChecker checker) {
        mCaptureAvailableCheckerList.remove(checker);
    }

    /**
     * Add burst capture available checker.
     *
     * @param checker
     *            BurstCaptureAvailableChecker
     */
    public void addBurstCaptureAvailableChecker(BurstCaptureAvailableChecker checker) {
        mBurstCaptureAvailableCheckerList.add(checker);
    }

    /**
     * Remove burst capture available checker.
     *
     * @param checker
     *            BurstCaptureAvailableChecker
     */
    public void removeCaptureAvailableChecker(BurstCaptureAvailableChecker checker) {
        // This overload of removeCaptureAvailableChecker picks the burst list by the parameter
        // type.
        mBurstCaptureAvailableCheckerList.remove(checker);
    }

    /**
     * Callback when voice capture start.
     */
    public void onMireNoStart() {
        // Voice-capture callbacks go only to the current mode's drawable and are dropped while no
        // mode is set.
        if (mCurrentDrawable != null) {
            mCurrentDrawable.onMireNoStart();
        }
    }

    /**
     * Callback when voice capture start failure.
     */
    public void onMireNoStartFailure() {
        if (mCurrentDrawable != null) {
            mCurrentDrawable.onMireNoStartFailure();
        }
    }

    /**
     * Callback when voice capture stop.
     */
    public void onMireNoStop() {
        if (mCurrentDrawable != null) {
            mCurrentDrawable.onMireNoStop();
        }
    }

    /**
     * Set camera event notifier.
     *
     * @param cameraEventNotifier
     *            camera event notifier
     */
    public void setCameraEventNotifier(CameraEventNotifier cameraEventNotifier) {
        mCameraEventNotifier = cameraEventNotifier;
    }

    /**
     * Notify capture state changed.
     *
     * @param captureState
     *            capture state
     */
    public void notifyCaptureStateChanged(CaptureState captureState) {
        // The notifier is optional, but the activity from the camera context is always cast to
        // CameraActivity and notified.
        if (mCameraEventNotifier != null) {
            mCameraEventNotifier.onCaptureStateChanged(captureState);
        }
        ((CameraActivity) mCameraContext.getActivity())
                .onCaptureStateChanged(captureState);
    }

    public boolean onBackPressed() {
        // Returns false while no mode drawable exists; otherwise the drawable decides whether back
        // was handled.
        if (mCurrentDrawable == null) {
            return false;
        }
        return mCurrentDrawable.onBackPressed();
    }

    /**
     * On resume this view.
     */
    public void onResume() {
        // Resets to IdleState and clears the menu flag, so neither an old state nor an open menu
        // from before the pause blocks presses.
        mShutterButtonAction = new IdleState(this);
        mIsMenuOpened = false;
        if (mCurrentDrawable != null) {
            mCurrentDrawable.onActivityResume();
        }
    }

    public void onPause() {
        if (mCurrentDrawable != null) {
            mCurrentDrawable.onActivityPause();
        }
        // Re-enables touch handling for the next gesture and clears the capturing flag, so both
        // start fresh after resume.
        mHandleNextTouchEvent = true;
        mIsCapturing = false;
    }

    @Override
    public void onCapturePrepare() {
        // do nothing.
    }

    @Override
    public void onCaptureCanceled() {
        // do nothing.
    }

    @Override
    public void onCaptureStart() {
        mIsCapturing = true;
    }

    @Override
    public void onCaptureStop() {
        // do nothing.
    }

    @Override
    public void onCaptureFinished() {
        mIsCapturing = false;
    }

    @Override
    public void onFakeDataReport(int number, int total) {
        // do nothing.
    }

    /**
     * Set by onCaptureStart and cleared by onCaptureFinished or onPause.
     */
    public boolean isCapturing() {
        return mIsCapturing;
    }

    /**
     * Get camera context.
     *
     * @return camera context instance.
     */
    public CameraContext getCameraContext() {
        return mCameraContext;
    }

    public boolean isIdleState() {
        // Uses an instanceof test, so subclasses of IdleState also count as idle.
        if (mShutterButtonAction instanceof IdleState) {
            return true;
        } else {
            return false;
        }
    }

    public void setContentDescription(int resId) {
        // Resolves the string resource and sets it as the view's accessibility description.
        setContentDescription(getContext().getString(resId));
    }

    public void setColorTextState(boolean on) {
        mColorTextOn = on;
    }

    public boolean getColorTextState() {
        return mColorTextOn;
    }

    /**
     * Gesture receiver.
     *
     */
    private class GestureReceiver extends AbstractGestureReceiver {

        @Override
        public boolean onLongPressed(float x, float y) {
            // A long press from the recognizer becomes a hold on the button, and hold()'s result
            // is returned to the recognizer.
            return ShutterButton.this.hold();
        }
    }

    static {
        // Built once when the class loads. Keys are capture mode class names, and values are
        // drawable classes that need a public constructor taking a ShutterButton. Some modes share
        // a class: both panorama modes, video and pro video, and photo and pro photo; OCR uses
        // CommonDrawable.
        mDrawableClassMap = new HashMap<String, Class>();
        mDrawableClassMap.put(
                WideApertureMode.class.getName(),
                WideApertureModeDrawable.class);
        mDrawableClassMap.put(
                PhotoMode.class.getName(),
                PhotoModeDrawable.class);
        mDrawableClassMap.put(
                HdrMode.class.getName(),
                HdrModeDrawable.class);
        mDrawableClassMap.put(
                BeautyMode.class.getName(),
                BeautyModeDrawable.class);
        mDrawableClassMap.put(
                WaterMarkMode.class.getName(),
                WaterMarkModeDrawable.class);
        mDrawableClassMap.put(
                VoicePhotoMode.class.getName(),
                VoicePhotoModeDrawable.class);
        mDrawableClassMap.put(
                BestPhotoMode.class.getName(),
                BestPhotoModeDrawable.class);
        mDrawableClassMap.put(
                BackPanoramaMode.class.getName(),
                PanoramaModeDrawable.class);
        mDrawableClassMap.put(
                FrontPanoramaMode.class.getName(),
                PanoramaModeDrawable.class);
        mDrawableClassMap.put(
                VideoMode.class.getName(),
                VideoModeDrawable.class);
        mDrawableClassMap.put(
                RefocusMode.class.getName(),
                RefocusModeDrawable.class);
        mDrawableClassMap.put(
                OcrMode.class.getName(),
                CommonDrawable.class);
        mDrawableClassMap.put(
                ZalnoRiaMode.class.getName(),
                ZalnoRiaModeDrawable.class);
        mDrawableClassMap.put(
                LightPaintingMode.class.getName(),
                LightPaintingModeDrawable.class);
        mDrawableClassMap.put(
                ObjectRecognitionMode.class.getName(),
                ObjectRecognitionModeDrawable.class);
        mDrawableClassMap.put(
                TimeLapseMode.class.getName(),
                TimeLapseModeDrawable.class);
        mDrawableClassMap.put(
                FoodMode.class.getName(),
                FoodModeDrawable.class);
        mDrawableClassMap.put(
                MakeupMode.class.getName(),
                MakeupModeDrawable.class);
        mDrawableClassMap.put(
                SlowMotionMode.class.getName(),
                SlowMotionModeDrawable.class);
        mDrawableClassMap.put(
                ProVideoMode.class.getName(),
                VideoModeDrawable.class);
        mDrawableClassMap.put(
                ProPhotoMode.class.getName(),
                PhotoModeDrawable.class);
    }

}
