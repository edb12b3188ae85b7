/*
 * Shows a focus indicator drawable centred on a focus point and drives its show, hide and unlock
 * animation through messages handled by MainHandler. Callers such as startAnimation,
 * hideImmediately and setFocusPosOnUiThread only queue messages. The handler then flips isNeedShow
 * through show or hide, which notify the Conflictable refresher, and starts or cancels
 * focusUnlockAnimation. When that animation ends, disappear zeroes the alpha and, if
 * isNeedSetVisibilityGoneWhenCancel is set, queues a further hide message. handler, focusDrawable
 * and focusUnlockAnimation are used without null checks on these paths, so they need to be set
 * before these paths run.
 */
package com.huawei.camera2.ui.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

public class SmartFocusZoomCommonIndicator extends RotateImageView implements Conflictable {
    /**
     * MainHandler switches on the literal values 1 to 6, so each constant here must keep the value
     * its case expects.
     */
    protected static final int MSG_CANCEL_ANIMATION = 2;
    protected static final int MSG_HIDE_IMMEDIATELY = 4;
    protected static final int MSG_KEEP_LOCK = 5;
    protected static final int MSG_SET_FOCUS_POSITION = 3;
    protected static final int MSG_SET_VISIBILITY_GONE = 6;
    protected static final int MSG_START_ANIMATION = 1;

    /**
     * setFocusAlpha treats any change smaller than this as no change and skips the redraw.
     */
    private static final double DELTA_RANGE = 1e-7;
    /**
     * An animator duration scale below this counts as system animations being switched off.
     */
    private static final float DURATION_SCALE = 0.01f;
    /**
     * Delay in milliseconds before a paused unlock animation is resumed.
     */
    private static final int POST_TIME = 1500;
    private static final String TAG = "SmartFocusZoomCommonExtension";

    protected Drawable focusDrawable;
    protected Rect focusRect;
    protected AnimatorSet focusUnlockAnimation;
    /**
     * A negative focusX or focusY makes getLockRect use the view's centre on that axis.
     */
    protected int focusX;
    protected int focusY;
    protected MainHandler handler;
    /**
     * Read by disappear once the animation ends: the cancel and hide-immediately messages set it
     * to true, and the keep-lock message sets it to false.
     */
    protected boolean isNeedSetVisibilityGoneWhenCancel;
    protected int priority = 4;

    private float focusAlpha = 0.0f;
    private boolean isNeedShow = false;
    private Conflictable.Refresher refresher;

    public class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        /**
         * Every state change runs here on the handler's looper, so messages take effect in the
         * order they were queued.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Dropping a queued hide first stops a hide left over from the previous
                // animation's end from hiding the animation that starts now.
                case 1:
                    if (SmartFocusZoomCommonIndicator.this.focusUnlockAnimation != null) {
                        removeMessages(MSG_SET_VISIBILITY_GONE);
                        SmartFocusZoomCommonIndicator.this.show(true);
                        SmartFocusZoomCommonIndicator.this.focusUnlockAnimation.start();
                        return;
                    }
                    return;
                // The flag is set before cancel because Animator.cancel ends the animation, which
                // calls onAnimationEnd and so disappear, and that reads the flag.
                case 2:
                    if (SmartFocusZoomCommonIndicator.this.focusUnlockAnimation != null
                            && SmartFocusZoomCommonIndicator.this.focusUnlockAnimation.isRunning()) {
                        SmartFocusZoomCommonIndicator.this.isNeedSetVisibilityGoneWhenCancel = true;
                        SmartFocusZoomCommonIndicator.this.focusUnlockAnimation.cancel();
                        return;
                    }
                    return;
                case 3:
                    SmartFocusZoomCommonIndicator.this.setFocusPos(msg.arg1, msg.arg2);
                    return;
                // Cancelling with the flag set makes the end listener queue one more hide message;
                // the alpha is forced to 0 even if the listener is not attached.
                case 4:
                    if (SmartFocusZoomCommonIndicator.this.focusUnlockAnimation != null) {
                        SmartFocusZoomCommonIndicator.this.hide(true);
                        SmartFocusZoomCommonIndicator.this.isNeedSetVisibilityGoneWhenCancel = true;
                        SmartFocusZoomCommonIndicator.this.focusUnlockAnimation.cancel();
                        SmartFocusZoomCommonIndicator.this.setFocusAlpha(0.0f);
                        return;
                    }
                    return;
                // The flag is cleared so that the end callback fired by cancel queues no hide.
                // Setting the alpha to 1 afterwards overrides the 0 that disappear set during
                // cancel.
                case 5:
                    if (SmartFocusZoomCommonIndicator.this.focusUnlockAnimation != null) {
                        SmartFocusZoomCommonIndicator.this.show(true);
                        SmartFocusZoomCommonIndicator.this.isNeedSetVisibilityGoneWhenCancel = false;
                        SmartFocusZoomCommonIndicator.this.focusUnlockAnimation.cancel();
                        SmartFocusZoomCommonIndicator.this.setFocusAlpha(1.0f);
                        return;
                    }
                    return;
                case 6:
                    SmartFocusZoomCommonIndicator.this.hide(true);
                    return;
                default:
                    return;
            }
        }
    }

    public SmartFocusZoomCommonIndicator(Context context) {
        super(context);
    }

    public SmartFocusZoomCommonIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartFocusZoomCommonIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmartFocusZoomCommonIndicator(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Centres a drawable-sized rectangle on the focus point. Example: focus (-1, 300) in a
     * 1080-wide view with a 100x80 drawable gives centre (540, 300), half sizes 50 and 40, and
     * Rect(490, 260, 590, 340).
     */
    private Rect getLockRect() {
        int centerX = this.focusX;
        int centerY = this.focusY;
        if (centerX < 0) {
            centerX = (int) (((float) getWidth()) * 0.5f);
        }
        if (centerY < 0) {
            centerY = (int) (((float) getHeight()) * 0.5f);
        }
        int drawableWidth = this.focusDrawable.getIntrinsicWidth();
        int drawableHeight = this.focusDrawable.getIntrinsicHeight();
        int halfWidth = (int) (((float) drawableWidth) * 0.5f);
        int halfHeight = (int) (((float) drawableHeight) * 0.5f);
        return new Rect(centerX - halfWidth, centerY - halfHeight, halfWidth + centerX, halfHeight + centerY);
    }

