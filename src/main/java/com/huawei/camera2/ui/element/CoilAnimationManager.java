/*
 * Draws a ring of bitmap-textured arcs that sweeps around a rectangle once per animation cycle,
 * and records play and pause segments so the sweep position can be rebuilt. setDuration builds an
 * ObjectAnimator that drives setElapsed through the "Elapsed" property. setElapsed recomputes the
 * arc angles and asks the callback to invalidate, after which the host calls draw. start, pause
 * and resume push timestamps, speeds and angles onto parallel stacks, and adjust rolls back the
 * newest closed segment. saveRecordInfo and resumeRecordInfo persist that state in preferences as
 * one colon-separated string; playback calls do nothing before setDuration, and draw paints
 * nothing before setShowRect.
 */
package com.huawei.camera2.ui.element;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;

import com.huawei.camera2.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.Stack;
import java.util.Vector;

/**
 * Management of the coil's Animation
 */
public class CoilAnimationManager {
    private static final String TAG = CoilAnimationManager.class.getSimpleName();
    /**
     * Static, so all instances share it: each constructor call with images overwrites it, and
     * CoilProperty and setShowRect read it.
     */
    private static Context mContext;
    private int mCoilPropertysIndex = 0;
    private Vector<CoilProperty> mCoilPropertysVector = new Vector<CoilProperty>();
    private float mAngle;
    private float mStartAngle;
    private ObjectAnimator mAnimator;
    private long mDuration;
    private DrawableInvalidateCallback mDrawableInvalidateCallback;
    private RectF drawBounds;
    /**
     * Stored play position in ms of unscaled time, with speedRatio divided out; 0 means nothing is
     * stored, which start, pause and resume each test.
     */
    private long currentValue = 0;
    /**
     * The start, stop and speed stacks hold one entry per play segment: elapsedRealtime at each
     * start or new resume, at each new pause, and the speedRatio then in force.
     */
    private Stack startTimeStack = new Stack<Long>();
    private Stack stopTimeStack = new Stack<Long>();
    private Stack speedStack = new Stack<Float>();
    /**
     * mStartAngle captured at each new pause; draw turns each entry into a short marker on the
     * ring.
     */
    private Stack angleStack = new Stack<Float>();
    /**
     * Multiplies the animator duration at start and resume: 2.0 turns a 4000 ms cycle into 8000
     * ms, so larger values play slower.
     */
    private float speedRatio = 1.0f;
    private boolean isPlaying = false;
    /**
     * With a null or empty id array nothing is set and the image list stays empty, while draw
     * needs at least one image. mContext is assigned before the loop because each CoilProperty
     * reads it while loading its bitmap.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public CoilAnimationManager(Context context, int[] ImagesId, DrawableInvalidateCallback callback) {
        if (ImagesId != null && ImagesId.length > 0) {
            mContext = context;
            mDrawableInvalidateCallback = callback;
            mCoilPropertysIndex = 0;
            for (int i = 0; i < ImagesId.length; i++) {
                mCoilPropertysVector.add(new CoilProperty(context.getResources(), ImagesId[i]));
            }
        }
    }

    /**
     * set Coil Animation show Rect
     */
    public void setShowRect(int width, int height, float delta) {
        float mCoilAnimationShutterRightBottomDelta = mContext.getResources().
                getDimension(R.dimen.coil_shutter_bottom_margin);
        if (AppUtil.isTabletProduct()) {
            mCoilAnimationShutterRightBottomDelta = UIUtil.reparamsMarginOfDPI(
                    mContext.getResources().getDimension(R.dimen.lock_shutter_button_size),
                    mContext.getResources().getDimension(R.dimen.coil_shutter_bottom_margin),
                    mContext.getResources().getDimension(R.dimen.coil_shutter_bottom_margin));
        }
        // Left and top are inset by delta dp, right and bottom also by the shutter margin: a
        // 300x300 area, delta of 10 px and margin of 20 px give (10, 10, 270, 270).
        drawBounds = new RectF(Util.dpToPixel(delta, mContext), Util.dpToPixel(delta, mContext),
                width - Util.dpToPixel(delta, mContext) - mCoilAnimationShutterRightBottomDelta,
                height - Util.dpToPixel(delta, mContext) - mCoilAnimationShutterRightBottomDelta);
    }

