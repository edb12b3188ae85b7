/*
 * Draws a seek bar as an arc of a circle, with a ball marking the current level and a fading tip
 * bubble above the ball showing that level's text, and turns touches on the ball or the arc into
 * level changes. Geometry arrives through the ArcMenu setters in pixels and canvas degrees. It is
 * stored in dp and in a ball convention where 0 degrees points straight up from the center and
 * angles grow clockwise. Levels are read from an ArcSeekBarValueProvider, which is told of each
 * level change, while subclasses map between angles and levels. Nothing is drawn until
 * updateParams has run once after setArcSeekBarValueProvider.
 */
package com.huawei.camera.ui.element;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera.model.camera.ArcSeekBarValueProvider;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.menu.AbstractMenuParameter;
import com.huawei.camera.ui.menu.procamera.ArcMenu;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.FloatPoint;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

import java.util.ArrayList;

public abstract class AbstractHwArcSeekBar extends View implements ParameterChangedListener, ArcMenu {
    private static final String TAG = "CAMERA3_" + AbstractHwArcSeekBar.class.getSimpleName();

    protected static final float TEXT_WIDTH = 30;
    protected static final float TEXT_HEIGHT = 30;
    protected static final float DISTANCE_TO_VALUE = 12;

    protected static final float ARC_PAINT_WIDTH = 2;
    protected static final float ARC_ANGLE_DELTA = 4;

    private int mBallRadius;
    private int mArcBarLineWidth;
    private Drawable mTips;

    private float mMoveForClickDelta = 0;
    private float mAlphaForValueFadeOut = 0;
    private float mBallSmoothTotalAngle = 0, mBallSmoothStartAngle = 0;
    /**
     * Center of the arc in dp; drawing and hit tests convert it back to pixels with
     * Util.dpToPixel.
     */
    protected FloatPoint mCenterPoint = new FloatPoint(180, 1060);
    /**
     * Ball position in dp, recomputed by drawBall on each draw; the hit test and the tip layout
     * read it, so they see the position of the last frame drawn.
     */
    protected FloatPoint mCurrentBallPoint = new FloatPoint(0, 0);

    private float mAngle;

    /**
     * Arc bounds in ball-convention degrees, already inset by ARC_ANGLE_DELTA at both ends;
     * mEndAngle minus mStartAngle is both the drawn sweep and the reference span for the ball
     * animation time.
     */
    protected float mStartAngle;
    protected float mEndAngle;
    protected float mRadius = 580;
    /**
     * Ball angle in ball-convention degrees; drawBall places the ball from it and
     * getLevelFromAngle turns it into mCurrentLevel.
     */
    protected float mCurrentAngle = -10f;
    protected int mCurrentLevel;
    protected int mLevelCount = 10;
    protected String mCurrentValue = "0";
    /**
     * Moves the ball after a tap on the arc; its animators target this view and every frame
     * invalidates it.
     */
    private AnimatorSet mBallSmoothAnimation;
    private AnimatorSet mValueFadeOutAnimation;

    /**
     * Set when a gesture starts on the ball, so moves drag the ball; mIsArcTouched marks a gesture
     * that started elsewhere on the ring and animates only on release.
     */
    private boolean mIsBallTouched = false;
    private boolean mIsArcTouched = false;
    /**
     * Angle under the finger, recomputed at every touch event before the action is examined.
     */
    private float mTargetAngle;

    private boolean mIsParamsUpdated = false;
    /**
     * Set each time the view is made visible, so that the next updateParams snaps the ball to the
     * provider's level.
     */
    private boolean mIsVisibilityChanged = false;
    private boolean mNeedShowTips = true;

    protected Context mContext;

    protected ArcSeekBarValueProvider mArcSeekBarValueProvider;

    public AbstractHwArcSeekBar(Context context) {
        super(context);
        mContext = context;
    }

    protected AbstractHwArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        // Both sizes are in pixels and are used without dp conversion in drawing and hit tests.
        mBallRadius = AppUtil.getDimensionPixelSize(2131427460);
        mArcBarLineWidth = AppUtil.getDimensionPixelSize(2131427461);

        mTips = getResources().getDrawable(2130838013);

