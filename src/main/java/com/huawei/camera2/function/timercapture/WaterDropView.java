/*
 * Draws a timer-capture countdown overlay. A round drop slides down from the view's vertical
 * center, shows the remaining seconds, and is joined by a bridging outline to two small assist
 * circles, or to a camera circle, while it is near them; afterwards a circle grows and fades with
 * the number just shown. start() sets the count and starts mChokerAnim, and the listeners of both
 * animators move mState between the four STATE_ values that onDraw reads. A main-looper Handler
 * tick every 1000 ms notifies OnCountDownStatusListener and restarts the drop, while each drop's
 * end decrements the count and launches mEnlargedAnim. onSizeChanged must run first, since it
 * places the circles and sets the drop's y range.
 */
package com.huawei.camera2.function.timercapture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

public class WaterDropView extends View {
    // Key identification
    private static final String TAG = "OSGI_NCAM_" + WaterDropView.class.getSimpleName();
    // Paint
    private Paint mPaint, debugPaint;
    /**
     * Counter
     */
    private int mRemainingSeconds = 0;

    /**
     * Passed to setPosition, which only swaps the update listener that builds the drop outline.
     */
    public static enum Position {
        CENTER, LEFT
    };


    // Countdown channge listener
    private OnCountDownStatusListener mListener;

    // Remember font interal data
    private Paint.FontMetricsInt mFontMetricsInt;
    /**
     * Background display alpha
     */
    private int mScaleAlpha = 255;

    // State
    private int mState = 0;
    /**
     * mState is written only by the two animator listener adapters and cancel(): drop start moves
     * 0 to 1 or 2 to 3, enlarged start sets 2, enlarged end moves 2 to 0 or 3 to 1, and cancel()
     * forces 0.
     */
    private static final int STATE_NORMAL = 0; // hide
    private static final int STATE_TEXT_SCALE = 1; // countdown digital
    private static final int STATE_REBOUNCE = 2; // background spreading
    /**
     * State 3 occurs each second: the enlarged animation starts at 500 ms and runs 768 ms until
     * 1268 ms, while the next drop starts at the 1000 ms tick.
     */
    private static final int STATE_TEXT_SCALE_REBOUNCE = 3; // countdown digital and background spread

    // Key value
    private float mScaleTextSize;
    // The color of the gravitational pull of the waterdrop
    private int mColor = 0xffffffff;
    /**
     * Its 0x7d alpha never reaches the screen, because both draw methods call setAlpha after
     * setColor(textColor), which replaces the alpha byte.
     */
    private int textColor = Color.argb(0x7d, 0x00, 0x00, 0x00);