    public void draw(Canvas canvas) {
        if (drawBounds != null ) {
            int current = this.mCoilPropertysIndex;
            int next = 0;
            // next and newNext wrap to 0 rather than modulo the size: with three images and index
            // 1, next is 2 and newNext 0; with index 2 both are 0.
            if(this.mCoilPropertysIndex + 1 >= this.mCoilPropertysVector.size()) {
                next = 0;
            } else {
                next = this.mCoilPropertysIndex + 1;
            }
            int newNext = 0;
            if(this.mCoilPropertysIndex + 2 >= this.mCoilPropertysVector.size()) {
                newNext = 0;
            } else {
                newNext = this.mCoilPropertysIndex + 2;
            }
            // The current image fills the part of the ring ending where the next arc starts, with
            // a one-degree gap at each end: mStartAngle 2 and mAngle 270 give an arc from -87
            // sweeping 88.
            this.drawCoil(canvas, this.mCoilPropertysVector.elementAt(current), this.drawBounds, mStartAngle-(360-mAngle)+1,
                    360-mAngle-2, false);
            this.drawCoil(canvas, this.mCoilPropertysVector.elementAt(next), this.drawBounds, mStartAngle, mAngle, false);
            // While paused the newest marker, pushed by that pause, is skipped; with no markers
            // and not playing, size is -1 and the loop does not run.
            int size = isPlaying ? angleStack.size() : angleStack.size()-1;
            for (int i = 0; i < size; i++) {
                // Each marker snaps toward zero to a multiple of 5 and draws a 5-degree segment
                // from 2 degrees before it: 47.3 gives index 9 and an arc from 43 to 48.
                int index = (int) ((Float)angleStack.get(i) / 5) ;
                this.drawCoil(canvas, this.mCoilPropertysVector.elementAt(newNext), this.drawBounds, index * 5 - 2, 5, false);
            }
        }
    }