        mBallSmoothAnimation = AppUtil.getAnimatorSetWithInterpolate(2131034115, 2130968578);
        mValueFadeOutAnimation = AppUtil.getAnimatorSetWithInterpolate(2131034113, 2130968578);

        // Must follow the loading of both animator sets, because it registers listeners on their
        // child animators.
        initAnimation();
    }

    public void setArcSeekBarValueProvider(ArcSeekBarValueProvider provider) {
        mArcSeekBarValueProvider = provider;
        ((AbstractMenuParameter) mArcSeekBarValueProvider).addParameterChangedListener(this);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            mIsVisibilityChanged = true;
        }
    }

    public void updateParams() {
        if (mArcSeekBarValueProvider != null) {
            mNeedShowTips = mArcSeekBarValueProvider.needShowTipsValue();
            mLevelCount = mArcSeekBarValueProvider.getLevelCount();
            mCurrentLevel = mArcSeekBarValueProvider.getCurrentLevel();

            // The angle is snapped only on the first update after becoming visible; other updates
            // leave a ball that is being dragged or animated where it is.
            if (mIsVisibilityChanged) {
                mCurrentAngle = getAngleFromLevel(mCurrentLevel);
                mIsVisibilityChanged = false;
            }

            mIsParamsUpdated = true;
            invalidate();
        }
    }

    protected void updateAngleParams() {
        mCurrentAngle = getAngleFromLevel(mCurrentLevel);
    }

    private void cancelSmoothAnimation() {
        if (mBallSmoothAnimation != null && mBallSmoothAnimation.isRunning()) {
            mBallSmoothAnimation.cancel();
        }
    }

    private void setBallSmoothTime() {
        // Scales a 500 ms full-span time by the fraction of the arc to travel: a span of 52
        // degrees and a move of 13 gives 13 / 52 * 500 = 125 ms.
        long ballSmoothTime = (long) (Math.abs(mBallSmoothTotalAngle) / (mEndAngle - mStartAngle) * 500);
        mBallSmoothAnimation.setDuration(ballSmoothTime);
    }

    public void setMoveForClickDelta(float value) {
        this.mMoveForClickDelta = value;
        // The value interpolates from the recorded start (0) to the target (1), truncated to whole
        // degrees: start 10, total 13, value 0.5 gives 16.5, stored as 16. The level is checked
        // each step so the provider follows the ball during the move.
        mCurrentAngle = (int) (mBallSmoothStartAngle + mBallSmoothTotalAngle * value);

        notifyProgressChangedIfNeed();
    }

    public float getMoveForClickDelta() {
        return mMoveForClickDelta;
    }

    private void cancelAnimation() {
        cancelSmoothAnimation();
        cancelValueFadeOutAnimation();
    }

    private void cancelValueFadeOutAnimation() {
        if (mValueFadeOutAnimation != null && mValueFadeOutAnimation.isRunning()) {
            mValueFadeOutAnimation.cancel();
        }
        // Alpha is reset to 1 even when nothing was running, so a new touch always shows the tip
        // fully opaque.
        mAlphaForValueFadeOut = 1;
    }

    public void setAlphaForValueFadeOut(float value) {
        this.mAlphaForValueFadeOut = value;
    }

    public float getAlphaForValueFadeOut() {
        return mAlphaForValueFadeOut;
    }

    private void initAnimation() {
        initClickBallMovingAnimation();
        initValueFadeOutAnimation();
    }

    private void initClickBallMovingAnimation() {
        registerAnimatorListener(mBallSmoothAnimation);

        mBallSmoothAnimation.setTarget(this);
    }

    private void initValueFadeOutAnimation() {
        registerAnimatorListener(mValueFadeOutAnimation);

        mValueFadeOutAnimation.setTarget(this);
    }

    private void registerAnimatorListener(AnimatorSet animatorSet) {
        // Recurses into nested sets so every ValueAnimator at any depth invalidates the view on
        // each frame; setting the animated properties alone does not redraw.
        ArrayList<Animator> animatorList = animatorSet.getChildAnimations();
        for (Animator animator : animatorList) {
            if (animator instanceof AnimatorSet) {
                registerAnimatorListener((AnimatorSet) animator);
            }
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).addUpdateListener(mUpdateListener);
            }
        }
    }

    ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    };

    private void doSmoothAnimation() {
        // Start angle and distance are captured once so setMoveForClickDelta interpolates from a
        // fixed start while mCurrentAngle changes under it.
        mBallSmoothTotalAngle = mTargetAngle - mCurrentAngle;
        mBallSmoothStartAngle = mCurrentAngle;

        // The duration depends on the distance just recorded and must be set before start.
        setBallSmoothTime();

        mBallSmoothAnimation.start();
    }

    private void doValueFadeOutAnimation() {
        mValueFadeOutAnimation.start();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        if (parameter instanceof AbstractMenuParameter) {
            Object param = ((AbstractMenuParameter) parameter).get();
            if (param != null) {
                int level = mArcSeekBarValueProvider.getLevelFromValue(((AbstractMenuParameter) parameter).get());

                // An unchanged level returns without a redraw. A new level is stored even during a
                // drag or animation, but the ball is only moved when neither is in progress, so it
                // is not pulled away from the finger or the running animation.
                if (level != mCurrentLevel) {
                    mCurrentLevel = level;
                } else {
                    return;
                }

                if (!mIsBallTouched && !mBallSmoothAnimation.isRunning()) {
                    mCurrentAngle = getAngleFromLevel(mCurrentLevel);

                    // The redraw is posted through runOnUiThread, which requires the view's
                    // context to be an Activity.
                    ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsParamsUpdated) {
            super.onDraw(canvas);
            drawArc(canvas);
            drawBall(canvas);
            drawTips(canvas);
            drawTipsValue(canvas);
        }
    }

    private void drawArc(Canvas canvas) {
        Paint mArcPaint = new Paint();
        mArcPaint.setColor(Color.WHITE);
        mArcPaint.setStrokeWidth(Util.dpToPixel(ARC_PAINT_WIDTH, mContext));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mArcBarLineWidth);
        mArcPaint.setAntiAlias(true);

        RectF rectF = getRectF(mRadius);

        // getStartAngle subtracts 90 because Canvas.drawArc puts 0 degrees at three o'clock while
        // mStartAngle puts it at twelve: mStartAngle -26 draws from -116. useCenter false gives an
        // open stroke.
        canvas.drawArc(rectF, getStartAngle(mStartAngle), mEndAngle - mStartAngle, false, mArcPaint);
    }

    protected abstract float getAngleFromLevel(int level);

    protected abstract int getLevelFromAngle(float angle);

    protected abstract boolean isValidAngle(float angle);

    protected Rect getValueRect(FloatPoint centerPoint, float angle, float distanceToValue, float width, float height) {
        // The offsets place the rect's center distanceToValue dp out from centerPoint along the
        // ball-convention angle, with the y offset subtracted because screen y grows downward.
        float offsetWidth = (float) (Math.sin(angle / 180 * Math.PI) * Util.dpToPixel(distanceToValue, mContext));
        float offsetHeight = (float) (Math.cos(angle / 180 * Math.PI) * Util.dpToPixel(distanceToValue, mContext));

        float centerX = Util.dpToPixel(centerPoint.getX(), mContext) + offsetWidth;
        float centerY = Util.dpToPixel(centerPoint.getY(), mContext) - offsetHeight;

        Rect rect = new Rect((int) (centerX - Util.dpToPixel(width / 2, mContext)), (int) (centerY - Util
                .dpToPixel(height / 2, mContext)), (int) (Util.dpToPixel(width / 2, mContext) + centerX), (int) (Util
                .dpToPixel(height / 2, mContext) + centerY));

        return rect;
    }

    private void drawBall(Canvas canvas) {
        Paint mPointerPaint = new Paint();
        mPointerPaint.setColor(Color.WHITE);
        mPointerPaint.setStrokeWidth(Util.dpToPixel(ARC_PAINT_WIDTH, mContext));
        mPointerPaint.setStyle(Paint.Style.FILL);
        mPointerPaint.setAntiAlias(true);

        // Sine for x and minus cosine for y put angle 0 straight above the center and 90 to its
        // right at mRadius; coordinates stay in dp until the draw call.
        mCurrentBallPoint.setX((float) (mCenterPoint.getX() + Math.sin(mCurrentAngle / 180 * Math.PI) * mRadius));
        mCurrentBallPoint.setY((float) (mCenterPoint.getY() - 1 - Math.cos(mCurrentAngle / 180 * Math.PI) * mRadius));
        canvas.drawCircle(Util.dpToPixel(mCurrentBallPoint.getX(), mContext), Util
                .dpToPixel(mCurrentBallPoint.getY(), mContext), mBallRadius, mPointerPaint);
    }

    private void drawTips(Canvas canvas) {
        if (mNeedShowTips) {
            mTips.setBounds(getTipsRect());
            mTips.setAlpha((int) (255 * mAlphaForValueFadeOut));
            mTips.draw(canvas);
        }
    }

    private Rect getTipsRect() {
        int bgWidth = mTips.getIntrinsicWidth();
        int bgHeight = mTips.getIntrinsicHeight();

        // The box is centered horizontally on the ball at 1.2 times the drawable's width; its
        // bottom sits 2.5 ball radii above the ball center and its top 1.4 drawable heights plus
        // 1.1 ball radii above it.
        return new Rect(Util.dpToPixel(mCurrentBallPoint.getX(), mContext) - ((int) (bgWidth / 2f * 1.2)), Util
                .dpToPixel(mCurrentBallPoint.getY(), mContext) - (int) (bgHeight / 2f * 2.8) - (int) (mBallRadius * 1.1),
                Util.dpToPixel(mCurrentBallPoint.getX(), mContext) + ((int) (bgWidth / 2f * 1.2)), Util
                        .dpToPixel(mCurrentBallPoint.getY(), mContext) - (int) (mBallRadius * 2.5));
    }

    private void drawTipsValue(Canvas canvas) {
        if (mNeedShowTips) {
            Paint mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setAlpha((int) (255 * mAlphaForValueFadeOut));
            mPaint.setTextSize(mContext.getResources().getDimension(2131427414));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(1);
            mPaint.setTextAlign(Paint.Align.CENTER);

            Rect rect = getTipsRect();

            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            float top = fontMetrics.top;
            float bottom = fontMetrics.bottom;

            // Centers the text line vertically: font top is negative, so top plus (box height
            // minus text height) / 2 minus top is the baseline, then 5 pixels higher. Box 100..160
            // with metrics -30 and 8: 100 + 11 + 30 - 5 = 136.
            int baseLineY = (int) (rect.top + (rect.bottom - rect.top - bottom + top) / 2.0 - top - 5);

            // The text is re-read from the provider on every draw; a null value leaves only the
            // bubble drawn.
            mCurrentValue = mArcSeekBarValueProvider.getValueFromLevel(mCurrentLevel);

            if (mCurrentValue != null) {
                canvas.drawText(mCurrentValue, rect.centerX(), baseLineY, mPaint);
            }
        }
    }

    private RectF getRectF(float radius) {
        return new RectF(Util.dpToPixel(mCenterPoint.getX() - radius, mContext), Util.dpToPixel(mCenterPoint.getY()
                - radius, mContext), Util.dpToPixel(mCenterPoint.getX() + radius, mContext), Util.dpToPixel(mCenterPoint
                .getY() + radius, mContext));
    }

    private float getStartAngle(float startAngle) {
        return -90 + startAngle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean status = false;

        // Horizontal offset over the height above the center, matching drawBall's convention;
        // Math.atan limits the result to -90..90 degrees, and a touch level with the center gives
        // an infinite ratio and so ±90.
        double tanValue = (event.getX() - Util.dpToPixel(mCenterPoint.getX(), mContext))
                / (Util.dpToPixel(mCenterPoint.getY(), mContext) - event.getY());
        double arcTanValue = Math.atan(tanValue);
        double angle = 180 * arcTanValue / Math.PI;

        mTargetAngle = (float) angle;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A hit on the ball wins over a hit on the ring; both cancel running animations so
                // the finger takes over and the tip returns to full alpha.
                if (isBallTouched(event.getX(), event.getY())) {
                    cancelAnimation();
                    mIsBallTouched = true;
                    status = true;
                } else {
                    mIsBallTouched = false;
                    if (isArcTouched(event.getX(), event.getY())) {
                        cancelAnimation();
                        mIsArcTouched = true;
                        status = true;
                    } else {
                        status = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsBallTouched) {
                    // Only angles the subclass accepts move the ball, so dragging past an end
                    // leaves it at the last valid angle; the level is checked either way.
                    if (isValidAngle(mTargetAngle)) {
                        mCurrentAngle = mTargetAngle;
                        invalidate();
                    }

                    notifyProgressChangedIfNeed();
                } else {
                    // During a tap on the arc, moves only keep the event consumed; the ball waits
                    // for release.
                    if (mIsArcTouched) {
                        status = true;
                    } else {
                        status = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like a release. A tap animates the ball to the release
                // angle if valid and fades the tip; a drag only fades the tip. Both flags are
                // cleared for the next gesture.
                if (!mIsBallTouched) {
                    if (mIsArcTouched) {
                        if (isValidAngle(mTargetAngle)) {
                            doSmoothAnimation();
                            doValueFadeOutAnimation();
                            status = true;
                        }
                    } else {
                        status = false;
                    }
                } else {
                    doValueFadeOutAnimation();
                    status = true;
                }

                mIsBallTouched = false;
                mIsArcTouched = false;
                break;
            default:
                break;
        }

        return status;
    }

    private boolean isBallTouched(float x, float y) {
        // A hit is anything within twice the ball radius, in pixels, of the ball center drawn
        // last.
        double distance = Math.hypot(x - Util.dpToPixel(mCurrentBallPoint.getX(), mContext), y
                - Util.dpToPixel(mCurrentBallPoint.getY(), mContext))
                - mBallRadius * 2;

        return distance < 0;
    }

    private boolean isArcTouched(float x, float y) {
        double distance = Math.hypot(x - Util.dpToPixel(mCenterPoint.getX(), mContext), y
                - Util.dpToPixel(mCenterPoint.getY(), mContext))
                - Util.dpToPixel(mRadius, mContext);

        // A hit lies within twice the ball radius on either side of the circle: radius 500 px and
        // ball radius 10 accept distances strictly between 480 and 520.
        return Math.abs(distance) < mBallRadius * 2;
    }

    private void notifyProgressChangedIfNeed() {
        // The provider is called only when the level actually changes, not on each angle step.
        int level = getLevelFromAngle(mCurrentAngle);

        if (mCurrentLevel != level) {
            mCurrentLevel = level;

            mArcSeekBarValueProvider.onLevelChanged(level);
        }
    }

    public void setAngle(float angle) {
        this.mAngle = angle;
        Log.d(TAG, "setAngle:" + angle);
    }

    public float getAngle() {
        return this.mAngle;
    }

    public float getStartAngle() {
        return 0;
    }

    public float getSweepAngle() {
        return 0;
    }

    @Override
    public void setStartAngle(float startAngle) {
        // Converts a canvas angle to the ball convention (plus 90, written as minus 270, so 360
        // lower) and insets it by ARC_ANGLE_DELTA: 240 becomes -26.
        this.mStartAngle = startAngle - 270 + ARC_ANGLE_DELTA;
    }

    @Override
    public void setSweepAngle(float sweepAngle) {
        // Reads mStartAngle, so setStartAngle must be called first; subtracting two deltas insets
        // the end as much as the start: start 240 and sweep 60 give -26..26. The ball is then
        // snapped to the current level.
        this.mEndAngle = mStartAngle + sweepAngle - (ARC_ANGLE_DELTA * 2);
        updateAngleParams();
    }

    @Override
    public void setCenterPoint(FloatPoint centerPoint) {
        // Stored in dp; drawing and hit tests convert back to pixels.
        mCenterPoint.setX(Util.pixelToDp(centerPoint.getX(), mContext));
        mCenterPoint.setY(Util.pixelToDp(centerPoint.getY(), mContext));
    }

    @Override
    public void setRadius(double radius) {
        this.mRadius = Util.pixelToDp((float) radius, mContext);
    }
}
