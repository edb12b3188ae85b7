/*
 * A ScrollView whose single child can be pulled past the top or bottom scroll limit and springs
 * back when the finger lifts. onTouchEvent sends each event to processEvent when touch handling is
 * on and a child exists, then lets ScrollView scroll normally. While the scroll position sits at
 * either end, each ACTION_MOVE shifts the child's layout by 40% of the finger's travel, and the
 * child's resting bounds are saved in mTempRect on the first shift. On ACTION_UP, saved bounds
 * make animation() restore the layout and play a slide back to it. overScrollBy also widens the
 * over-scroll limit for scrolling that no touch drives.
 */
package com.huawei.camera.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.huawei.camera.util.AppUtil;

public class BounceScrollView extends ScrollView {
    private static final String TAG = "CAMERA3_" + BounceScrollView.class.getSimpleName();
    private final int mDuration = 500;
    private View mChild;
    /**
     * Child bounds before the first shift of a drag; empty means nothing is displaced, so no
     * spring-back is due.
     */
    private Rect mTempRect = new Rect();
    /**
     * Finger Y from the previous ACTION_MOVE, used to compute each move's delta.
     */
    private float mY;
    /**
     * True after the first move of a gesture, so that mY belongs to the current gesture and the
     * delta can be trusted.
     */
    private boolean mIsMoving = false;
    private boolean mCanHandleTouch = true;
    private Interpolator mInterpolator;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInterpolator = AppUtil.getInterpolator(2130968577);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is tracked; with no child, mChild stays null and processEvent is
        // never called.
        if (getChildCount() > 0) {
            this.mChild = getChildAt(0);
        }
    }

    public void setCanHandleTouch(boolean enable) {
        mCanHandleTouch = enable;
        Log.d(TAG, "setCanHandleTouch: " + enable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean execSuper = true;
        if (!mCanHandleTouch) {
            Log.d(TAG, "can not handle touch");
            execSuper = false;
            // A copy of the event turned into ACTION_CANCEL ends any drag ScrollView is tracking;
            // the copy is recycled, and the method returns false so the event is not consumed.
            MotionEvent cancelEv = MotionEvent.obtain(ev);
            cancelEv.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancelEv);
            cancelEv.recycle();
        } else {
            if (this.mChild != null) {
                processEvent(ev);
            }
        }

        if (execSuper) {
            return super.onTouchEvent(ev);
        } else {
            return execSuper;
        }
    }

    private void processEvent(MotionEvent ev) {
        // Only ACTION_MOVE and ACTION_UP are handled here; any other action leaves the child where
        // it is.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // Positive when the finger moves up: for example, a previous Y of 300 and a
                // current Y of 280 give dy = 20.
                int dy = (int) (this.mY - y);
                if (mIsMoving) {
                    // do nothing
                } else {
                    // On the first move of a gesture, mY still holds the previous gesture's last
                    // Y, so the delta is forced to 0.
                    dy = 0;
                }
                mY = y;
                if (isNeedMove()) {
                    if (mTempRect.isEmpty()) {
                        mTempRect.set(mChild.getLeft(), mChild.getTop(), mChild.getRight(),
                                mChild.getBottom());
                    }
                    // The child moves by 40% of the finger's travel and in the same direction, and
                    // shifts add up across moves: dy = -20 (finger down 20 px) lowers the top by 8
                    // px.
                    mChild.layout(mChild.getLeft(), mChild.getTop() - (int) (0.4F * dy),
                            mChild.getRight(), mChild.getBottom() - (int) (0.4F * dy));
                }
                mIsMoving = true;
                break;
            case MotionEvent.ACTION_UP:
                backAnimationIfNeed();
                break;
        }
    }

    private void backAnimationIfNeed() {
        if (isNeedAnimation()) {
            animation();
        }
        // Every release resets mIsMoving, so the next gesture's first move has no previous Y.
        mIsMoving = false;
    }

    private void animation() {
        // The Y values are offsets from the restored layout, so with a resting top of 0 and a
        // dragged top of 40, the child is drawn 40 px down and glides to 0.
        TranslateAnimation ta = new TranslateAnimation(0.0F, 0.0F, mChild.getTop(), mTempRect.top);
        ta.setInterpolator(mInterpolator);
        ta.setDuration(mDuration);
        mChild.startAnimation(ta);
        // The layout snaps back at once; the animation only moves where the child is drawn.
        mChild.layout(mTempRect.left, mTempRect.top, mTempRect.right, mTempRect.bottom);
        // Clearing the saved bounds lets the next drag record fresh bounds and stops repeat
        // animations.
        mTempRect.setEmpty();
    }

    private boolean isNeedAnimation() {
        return !mTempRect.isEmpty();
    }

    private boolean isNeedMove() {
        // offset is the largest scroll position: a child 1500 px tall in a 1000 px view gives 500,
        // so pulling works only at scrollY 0 or 500.
        int offset = mChild.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        Log.v(TAG, "scroll Y =" + scrollY);
        return (scrollY == 0) || (scrollY == offset);
    }

    private boolean superOverScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * Scrolling driven by touch passes through unchanged. Otherwise the scroll range grows by 20%,
     * and once the target passes that range, the over-scroll limit becomes the view's full height:
     * a range of 500 becomes 600, and scrollY 550 plus deltaY 80 (630) selects getHeight().
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
            int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        boolean isOver = false;
        if (isTouchEvent) {
            isOver = superOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                        scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        } else {
            int newScrollRangeY = (int) (scrollRangeY * 1.2F);
            int newMaxOverScrollY = deltaY + scrollY > newScrollRangeY ? getHeight()
                        : maxOverScrollY;
            isOver = superOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                        newScrollRangeY, maxOverScrollX, newMaxOverScrollY, isTouchEvent);
        }
        return isOver;
    }
}