    /**
     * A new 40 px stroke paint per call, whose shader colours the arc from the bitmap at the same
     * canvas position.
     */
    private void drawCoil(Canvas canvas, CoilProperty coilProperty, RectF rectf, float startAngle, float angle,
            boolean useCenter) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(40);
        paint.setAntiAlias(true);
        paint.setShader(coilProperty.getBitmapShader());
        canvas.drawArc(rectf, startAngle, angle, useCenter, paint);
    }

    public void setDuration(long duration) {
        setDuration(duration, true);
    }

    /**
     * Elapsed runs linearly from 0 to the duration in seconds, so setElapsed receives seconds into
     * the cycle. Without loop the animator never repeats, so the image index never advances.
     */
    public void setDuration(long duration,boolean loop) {
        this.mDuration = duration;
        this.mAnimator = ObjectAnimator.ofFloat(this, "Elapsed", new float[] { 0, this.mDuration / 1000.0f });
        this.mAnimator.setDuration(duration);
        if (loop) {
            // Every repeat advances the image index so the ring colours cycle.
            this.mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.mAnimator.setRepeatMode(ValueAnimator.RESTART);
        }
        this.mAnimator.setInterpolator(new LinearInterpolator());
        this.mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                upCoilPropertysIndex();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    public void start() {
        if (this.mAnimator != null) {
            Log.d(TAG, "start duration is " + mDuration + " speedRatio is " + speedRatio);
            // mDuration keeps the unscaled value, so a later setSpeed applies at the next start or
            // resume.
            this.mAnimator.setDuration((long)(mDuration * speedRatio));
            this.mAnimator.start();
            this.isPlaying = true;
            // A nonzero currentValue means a stored position exists (after pause or
            // resumeRecordInfo); playback continues from it, and a new start record is opened.
            if (currentValue != 0) {
                this.mAnimator.setCurrentPlayTime((long) (currentValue * speedRatio));
                currentValue = 0;
            } else {
                this.mAnimator.setCurrentPlayTime(0);
            }
            long mStartTime = SystemClock.elapsedRealtime();
            startTimeStack.push(mStartTime);
            speedStack.push(speedRatio);
        }
    }

    /**
     * Clears all stacks and the stored position, so the next start plays from 0 with no markers.
     */
    public void stop() {
        if (this.mAnimator != null) {
            Log.d(TAG, "stop coilanimation");
            currentValue = 0;
            this.mAnimator.cancel();
            this.isPlaying = false;
            startTimeStack.clear();
            stopTimeStack.clear();
            speedStack.clear();
            angleStack.clear();
        }
    }

    public void pause() {
        pause(true);
    }

    /**
     * Stores a position only if none is stored, so a second pause before a resume keeps the first;
     * the animator is cancelled either way. isNew false stores without closing a segment or adding
     * a marker.
     */
    public void pause(boolean isNew) {
        if (this.mAnimator != null) {
            if (currentValue == 0) {
                long value = this.mAnimator.getCurrentPlayTime();
                // A play time of 0 counts as a full cycle, keeping currentValue nonzero.
                if (value == 0) {
                    value = this.mAnimator.getDuration();
                }
                // Unscaled time: 6000 ms played at ratio 2 stores 3000.
                currentValue = (long)(value / speedRatio);
                Log.d(TAG, "pause value " + currentValue);
                if (isNew) {
                    long mPauseTime = SystemClock.elapsedRealtime();
                    stopTimeStack.push(mPauseTime);
                    angleStack.push(mStartAngle);
                }
            }
            this.mAnimator.cancel();
            this.isPlaying = false;
        }
    }

    public void resume() {
        resume(true);
    }

    /**
     * Seeks to the stored position rescaled by the current speedRatio, so a speed change while
     * paused keeps the same point in the cycle.
     */
    private void resume(boolean isNew) {
        if (this.mAnimator != null) {
            this.mAnimator.setDuration((long)(mDuration * speedRatio));
            this.mAnimator.start();
            this.isPlaying = true;
            this.mAnimator.setCurrentPlayTime((long)(currentValue * speedRatio));
            Log.d(TAG, "resume set duration " + (long)(mDuration * speedRatio) + " play time " + (long)(currentValue * speedRatio));
            currentValue = 0;
            if (isNew) {
                long mResumeTime = SystemClock.elapsedRealtime();
                startTimeStack.push(mResumeTime);
                speedStack.push(speedRatio);
            }
        }
    }

    /**
     * Runs only when every start has a matching stop and speed entry and at least one exists;
     * angleStack must hold at least one entry too.
     */
    public void adjust() {
        if (this.mAnimator != null && stopTimeStack.size() == startTimeStack.size()
                && stopTimeStack.size() == speedStack.size()) {
            int size = stopTimeStack.size();
            if (0 == size) {
                return;
            }
            currentValue = 0;
            // Sums each segment's unscaled length: 1000 to 3000 at ratio 1 and 5000 to 6000 at
            // ratio 2 give 2000 + 500 = 2500.
            for (int i = 0; i < size; i++) {
                long stopTime = (long)stopTimeStack.get(i);
                long startTime = (long)startTimeStack.get(i);
                float speedRatio = (float)speedStack.get(i);
                currentValue = currentValue + (long)((stopTime - startTime)/speedRatio);
            }
            long stopTime = (long)stopTimeStack.pop();
            long startTime = (long)startTimeStack.pop();
            float speedRatio = (float)speedStack.pop();
            // Removing the newest segment leaves the position before it: 2500 - 500 = 2000.
            currentValue = currentValue - (long)((stopTime - startTime)/speedRatio);
            Log.d(TAG, "adjust, current is " + currentValue);
            angleStack.pop();
            // Seeks there and pauses; false stops both calls pushing records, and pause re-reads
            // the play time because resume cleared currentValue.
            resume(false);
            pause(false);
        }
    }

    public void setSpeed(float ratio) {
        Log.d(TAG, "set speedRatio is " + speedRatio);
        speedRatio = ratio;
    }

    /**
     * Five fields, each ended by ':'; stacks render as bracketed comma lists with no ':', so the
     * fields split back cleanly.
     */
    public void saveRecordInfo() {
        Log.d(TAG, "saveRecordInfo");
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(currentValue)).append(":");
        sb.append(startTimeStack.toString()).append(":");
        sb.append(stopTimeStack.toString()).append(":");
        sb.append(speedStack.toString()).append(":");
        sb.append(angleStack.toString()).append(":");
        Log.d(TAG, sb.toString());
        PreferencesUtil.writeCoilAnimationState(sb.toString());
    }

    public void resumeRecordInfo() {
        Log.d(TAG, "resumeRecordInfo");
        String string = PreferencesUtil.readCoilAnimationState();
        String[] tmp = string.split(":");
        // split drops the trailing empty field, so a well-formed record gives exactly 5 parts; any
        // other count changes nothing. The next start resumes from the restored currentValue.
        if (tmp.length == 5) {
            currentValue = SecurityUtil.parseLong(tmp[0]);
            Log.d(TAG, "values are " + currentValue);
            PreferencesUtil.constructStackFromString(startTimeStack, tmp[1]);
            PreferencesUtil.constructStackFromString(stopTimeStack, tmp[2]);
            PreferencesUtil.constructFloatStackFromString(speedStack, tmp[3]);
            PreferencesUtil.constructFloatStackFromString(angleStack, tmp[4]);
            Log.d(TAG, "start stack " + startTimeStack.toString());
            Log.d(TAG, "stop stack " + stopTimeStack.toString());
            Log.d(TAG, "speed stack " + speedStack.toString());
            Log.d(TAG, "angle stack " + angleStack.toString());
        }
    }

    @SuppressWarnings("unused")
    public void setElapsed(float paramFloat) {
        this.mStartAngle = -88 + paramFloat * 360 / (mDuration / 1000.0f);
        this.mAngle = 360 - (paramFloat * 360 / (mDuration / 1000.0f));
        if (this.mDrawableInvalidateCallback != null) {
            this.mDrawableInvalidateCallback.invalidate();
        }
    }

    private void upCoilPropertysIndex() {
        this.mCoilPropertysIndex = this.mCoilPropertysIndex + 1;
        if (this.mCoilPropertysIndex >= this.mCoilPropertysVector.size()) {
            this.mCoilPropertysIndex = 0;
        }
    }

    /**
     * callback function,such as provide of invalidate,or others
     */
    public interface DrawableInvalidateCallback {

        public void invalidate();
    }

    /**
     * Holds one image as a clamped BitmapShader, loaded through the static mContext, which must
     * already be set.
     */
    private static class CoilProperty {

        private BitmapShader mBitmapShader;
        public CoilProperty(Resources resources, int ImageId) {
            this.mBitmapShader = new BitmapShader(BitmapUtil.getBitmap(mContext, ImageId), Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
        }

        public BitmapShader getBitmapShader() {
            return this.mBitmapShader;
        }
    }
}