    // size
    // Final waterdrop y coordinate value
    private float mDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 76,
            getResources().getDisplayMetrics());
    // Water droplet radius
    private float mCircleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
            getResources().getDisplayMetrics());
    /**
     * setPosition can shrink this to 8dp. The update listeners read the new value at once, but the
     * assist circles' radius and mBorder pick it up only at the next onSizeChanged.
     */
    private float mAssistCircleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
            getResources().getDisplayMetrics());

    /**
     * Read only in onSizeChanged, to compute mBorder.
     */
    private float mAwayCircleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
            getResources().getDisplayMetrics());
    /**
     * After layout this is the y of the assist circles' top edge, since their centers sit at
     * mBaseLine + mAssistCircleRadius.
     */
    private float mBaseLine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -3,
            getResources().getDisplayMetrics());
    /**
     * drawChoker restores this size each frame because drawEnlargedCircle grows the shared paint's
     * text size up to three times this value.
     */
    private float mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
            getResources().getDisplayMetrics());
    /**
     * Copied from mCircleRadius during field initialization, which works because mCircleRadius is
     * declared earlier; only the camera listener reads it.
     */
    private float mDropRadius = mCircleRadius;

    /**
     * Shift from a circle's center y to the text baseline that centers the digits vertically;
     * recomputed in every drawChoker call.
     */
    private float mTextFontHeight;
    private float mTextHeight;
    /**
     * View height from onSizeChanged; start() and drawChoker use half of it as the drop's
     * reference y.
     */
    private int mScreenHeight;
    /**
     * In camera mode the drop bridges to a circle of this radius instead of to the baseline.
     */
    private float mCameraRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
            getResources().getDisplayMetrics());

    // gravity
    private Path mPath;

    // speed
    // Debug speed factor
    private long mDebugSpeed = 1;

    // Define the position of each circle
    private Circle mDropCircle, mEnlargedCircle, mAssistACircle, mAssistBCircle, mCameraCircle;

    // Drawing animation
    private ValueAnimator mChokerAnim;
    /**
     * Runs after each drop: radius goes from 1.3 to 2.3 times mCircleRadius over 768 ms, while the
     * alpha and text size animate alongside.
     */
    private ValueAnimator mEnlargedAnim;
    // cache boundary value
    private float mBorder;

    // Constructor
    public WaterDropView(Context context) {
        super(context);
        init();
    }

    public WaterDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterDropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor stores mContext.
        mContext = context;
        init();
    }

    /**
     * Java runs all field initializers after the View super constructor and before this call. That
     * includes the listener fields declared further down, so the animators are wired to non-null
     * listeners and getResources() already worked for the dp fields.
     */
    private void init() {
        Log.begin(TAG, "init");
        setPaint();
        createCircle();
        setChokerAnimation();
        setEnlargedCircleAnimation();
        Log.end(TAG, "init");
    }

    // Set the brush color, etc.
    private void setPaint() {
        Log.d(TAG, "setPaint");
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // These metrics reflect mTextSize; later draws refresh them after changing the paint's
        // size.
        mFontMetricsInt = mPaint.getFontMetricsInt();
        debugPaint = new Paint();
        debugPaint.setAntiAlias(true);
        debugPaint.setColor(0xffff0000);
    }

    private void createCircle() {
        Log.d(TAG, "createCircle");
        mPath = new Path();

        mDropCircle = new Circle();
        mEnlargedCircle = new Circle();
        mAssistACircle = new Circle();
        mAssistBCircle = new Circle();
        mCameraCircle = new Circle();
    }

    // Set the waterdrop animation
    private void setChokerAnimation() {
        Log.d(TAG, "setChokerAnimation");
        mChokerAnim = new ValueAnimator();
        mChokerAnim.addUpdateListener(mChokerAnimatorUpdateListener);
        mChokerAnim.addListener(mChokerAnimatorListenerAdapter);
        // Each drop lasts 500 ms. mDebugSpeed is 1, so it scales nothing unless changed.
        mChokerAnim.setDuration(500 * mDebugSpeed);

        // Control points (0.9, 0) and (1, 1) keep the drop almost still at first, then accelerate
        // it sharply at the end.
        PathInterpolator chokerInterpolator = new PathInterpolator(0.9f, 0.00f, 1.0f, 1.00f);
        mChokerAnim.setInterpolator(chokerInterpolator);
    }

    /**
     * Setting location
     *
     * @param p setting value
     */
    public void setPosition(Position p) {
        // Both branches clear every update listener first, so exactly one outline listener drives
        // mChokerAnim. A null position changes nothing.
        if (Position.CENTER == p) {
            Log.i(TAG, "setPosition CENTER");
            mChokerAnim.removeAllUpdateListeners();
            // With the notch area in use, the centered layout also bridges to the camera circle,
            // with the assist radius reduced from 10dp to 8dp.
            if (AppUtil.isNotchAreaUsed()) {
                mAssistCircleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        getResources().getDisplayMetrics());
                mChokerAnim.addUpdateListener(mCameraChokerAnimatorUpdateListener);
            } else {
                mChokerAnim.addUpdateListener(mChokerAnimatorUpdateListener);
            }
        } else if (Position.LEFT == p) {
            Log.i(TAG, "setPosition LEFT");
            mChokerAnim.removeAllUpdateListeners();
            mChokerAnim.addUpdateListener(mCameraChokerAnimatorUpdateListener);
        }
    }

    // Waterdrop animation end after the countdown number and background diffusion animation
    private void setEnlargedCircleAnimation() {
        Log.d(TAG, "setScaleAnimation");
        // The range is fixed here from mCircleRadius. Example: 12dp at density 2 is 24px, so the
        // radius runs from 31.2px to 55.2px.
        mEnlargedAnim = ValueAnimator.ofFloat(1.3f * mCircleRadius, 2.3f * mCircleRadius);
        mEnlargedAnim.addUpdateListener(mEnlargedAnimatorUpdateListener);
        mEnlargedAnim.addListener(mEnlargedAnimatorListenerAdapter);
        mEnlargedAnim.setDuration(768 * mDebugSpeed);

        // Control points (0, 0, 0.1, 1) make the growth fast at first and slow at the end.
        PathInterpolator scaleInterpolator = new PathInterpolator(0.00f, 0.00f, 0.10f, 1.00f);
        mEnlargedAnim.setInterpolator(scaleInterpolator);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // STATE_NORMAL paints nothing. In state 3 the expanding circle is painted first, so the
        // drop appears on top of it.
        if (mState != STATE_NORMAL) {
            // Clear the canvas
            canvas.drawColor(Color.TRANSPARENT);
            if (mState == STATE_TEXT_SCALE) {
                // Draw a water drop animation and the count number
                drawChoker(canvas);
            } else if (mState == STATE_TEXT_SCALE_REBOUNCE) {
                // 画扩散背景和倒数数字动画
                drawEnlargedCircle(canvas);
                drawChoker(canvas);
            } else if (mState == STATE_REBOUNCE) {
                // 画扩散背景和倒数数字动画
                drawEnlargedCircle(canvas);
            }
        }
    }

    // Draw waterdrops at this stage
    private void drawChoker(Canvas canvas) {
        // 还原透明度
        mPaint.setAlpha(255);
        // 还原字号
        mPaint.setTextSize(mTextSize);
        // Reset font data
        mFontMetricsInt = mPaint.getFontMetricsInt();

        // The active update listener built mPath; it holds either the bridged outline or a lone
        // circle.
        canvas.drawPath(mPath, mPaint);

        mPaint.setColor(textColor);
        // Half the font height minus the descent gives the center-to-baseline shift. Example: top
        // -10 and bottom 3 give 6.5 - 3 = 3.5.
        mTextFontHeight = (mFontMetricsInt.bottom - mFontMetricsInt.top) / 2f - mFontMetricsInt.bottom;
        mTextHeight = mDropCircle.y + (mTextFontHeight);
        // Since mTextHeight is drop y plus mTextFontHeight, this reduces to drop y >= h/2. The
        // digits stay invisible until the drop has moved mCircleRadius below its start at h/2 -
        // mCircleRadius.
        if (mTextHeight >= mScreenHeight / 2f + mTextFontHeight) {
            mPaint.setAlpha(0xff);
        } else {
            mPaint.setAlpha(0x0);
        }
        // Shows the current count; the drop animation's end decrements it afterwards.
        canvas.drawText("" + mRemainingSeconds, mDropCircle.x, mTextHeight, mPaint);
        // Puts the drop color back because mPaint is shared by every draw.
        mPaint.setColor(mColor);
    }

    /**
     * 画扩散动画
     * @param canvas 画布
     */
    private void drawEnlargedCircle(Canvas canvas) {
        // mScaleAlpha and mScaleTextSize are set each frame by mEnlargedAnimatorUpdateListener.
        mPaint.setAlpha(mScaleAlpha);
        canvas.drawCircle(mEnlargedCircle.x, mEnlargedCircle.y, mEnlargedCircle.radius, mPaint);
        mPaint.setTextSize(mScaleTextSize);

        mFontMetricsInt = mPaint.getFontMetricsInt();
        mPaint.setColor(textColor);
        mPaint.setAlpha(mScaleAlpha);

        // Draws mRemainingSeconds + 1 because the drop's end decremented the count just before
        // this animation began, so this is the number the drop carried.
        canvas.drawText("" + (mRemainingSeconds + 1), mEnlargedCircle.x, mEnlargedCircle.y + (mFontMetricsInt.bottom - mFontMetricsInt.top) / 2f - mFontMetricsInt.bottom, mPaint);
        mPaint.setColor(mColor);
    }

    public boolean isCountingDown() {
        // A count of zero or below counts as not counting down.
        return mRemainingSeconds > 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "onSizeChanged() start w = " + w + " h = " + h + " oldw = " + oldw + " oldh = " + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
        // The camera circle and the drop's start position both sit with their bottom edge on the
        // vertical center: center y is h/2 minus the radius.
        mCameraCircle.x = w / 2f;
        mCameraCircle.y = -mCameraRadius + (h / 2f);
        mCameraCircle.radius = mCameraRadius;
        mScreenHeight = h;
        mDropCircle.x = w / 2f;
        mDropCircle.y = -mCircleRadius + (h / 2f);//The waterdrop corresponds to the center of the circle (home page camera location)
        // mBaseLine and mDistance are stored as dp offsets and become absolute y values here by
        // adding the change in half the view height. mDistance is the end y of the drop animation.
        mBaseLine += (h - oldh) / 2f;
        mDistance += (h - oldh) / 2f;
        mDropCircle.radius = mCircleRadius;
        // Assist radii and y are fixed here from the current mAssistCircleRadius.
        mAssistACircle.radius = mAssistBCircle.radius = mAssistCircleRadius;
        mAssistACircle.y = mAssistBCircle.y = mAssistCircleRadius + mBaseLine;
        // The drop travels from its start y to mDistance; start() sets this range again.
        mChokerAnim.setFloatValues(mDropCircle.y, mDistance);
        float tmp = SimpleChoker.pythagoras(mAssistCircleRadius + mAwayCircleRadius, //mAssistCircleRadius + mAwayCircleRadius =斜边
                mAwayCircleRadius, false);//mAwayCircleRadius = 直角边
        // mBorder is the largest distance from drop center to mBaseLine at which the bridged
        // outline is drawn. Beyond it, both update listeners draw a plain circle.
        mBorder = SimpleChoker.pythagoras(mDropCircle.radius + mAssistCircleRadius, tmp, false) + mAssistCircleRadius;
        Log.d(TAG, "onSizeChanged() end");
    }

    /**
     * Start the countdown
     *
     * @param countDownValue 倒数数字
     */
    public void start(int countDownValue) {
        // Zero or negative input only logs, and no state changes.
        if (countDownValue <= 0) {
            Log.d(TAG, "Invalid input for countdown timer: " + countDownValue + " seconds");
        } else {
            // cancel() resets mState to STATE_NORMAL, so when a countdown was running the branch
            // below replaces its count.
            if (isCountingDown()) {
                // 停止当前的倒数
                cancel();
            }
            setVisibility(View.VISIBLE);
            // Reset water drop position
            mDropCircle.y = (float) mScreenHeight / 2 - mCircleRadius;
            // The count and range are set only when no animation state is active; otherwise
            // mRemainingSeconds keeps its earlier value.
            if (mState == STATE_NORMAL) {
                // Set the number of seconds
                mRemainingSeconds = countDownValue;
                // Set the range of the waterdrop's y position
                mChokerAnim.setFloatValues(mDropCircle.y, mDistance);
            }
            // Notifies the listener, starts the first drop and posts the first tick. Example
            // start(3): the listener gets 3, 2 and 1 at 0, 1000 and 2000 ms, then 0 and
            // onCountDownFinished at 3000 ms.
            remainingSecondsChanged(countDownValue);
            invalidate();
        }
    }

    /**
     * Cancel the countdown
     */
    public void cancel() {
        // Reset countdown
        if (mRemainingSeconds > 0) {
            mRemainingSeconds = 0;
        }
        // 删除剩余消息
        mHandler.removeMessages(1);
        // The pending tick was removed just above, so remainingSecondsChanged does not run again
        // after cancellation.
        setVisibility(View.GONE);
        // stop animation
        if (mChokerAnim.isRunning()) {
            Log.d(TAG, "cancel() mChokerAnim isRunning");
            // ValueAnimator.cancel also calls onAnimationEnd. That end listener decrements the
            // count and starts mEnlargedAnim, which is why the enlarged check comes after this
            // one.
            mChokerAnim.cancel();
        }
        if (mEnlargedAnim.isRunning()) {
            Log.d(TAG, "cancel() mEnlargedAnim isRunning");
            mEnlargedAnim.cancel();
        }
        // Set last because the animator end listeners run above may have changed mState.
        mState = STATE_NORMAL;
        invalidate();
    }

    // handler, used to update the countdown number
    private final Handler mHandler = new MainHandler(Looper.getMainLooper());

    /**
     * Bound to the main looper, so ticks run on the UI thread that owns the animators and the
     * view.
     */
    private class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // what == 1 is the only message this view posts. Each tick reports the count as
            // already decremented by the previous drop's end.
            if (message.what == 1) {
                remainingSecondsChanged(mRemainingSeconds);
            }
        }
    }

    // Countdown changes listener
    public interface OnCountDownStatusListener {
        /**
         * Called on start and on every tick, including with 0 at the end.
         */
        void onRemainingSecondsChanged(int remainingSeconds);

        /**
         * Called after the view is hidden, once a tick sees a count of zero or below.
         */
        void onCountDownFinished();
    }

    /**
     * Set countdown changes listener
     *
     * @param listener listener
     */
    public void setCountDownStatusListener(OnCountDownStatusListener listener) {
        this.mListener = listener;
    }

    /**
     * The response countdown changes, update the value of the interface
     *
     * @param newVal countdown digital
     */
    private void remainingSecondsChanged(int newVal) {
        Log.d(TAG, "remainingSecondsChanged(): newVal = " + newVal);
        if (mListener != null) {
            // Passes mRemainingSeconds: from the handler it equals newVal, and from start() it
            // does when the count was set there.
            mListener.onRemainingSecondsChanged(mRemainingSeconds);
        }

        // A count of zero or below ends the chain, since no further tick is posted.
        if (newVal <= 0) {
            setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onCountDownFinished();
            }
        } else {
            // Each tick restarts the 500 ms drop and posts the next tick one second later.
            mChokerAnim.start();
            mHandler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    // animated listener
    // Waterdrop animation listener, performed animation after certain operations, such as setting the initial state
    AnimatorListenerAdapter mChokerAnimatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // A drop that starts while the expanding circle still runs enters the combined state.
            if (mState == STATE_NORMAL) {
                // Start a waterdrop animation
                mState = STATE_TEXT_SCALE;
            } else if (mState == STATE_REBOUNCE) {
                mState = STATE_TEXT_SCALE_REBOUNCE;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // The count drops 500 ms into each second, so the next tick reports the lower value.
            mRemainingSeconds--;
            // The expanding circle is centered where the drop stopped.
            mEnlargedCircle.x = mDropCircle.x;
            mEnlargedCircle.y = mDropCircle.y;
            // Ending a still-running enlarged animation runs its end listener before the restart
            // sets STATE_REBOUNCE again.
            if (mEnlargedAnim.isRunning()) {
                mEnlargedAnim.end();
            }
            mEnlargedAnim.start();
        }
    };

    // After the completion of a waterdrop animation, the corresponding status
    AnimatorListenerAdapter mEnlargedAnimatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // The drop has just finished, so only the expanding circle is drawn until a new drop
            // starts.
            mState = STATE_REBOUNCE;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            // If a new drop started meanwhile (state 3), only the expanding part is removed.
            if (mState == STATE_REBOUNCE) {
                mState = STATE_NORMAL;
            } else if (mState == STATE_TEXT_SCALE_REBOUNCE) {
                mState = STATE_TEXT_SCALE;
            }
        }
    };

    // Animation update listener, where the drawing work is done
    /**
     * 水滴动画更新监听器，动画中页面的绘制工作在这里进行
     */
    ValueAnimator.AnimatorUpdateListener mChokerAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        private float cosOffsetAngle;

        private float offsetAngle;

        private float offsetDistance;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Get the value
            mDropCircle.y = (Float) animation.getAnimatedValue();
            // The outline is rebuilt from scratch on every frame.
            mPath.reset();

            // 根据小圆心a，b 以及大圆心c。利用余弦公式求出a~c~b的夹角。然后用arcTo画圆弧。
            cosOffsetAngle = (mAssistCircleRadius + mBaseLine - mDropCircle.y) / (mAssistCircleRadius + mDropCircle.radius);
            offsetAngle = SimpleChoker.cos2Degree(cosOffsetAngle);

            // offsetDistance is derived from the center distance (sum of radii) and the vertical
            // gap, so each assist circle sits sideways from the drop, just touching it.
            offsetDistance = SimpleChoker.pythagoras(mAssistCircleRadius + mDropCircle.radius, mAssistCircleRadius + mBaseLine - mDropCircle.y, false);

            mAssistACircle.x = mDropCircle.x - offsetDistance;
            mAssistBCircle.x = mDropCircle.x + offsetDistance;

            // Keep the assist circles on the baseline
            mAssistACircle.y = mAssistBCircle.y = mAssistCircleRadius + mBaseLine;

            // Near the baseline the outline is three arcs joined by arcTo's connecting lines: one
            // on each assist circle and one on the drop.
            if (mDropCircle.y - mBaseLine <= mBorder) {
                mPath.arcTo(mAssistACircle.x - mAssistACircle.radius, mAssistACircle.y - mAssistACircle.radius, mAssistACircle.x + mAssistACircle.radius,
                        mAssistACircle.y + mAssistACircle.radius, -(90 - offsetAngle), -offsetAngle, false);
                mPath.arcTo(mAssistBCircle.x - mAssistBCircle.radius, mAssistBCircle.y - mAssistBCircle.radius, mAssistBCircle.x + mAssistBCircle.radius,
                        mAssistBCircle.y + mAssistBCircle.radius, -90, -offsetAngle, false);
                // The drop arc starts at 90 - offsetAngle and sweeps 2 * offsetAngle, so it is
                // centered on straight down, since y grows downward.
                mPath.arcTo(mDropCircle.x - mDropCircle.radius, mDropCircle.y - mDropCircle.radius, mDropCircle.x + mDropCircle.radius,
                        mDropCircle.y + mDropCircle.radius, 90 - offsetAngle, offsetAngle + offsetAngle, false);
            } else {
                mPath.addCircle(mDropCircle.x, mDropCircle.y, mDropCircle.radius, Path.Direction.CW);
            }

            // Update view drawing
            invalidate();
        }
    };

    ValueAnimator.AnimatorUpdateListener mCameraChokerAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        private float deltax;

        private float cosAssistSwapAngle;

        private float assistSwapAngle;

        private float cosHalfDropSwapAngle;

        private float halfDropSwapAngle;

        private float deltay;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Get the value
            mDropCircle.y = (Float) animation.getAnimatedValue();
            mPath.reset();

            // Angles between the drop, the assist circles and the camera circle
            cosAssistSwapAngle = SimpleChoker.cosA(mDropCircle.y - mCameraCircle.y, mCameraRadius + mAssistCircleRadius, mDropRadius + mAssistCircleRadius);
            assistSwapAngle = SimpleChoker.cos2Degree(cosAssistSwapAngle);

            cosHalfDropSwapAngle = SimpleChoker.cosA(mCameraRadius + mAssistCircleRadius, mDropCircle.y - mCameraCircle.y, mDropRadius + mAssistCircleRadius);
            halfDropSwapAngle = SimpleChoker.cos2Degree(cosHalfDropSwapAngle);

            // These place each assist center mDropRadius + mAssistCircleRadius from the drop
            // center, shifted sideways and upward toward the camera circle.
            deltax = (float) ((mDropRadius + mAssistCircleRadius) * Math.sin(Math.toRadians(halfDropSwapAngle)));
            deltay = (mDropRadius + mAssistCircleRadius) * cosHalfDropSwapAngle;

            mAssistACircle.x = mDropCircle.x - deltax;
            mAssistBCircle.x = mDropCircle.x + deltax;

            mAssistACircle.y = mDropCircle.y - deltay;
            mAssistBCircle.y = mDropCircle.y - deltay;

            // The cutoff still uses mBaseLine and mBorder, not the camera circle's position.
            if (mDropCircle.y - mBaseLine <= mBorder) {

                // Four arcs form the outline: left assist circle, camera circle, right assist
                // circle, then drop. The camera and drop sweeps are 360 degrees minus the angles
                // taken by the assist joints.
                mPath.arcTo(mAssistACircle.x - mAssistACircle.radius, mAssistACircle.y - mAssistACircle.radius,
                        mAssistACircle.x + mAssistACircle.radius, mAssistACircle.y + mAssistACircle.radius,
                        90f - halfDropSwapAngle, -assistSwapAngle,
                        false);
                mPath.arcTo(mCameraCircle.x - mCameraCircle.radius, mCameraCircle.y - mCameraCircle.radius,
                        mCameraCircle.x + mCameraCircle.radius, mCameraCircle.y + mCameraCircle.radius,
                        270f - (halfDropSwapAngle + assistSwapAngle), -(360f - assistSwapAngle * 2f - halfDropSwapAngle * 2f),
                        false);
                mPath.arcTo(mAssistBCircle.x - mAssistBCircle.radius, mAssistBCircle.y - mAssistBCircle.radius,
                        mAssistBCircle.x + mAssistBCircle.radius, mAssistBCircle.y + mAssistBCircle.radius,
                        -(270f - (halfDropSwapAngle + assistSwapAngle)), -assistSwapAngle,
                        false);
                mPath.arcTo(mDropCircle.x - mDropCircle.radius, mDropCircle.y - mDropCircle.radius, mDropCircle.x
                            + mDropCircle.radius, mDropCircle.y + mDropCircle.radius,
                        -(90f - halfDropSwapAngle), (360f - (halfDropSwapAngle + halfDropSwapAngle)), false);
            } else {
                mPath.addCircle(mDropCircle.x, mDropCircle.y, mDropCircle.radius, Path.Direction.CW);
            }

            // View update
            invalidate();
        }
    };

    // animation listener, execute function logic
    ValueAnimator.AnimatorUpdateListener mEnlargedAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        private FloatEvaluator floatEvaluator = new FloatEvaluator();

        private IntEvaluator intEvaluator = new IntEvaluator();

        private float fraction;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // This fraction is already interpolated, so alpha and text size follow the same easing
            // as the radius. Example: at 0.5, alpha is (int) 127.5 = 127 and the text is twice
            // mTextSize.
            fraction = animation.getAnimatedFraction();
            mEnlargedCircle.radius = (Float) animation.getAnimatedValue();
            mScaleAlpha = intEvaluator.evaluate(fraction, 0xff, 0x00);
            mScaleTextSize = floatEvaluator.evaluate(fraction, 1f * mTextSize, 3f * mTextSize);
            invalidate();
        }
    };


    private Context mContext;

    /**
     * onWindowFocusChanged forwards every focus change to this listener when it is set.
     */
    private OnWindowFocusStatusListener mWindowFocusStatusListener;

    public interface OnWindowFocusStatusListener {
        /**
         * on windows foucus changed
         *
         * @param isFocused true if focus window
         */
        void onWindowFocusChanged(boolean isFocused);
    }

    /**
     * set windows foucus status listener
     *
     * @param listener listener
     */
    public void setWindowFocusStatusListener(OnWindowFocusStatusListener listener) {
        this.mWindowFocusStatusListener = listener;
    }

    /**
     * on windows foucus changed
     *
     * @param hasFocus hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mWindowFocusStatusListener != null) {
            // Forwarded after the View's own handling.
            mWindowFocusStatusListener.onWindowFocusChanged(hasFocus);
        }
    }
}