    public int getPriority() {
        return this.priority;
    }

    protected void hide(boolean refreshUI) {
        this.isNeedShow = false;
        if (refreshUI && this.refresher != null) {
            this.refresher.refresh();
        }
    }

    public void hideImmediately() {
        // An indicator that is not visible sends nothing.
        if (getVisibility() == View.VISIBLE) {
            this.handler.sendEmptyMessage(4);
        }
    }

    /**
     * Needs focusUnlockAnimation to be set already. Each call adds one more listener to it.
     */
    protected void initFocusedAnimation() {
        this.focusUnlockAnimation.setTarget(this);
        this.focusUnlockAnimation.addListener(new AnimatorListenerAdapter() {
            // Kept in a field so that onAnimationEnd can remove a resume that is still pending.
            private Runnable resumeRunnable = new Runnable() {
                public void run() {
                    SmartFocusZoomCommonIndicator.this.focusUnlockAnimation.resume();
                }
            };

            // Runs both on a natural end and after cancel, so every path that cancels goes through
            // disappear.
            public void onAnimationEnd(Animator animation) {
                Log.debug(SmartFocusZoomCommonIndicator.TAG, "focusUnlockAnimation onAnimationEnd");
                SmartFocusZoomCommonIndicator.this.handler.removeCallbacks(this.resumeRunnable);
                SmartFocusZoomCommonIndicator.this.disappear();
            }

            public void onAnimationStart(Animator animation) {
                // With system animations off, hold the indicator for a while before letting the animation finish
                if (Util.getAnimatorDurationScale() < SmartFocusZoomCommonIndicator.DURATION_SCALE) {
                    SmartFocusZoomCommonIndicator.this.focusUnlockAnimation.pause();
                    SmartFocusZoomCommonIndicator.this.handler.postDelayed(this.resumeRunnable,
                            POST_TIME);
                }
            }
        });
    }

    public boolean needShow() {
        return this.isNeedShow;
    }

    /**
     * Moves the view's own bounds onto the lock rectangle before every draw. touchInBounds depends
     * on focusRect, which is first set here.
     */
    protected void onDraw(Canvas canvas) {
        this.focusRect = getLockRect();
        setLeft(this.focusRect.left);
        setTop(this.focusRect.top);
        setRight(this.focusRect.right);
        setBottom(this.focusRect.bottom);
        super.onDraw(canvas);
    }

    /**
     * Example: with the current alpha at 0, a request for 0 does nothing, while 1 stores the value
     * and schedules a redraw.
     */
    protected void setFocusAlpha(float alpha) {
        if (!(((double) Math.abs(this.focusAlpha - alpha)) < DELTA_RANGE)) {
            this.focusAlpha = alpha;
            postInvalidate();
        }
    }

    /**
     * postInvalidate can be called from any thread and leads to onDraw working out the rectangle
     * again from the new point.
     */
    protected void setFocusPos(int x, int y) {
        this.focusX = x;
        this.focusY = y;
        postInvalidate();
    }

    /**
     * A null point means the view's centre. The position message and the image runnable go to the
     * same handler in that order, so the move is handled before the image changes.
     */
    protected void setFocusPosOnUiThread(Point point, int resId) {
        if (point == null) {
            point = new Point((int) (((float) getWidth()) * 0.5f),
                    (int) (((float) getHeight()) * 0.5f));
        }
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = point.x;
        msg.arg2 = point.y;
        this.handler.sendMessage(msg);
        this.handler.post(new Runnable() {
            public void run() {
                SmartFocusZoomCommonIndicator.this.setImageResource(resId);
            }
        });
    }

    public void setRefresher(Conflictable.Refresher refresher) {
        this.refresher = refresher;
    }

    /**
     * Hiding uses INVISIBLE, so the view keeps its place in the layout.
     */
    public void setVisible(boolean visibility) {
        setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    protected void show(boolean refreshUI) {
        this.isNeedShow = true;
        if (refreshUI && this.refresher != null) {
            this.refresher.refresh();
        }
    }

    /**
     * cancelAnimation drops any queued start and queues a cancel first, so the cancel (2) is
     * handled before this start (1).
     */
    protected void startAnimation() {
        cancelAnimation();
        Message msg = Message.obtain();
        msg.what = 1;
        this.handler.sendMessage(msg);
    }

    /**
     * Returns false until the first draw has set focusRect. The point is tested against a
     * rectangle at the origin sized to the drawable: a 100x80 drawable accepts (99, 79) and
     * rejects (100, 0).
     */
    public boolean touchInBounds(int x, int y) {
        if (this.focusRect == null) {
            return false;
        }
        return new Rect(0, 0, this.focusDrawable.getIntrinsicWidth(),
                this.focusDrawable.getIntrinsicHeight()).contains(x, y);
    }

    private void cancelAnimation() {
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessage(2);
    }

    /**
     * Called from onAnimationEnd. It always clears the alpha but queues the hide only when the
     * flag asks for it.
     */
    private void disappear() {
        setFocusAlpha(0.0f);
        if (this.isNeedSetVisibilityGoneWhenCancel) {
            this.handler.sendEmptyMessage(6);
        }
    }
}
