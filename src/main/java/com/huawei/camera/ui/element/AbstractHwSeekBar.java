/*
 * Provides an adjustment bar with minus and plus icons around an XSeekBar, mapping a value range
 * supplied by subclass hooks onto seek bar progress. After construction with attributes,
 * initialize() must run: it wires the listeners and sets isInitialization so the range can be
 * loaded. release() undoes that wiring, hides the bar and drops pending handler messages. Setting
 * a value shows the bar, sets the progress, queues an accessibility hook and starts a 4-second
 * fade whose end hides the bar. A tap on the track is animated step by step by the main handler,
 * while a drag applies each progress directly.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A View for user to do some adjustments. This View is always shown as follows: +----------------+ | - | + | | +----------------+
 */
public class AbstractHwSeekBar extends LinearLayout implements OnClickListener, OnSeekBarChangeListener,
        ParameterChangedListener, OnTouchListener {

    /**
     * The seek operator for XSeekBar
     */
    enum SEEK_OPERATOR {
        /**
         * onTouch sets CLICK on ACTION_UP and DRAG on ACTION_DOWN. With CLICK, onProgressChanged
         * animates toward the touched progress; with DRAG it applies the progress as reported.
         */
        CLICK, DRAG
    }

    /**
     * Listener to be invoked when the seek bar controls the visibility.
     */
    public interface OnBarStatusChangedListener {
        /**
         * Called when the bar is shown.
         * 
         * @param view
         *            The view of the current seek bar
         */
        public void onShow(View view);

        /**
         * Called when the bar is hidden.
         * 
         * @param view
         *            The view of the current seek bar
         */
        public void onHide(View view);
    }

    /**
     * The icon to add seek bar
     */
    protected RotateImageView mPlusView = null;
    /**
     * The icon to subtract seek bar
     */
    protected RotateImageView mMinusView = null;

    protected XSeekBar mSeekBar;
    protected RelativeLayoutForSeekBar mSeekBarLayout = null;

    /**
     * Holds the last applied progress, and the position of a running tap animation while
     * changeSeekIndexSmoothly steps it toward mDesIndex.
     */
    private int mCurrentProgress = 0;
    /**
     * Used as the seek bar maximum and equal to mMaxValue - mMinValue, so progress 0 stands for
     * mMinValue.
     */
    private int mSeekBarLength = 0;
    /**
     * Cached from the subclass hooks by setMaxValue. Both conversions treat a value of 0 or less
     * as not yet loaded and retry the load.
     */
    private int mMaxValue = 0;
    private int mMinValue = 0;
    private int mStepValue = 0;
    private CaptureModeParameter mCaptureModeParameter;
    private CameraIdParameter mCameraIdParameter;

    /**
     * Target progress of a tap animation, taken from the progress the user touched.
     */
    private int mDesIndex = 0;
    /**
     * changeSeekIndexSmoothly resets this to DRAG when a tap animation reaches its target.
     */
    public SEEK_OPERATOR mSeekOperator = SEEK_OPERATOR.DRAG;

    /**
     * Message codes for mMainHandler; release() removes both so that no queued step runs after
     * teardown.
     */
    private static final int HANDLE_CHANGE_SEEK_INDEX = 1;
    private static final int HANDLE_PERFORM_ACCESSIBILITY_VOICE_ACTION = 2;

    /**
     * Created only by the two-argument constructor; the add and remove methods do nothing while it
     * is null.
     */
    private List<OnBarStatusChangedListener> mStatusChangedListeners;
    private CameraContext mCameraContext;
    /**
     * Indicate whether the initialization is over
     */
    protected boolean isInitialization = false;
    /**
     * A Handler created without a Looper binds to the constructing thread's Looper, so its
     * messages run on the thread that built the view.
     */
    private MainHandler mMainHandler = new MainHandler();

    /**
     * Goes from opaque to transparent; the constructor sets 4000 ms and initialize() attaches
     * mAnimationListener, so a completed fade hides the bar.
     */
    protected Animation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);

    /**
     * Only the end callback acts: when a fade finishes, hide() sets the bar GONE and notifies the
     * listeners.
     */
    private AnimationListener mAnimationListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hide();
        }
    };

    /**
     * Runs delayed work on the view's thread: either one step of the tap animation or the
     * accessibility hook.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLE_CHANGE_SEEK_INDEX:
                changeSeekIndexSmoothly();
                break;
            case HANDLE_PERFORM_ACCESSIBILITY_VOICE_ACTION:
                performAccessibilityVoiceAction();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Returns the current progress.
     * 
     * @return current progress
     */
    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    /**
     * Constructs a HwSeekBar for manual adjustments with only the plus and minus icon
     * 
     * @param context
     *            the context
     */
    public AbstractHwSeekBar(Context context) {
        super(context);
        // The context must be a CameraActivity or the cast throws ClassCastException; this
        // constructor inflates nothing, so the child views and the listener list stay null.
        mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    /**
     * Constructs a HwSeekBar for manual adjustments with only the plus and minus icon
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attribute set
     */
    public AbstractHwSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity) context).getCameraContext();
        // Inflates with attachToRoot true, so the findViewById calls below find the children
        // inside this view.
        LayoutInflater.from(context).inflate(R.layout.abstract_hw_seek_bar, this, true);

        mStatusChangedListeners = new ArrayList<OnBarStatusChangedListener>();

        mPlusView = (RotateImageView) findViewById(R.id.seek_bar_plus);
        mMinusView = (RotateImageView) findViewById(R.id.seek_bar_minus);
        mSeekBarLayout = (RelativeLayoutForSeekBar) findViewById(R.id.seek_bar_layout);
        mSeekBar = (XSeekBar) findViewById(R.id.seek_bar);

        // The bar fades for 4 s before the animation listener hides it.
        mAlphaAnimation.setDuration(4000);
    }

    /**
     * Looks up the capture mode and camera id parameters and registers this view on both so it
     * receives onParameterChanged; it also hooks the seek bar and both icons to this view.
     */
    protected void initialize() {
        mCaptureModeParameter = mCameraContext.getParameter(CaptureModeParameter.class);
        mCameraIdParameter = mCameraContext.getParameter(CameraIdParameter.class);

        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setOnTouchListener(this);
        mPlusView.setOnClickListener(this);
        mMinusView.setOnClickListener(this);
        mCaptureModeParameter.addParameterChangedListener(this);
        mCameraIdParameter.addParameterChangedListener(this);

        // isInitialization is set first, so setMaxValue inside valueToProgress loads the range.
        isInitialization = true;
        // Example: with min 0, max 10 and getValue() 4, the range is loaded here because mMaxValue
        // is still 0, and the progress becomes (4 - 0) * 10 / 10 = 4.
        mCurrentProgress = valueToProgress(getValue());
        // Attached only here, so before initialize() a finished fade does not hide the bar.
        mAlphaAnimation.setAnimationListener(mAnimationListener);
    }

    protected void release() {
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar.setOnTouchListener(null);
        }
        if (mPlusView != null) {
            mPlusView.setOnClickListener(null);
        }
        if (mMinusView != null) {
            mMinusView.setOnClickListener(null);
        }
        if (mCaptureModeParameter != null) {
            mCaptureModeParameter.removeParameterChangedListener(this);
        }
        if (mCameraIdParameter != null) {
            mCameraIdParameter.removeParameterChangedListener(this);
        }
        // hide() cancels any fade, sets the bar GONE and notifies onHide only if the bar was not
        // already GONE.
        hide();

        // After this, setMaxValue does nothing until initialize() runs again; the cached range is
        // kept.
        isInitialization = false;
        // Dropping both message codes stops a pending animation step or accessibility hook from
        // firing on a released bar.
        mMainHandler.removeMessages(HANDLE_PERFORM_ACCESSIBILITY_VOICE_ACTION);
        mMainHandler.removeMessages(HANDLE_CHANGE_SEEK_INDEX);
    }

    /**
     * Adds the listener of seek bar.
     * 
     * @param listener
     *            An OnBarStatusChangedListener.
     */
    public void addBarStatusChangedListener(final OnBarStatusChangedListener listener) {
        if (mStatusChangedListeners != null) {
            mStatusChangedListeners.add(listener);
        }
    }

    /**
     * Removes a listener. If the listener was not added, it is ignored.
     * 
     * @param listener
     *            An OnBarStatusChangedListener.
     */
    public void removeBarStatusChangedListener(final OnBarStatusChangedListener listener) {
        if (mStatusChangedListeners != null) {
            mStatusChangedListeners.remove(listener);
        }
    }

    /**
     * Sets the progress of the seek bar by value.
     * 
     * @param value
     *            value
     */
    public void setProgressByValue(int value) {
        // show() cancels a running fade and resets alpha before the new value appears.
        if (getVisibility() != View.VISIBLE) {
            show();
        }
        mCurrentProgress = valueToProgress(value);
        if (mSeekBar != null) {
            mSeekBar.setProgress(mCurrentProgress);
            // Removing before resending debounces the hook: a burst of calls within 500 ms gives
            // one hook, 500 ms after the last call.
            mMainHandler.removeMessages(HANDLE_PERFORM_ACCESSIBILITY_VOICE_ACTION);
            mMainHandler.sendEmptyMessageDelayed(HANDLE_PERFORM_ACCESSIBILITY_VOICE_ACTION, 500);
        }
        // Restarts the 4 s fade, so the bar hides 4 s after the latest update.
        fade();
    }

    /**
     * Sets the index of the seek bar by progress.
     * 
     * @param progress
     *            progress
     */
    public void setValueByProgress(int progress) {

    }

    /**
     * Reads min, max and step from the subclass hooks and sets the seek bar max to max - min; it
     * does nothing while isInitialization is false. Example: min -4 and max 4 give a length of 8,
     * with progress 0 standing for -4.
     */
    private void setMaxValue() {
        if (isInitialization) {
            mMaxValue = getMaxValue();
            mMinValue = getMinValue();
            mStepValue = getStepValue();
            mSeekBarLength = mMaxValue - mMinValue;
            if (mSeekBar != null) {
                mSeekBar.setMax(mSeekBarLength);
            }
        }
    }

    /**
     * These are subclass hooks whose defaults return 0. With mMaxValue left at 0, every conversion
     * calls setMaxValue again.
     */
    protected int getValue() {
        return 0;
    }

    protected int getMaxValue() {
        return 0;
    }

    protected int getMinValue() {
        return 0;
    }

    protected int getStepValue() {
        return 0;
    }

    /**
     * Hides the seek bar.
     */
    public void hide() {
        // The GONE check makes repeated calls notify the listeners only once.
        if (getVisibility() != View.GONE) {
            cancelFade();
            setVisibility(View.GONE);
            onHide();
        }
    }

    /**
     * Shows the seek bar.
     */
    public void show() {
        // Resets alpha to 1 and cancels a fade; listeners are notified only when the bar changes
        // from not visible to visible.
        if (getVisibility() != View.VISIBLE) {
            cancelFade();
            setAlpha(1);
            setVisibility(View.VISIBLE);
            onShow();
        }

    }

    /**
     * Moves mCurrentProgress one mStepValue toward mDesIndex, clamped so it never overshoots, and
     * applies it through setValueByProgress. It then reschedules itself 3 ms later until the
     * target is reached. Example: from 2 with step 3 toward 10, the steps give 5, 8 and 10, then
     * the bar fades and onSeekEnd runs.
     */
    private void changeSeekIndexSmoothly() {
        if (mCurrentProgress < mDesIndex) {
            mCurrentProgress += mStepValue * 1;
            if (mCurrentProgress > mDesIndex) {
                mCurrentProgress = mDesIndex;
            }
        } else if (mCurrentProgress > mDesIndex) {
            mCurrentProgress -= mStepValue * 1;
            if (mCurrentProgress < mDesIndex) {
                mCurrentProgress = mDesIndex;
            }
        }
        setValueByProgress(mCurrentProgress);

        // At the target the operator returns to DRAG, so the next progress change applies
        // directly.
        if (mCurrentProgress == mDesIndex) {
            mMainHandler.removeMessages(HANDLE_CHANGE_SEEK_INDEX);
            mSeekOperator = SEEK_OPERATOR.DRAG;
            fade();
            onSeekEnd();
        } else {
            // Removing before sending keeps at most one step pending.
            mMainHandler.removeMessages(HANDLE_CHANGE_SEEK_INDEX);
            mMainHandler.sendEmptyMessageDelayed(HANDLE_CHANGE_SEEK_INDEX, 3);
        }
    }

    /**
     * Hook called after a click, a finished drag or a finished tap animation; it is empty here.
     */
    protected void onSeekEnd() {
    }

    /**
     * Maps progress linearly back to a value. Example: min 10 and max 50 give a length of 40, so
     * progress 20 gives 10 + 40 * 20 / 40 = 30. Because the length equals max - min, the float
     * math only truncates.
     */
    protected int progressToValue(int progress) {
        if (mMaxValue <= 0) {
            setMaxValue();
        }
        return mMinValue + (int) (((float) ((mMaxValue - mMinValue) * progress) / (float) mSeekBarLength));
    }

    /**
     * Inverse of progressToValue: value 30 with min 10 and max 50 gives (30 - 10) * 40 / 40 = 20.
     * A value outside min..max gives a progress outside 0..length, and this method does not clamp
     * it.
     */
    protected int valueToProgress(int value) {
        if (mMaxValue <= 0) {
            setMaxValue();
        }
        return (int) ((float) (value - mMinValue) * mSeekBarLength / ((mMaxValue - mMinValue)));

    }

    /**
     * Fade the viewfinder ui element.
     */
    public void fade() {
        // Starting the animation again restarts the fade from full opacity.
        setAnimation(mAlphaAnimation);
        startAnimation(mAlphaAnimation);
    }

    private void cancelFade() {
        // show() and hide() call this to stop a running fade before they change visibility.
        clearAnimation();
        mAlphaAnimation.cancel();
    }

    @Override
    public void onClick(View v) {
        // Minus moves down only when a full step fits, otherwise it leaves the progress unchanged;
        // plus clamps at mSeekBarLength. Example: with length 10 and step 3, plus at 9 gives 10,
        // and minus at 2 stays at 2. onSeekEnd runs in every case.
        switch (v.getId()) {
        case R.id.seek_bar_minus:
            if (mSeekBar.getProgress() >= mStepValue) {
                int progress = mSeekBar.getProgress() - mStepValue;
                setValueByProgress(progress);
            }
            onSeekEnd();
            break;
        case R.id.seek_bar_plus:
            if (mSeekBar.getProgress() + mStepValue <= mSeekBarLength) {
                int progress = mSeekBar.getProgress() + mStepValue;
                setValueByProgress(progress);
            } else {
                setValueByProgress(mSeekBarLength);
            }
            onSeekEnd();
            break;
        default:
            break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored here.
        if (fromUser) {
            if (mSeekOperator == SEEK_OPERATOR.CLICK) {
                // A tap first snaps the bar back to the last progress, then
                // changeSeekIndexSmoothly walks it to the tapped position.
                mSeekBar.setProgress(mCurrentProgress);
                mDesIndex = progress;
                changeSeekIndexSmoothly();
            } else {
                setValueByProgress(progress);
            }
        }
    }

    /**
     * Notification that a {@link Parameter} changed.
     * 
     * @param parameter
     *            The changed parameter
     * @param setToDeviceImmediately
     *            <tt>true</tt> if the parameters is set to device immediately, <tt>false</tt> otherwise.
     */
    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Showing on touch start cancels any running fade.
        show();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restarts the fade once the finger lifts, so the bar hides 4 s later.
        fade();
        onSeekEnd();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event is forwarded to the seek bar by hand and its result is returned. When that
        // result is true, the framework does not deliver the event to the seek bar a second time.
        boolean ret = false;
        switch (v.getId()) {
        case R.id.seek_bar:
            // The operator is set before forwarding, so the progress change caused by this same
            // event already sees CLICK on ACTION_UP or DRAG on ACTION_DOWN.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mSeekOperator = SEEK_OPERATOR.CLICK;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mSeekOperator = SEEK_OPERATOR.DRAG;
            }
            ret = mSeekBar.onTouchEvent(event);
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * Hook run 500 ms after the last setProgressByValue; it is empty here.
     */
    protected void performAccessibilityVoiceAction() {
    }

    /**
     * Events that the seek bar appears.
     */
    public void onShow() {
        // Listeners are notified in the order they were added.
        for (OnBarStatusChangedListener listener : mStatusChangedListeners) {
            listener.onShow(this);
        }
    }

    /**
     * Events that the seek bar disappears.
     */
    public void onHide() {
        for (OnBarStatusChangedListener listener : mStatusChangedListeners) {
            listener.onHide(this);
        }
    }
}
