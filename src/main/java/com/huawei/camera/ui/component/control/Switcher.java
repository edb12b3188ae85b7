/*
 * Draws the capture modes as a horizontal row of text labels, centres the current one, and
 * switches modes on a tap or a horizontal swipe. updateUi, posted to the UI thread, rebuilds the
 * label list from the favourite modes, or shows only the current mode when it is not a favourite.
 * updateCurrentModeUi then recomputes every label's left edge around the centred current label and
 * either redraws at once or runs a 250 ms slide. Taps and swipes reach setCurrentMode through
 * GestureRecognizer; it sets the menu parameter and applies it on a background thread, restoring
 * the old value on failure. Drawing, hit testing and positioning all share mModeList,
 * mCurrentModeView and mLastModeView.
 */
package com.huawei.camera.ui.component.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.gesture.GestureRecognizer;
import com.huawei.camera.controller.gesture.OnSingleTapUpListener;
import com.huawei.camera.controller.gesture.OnSlideListener;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.AbstractMenuParameter;
import com.huawei.camera.model.parameter.menu.FavouriteCaptureModeParameter;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that manages switching the capture mode.
 */
public class Switcher extends View implements OnSingleTapUpListener, OnSlideListener, MenuUi,
        SwitcherSlide {

    /**
     * Interface definition for a callback to be invoked when the mode has
     * changed.
     */
    public interface OnModeChangedListener {
        /**
         * Called when the mode changes.
         * 
         * @param parameterClass
         *            the parameter class
         * @return true if mode change handled
         */
        boolean onModeChanged(Class parameterClass);
    }

    private static final String TAG = "CAMERA3_"
        + Switcher.class.getSimpleName();

    /**
     * One label in the row; it keeps both its previous and its new left edge so onDraw can slide
     * it between them.
     */
    private class ModeView {
        private Support mSupport;
        /**
         * Zero means no previous position, and getLeft(percentage) then jumps straight to mLeft.
         */
        private int mLastLeft;
        private int mLeft;

        private ModeView(Support support) {
            mSupport = support;
        }

        public String getText() {
            return mSupport.getTitle();
        }

        public int getLeft() {
            return mLeft;
        }

        /**
         * Interpolates from the previous left edge to the new one; for example mLastLeft 100,
         * mLeft 40 and percentage 0.5 give 100 - 30 = 70. A percentage above 1 returns the target.
         */
        public int getLeft(float percentage) {
            if (mLastLeft == 0 || percentage > 1.0f) {
                return mLeft;
            }
            return mLastLeft - (int) ((mLastLeft - mLeft) * percentage);
        }

        /**
         * Each call shifts the current edge into mLastLeft, so a slide starts from the position of
         * the layout just before.
         */
        public void setLeft(int left) {
            mLastLeft = mLeft;
            mLeft = left;
        }

        /**
         * The width is the measured text width only, so it follows mTextPaint's text size; padding
         * is added by callers.
         */
        public int getWidth() {
            return (int) mTextPaint.measureText(this.getText());
        }

        /**
         * The hit area reaches mTextPadding beyond each side of the text, doubled on the outer
         * side of the first and last labels. y must lie between 0 and the view's bottom edge.
         */
        public boolean inRect(float x, float y) {
            int index = mModeList.indexOf(this);
            if (x > mLeft - (index == 0 ? mTextPadding * 2 : mTextPadding) && x < mLeft
                    + this.getWidth() + (index == mModeList.size() - 1
                    ? mTextPadding * 2 : mTextPadding) && y > 0 && y < getBottom()) {
                return true;
            }

            return false;
        }

        public Support getMode() {
            return mSupport;
        }
    }

    private CameraContext mCameraContext;
    private Context mContext;
    private MenuParameter mMenuParameter;
    private List<Support> mSupports;
    private List<Support> mFavouriteSupports;
    private List<ModeView> mModeList = new ArrayList<ModeView>();

    private int mTextPadding;
    private GestureRecognizer mGestureRecognizer;
    private Paint mTextPaint;
    private int mAscent;

    private ModeView mCurrentModeView;
    private ModeView mLastModeView;
    /**
     * Milliseconds since the slide began; onDraw compares it against 250 for progress and 0.8 for
     * the highlight colour. The starting value of 1.0 means no slide is running.
     */
    private float mTimeDiff = 1.0f;
    private long mAnimationStartTime;
    /**
     * Each label picks one of these by its position in the row in onDraw, so labels at different
     * positions ease at different rates.
     */
    private final Interpolator[] mAnimationInterpolators = {
        new AccelerateInterpolator(1.0f), new AccelerateInterpolator(0.5f),
        new AccelerateInterpolator(0.2f), new AccelerateInterpolator(0.1f),
        new AccelerateInterpolator(0.1f)
    };

    /**
     * Re-posts itself every 10 ms and redraws each time, stopping once 250 ms have passed since
     * mAnimationStartTime.
     */
    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            mTimeDiff = (float) (System.currentTimeMillis() - mAnimationStartTime);
            invalidate();
            if (!(mTimeDiff >= 250.0f)) {
                postDelayed(mAnimationRunnable, 10);
            }
        }
    };

    /**
     * Runs as a post so the list and label state change on the UI thread. It returns early if the
     * menu parameter, the favourite parameter or either support list is missing.
     */
    @Override
    public void updateUi(boolean isFromInternal) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mMenuParameter == null) {
                    return;
                }
                mSupports = mMenuParameter.getSupports();
                FavouriteCaptureModeParameter favouriteMode = mCameraContext
                    .getParameter(FavouriteCaptureModeParameter.class);

                // Parameters may be null, so keep this check.
                if (favouriteMode == null) {
                    return;
                }
                mFavouriteSupports = favouriteMode.getSupports();
                if (mSupports == null || mFavouriteSupports == null) {
                    return;
                }
                updateModeListUi(mSupports, mFavouriteSupports, mModeList, mMenuParameter.get()
                        .toString());
                // The current value is looked up in the full support list, so the matching label
                // becomes current even when it is not a favourite.
                int index = mMenuParameter.findIndexByValue(mMenuParameter.get().toString());
                updateCurrentModeUi(mSupports.get(index));
                setContentDescription(mMenuParameter.getContentDescription());
                // Sends an accessibility focus event so the new mode's description is announced.
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            }
        });
    }

    /**
     * If the current mode is not a favourite, the row shows that mode alone. Otherwise the row is
     * rebuilt only when the favourites differ, so the existing ModeView objects keep their
     * positions and can slide.
     */
    private void updateModeListUi(List<Support> supports,
            List<Support> favouriteSupports, List<ModeView> modeList, String currentValue) {
        if (!CollectionUtil.containsSupportValue(favouriteSupports, currentValue)) {
            final int index = mMenuParameter.findIndexByValue(currentValue);
            setMode(supports.get(index));
        } else if (isFavouriteChanged(favouriteSupports, modeList)) {
            setMode(favouriteSupports);
        }
    }

    /**
     * The lists differ if their sizes differ or if any position holds a different value; order
     * matters.
     */
    private boolean isFavouriteChanged(List<Support> favouriteSupports, List<ModeView> modeList) {
        if (favouriteSupports.size() != modeList.size()) {
            return true;
        }

        for (int i = 0; i < favouriteSupports.size(); i++) {
            if (!favouriteSupports.get(i).getValue().equals(modeList.get(i).getMode().getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Unregisters from the menu parameter so it stops calling updateUi on this view.
     */
    @Override
    public void release() {
        mMenuParameter.removeMenuUi(this);
    }

    @Override
    public void setSupportIndex(int index) {
        // Do nothing
    }

    /**
     * Constructor of <code>Switcher</code>.
     * 
     * @param context
     *            The current context.
     * @param preference
     *            Menu preference.
     */
    public Switcher(Context context, MenuPreference preference) {
        super(context);
        mContext = context;
        // The context must be a CameraActivity, which supplies the camera context.
        mCameraContext = ((CameraActivity) mContext).getCameraContext();
        initialize(preference);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A value of 1.0 draws every label at its final position.
        float percentageUnit = 1.0f;
        // Labels slide only when there is a previous label and the current mode is a favourite;
        // then, for example, 125 ms elapsed gives 0.5.
        boolean isAnimation = (mLastModeView != null)
            && (mFavouriteSupports.contains(mCurrentModeView.getMode()));
        if (isAnimation) {
            percentageUnit = mTimeDiff / 250.0f;
        }
        if (percentageUnit > 1.0f) {
            percentageUnit = 1.0f;
        }
        for (int i = 0; i < mModeList.size(); i++) {
            ModeView v = mModeList.get(i);
            // The current label gets the highlight colour resource once mTimeDiff reaches 0.8;
            // every other label gets the other colour.
            int colorRes = v.equals(mCurrentModeView)
                    && mTimeDiff >= 0.8
                            ? 2131296259 : 2131296258;
            mTextPaint.setColor(mContext.getResources().getColor(colorRes));
            // When the previous current label now lies right of the new one, positions count from
            // the left end; otherwise they count from the right end. The order used picks each
            // label's interpolator.
            int interpolatorIndex = mLastModeView != null
                    && mLastModeView.getLeft() > mCurrentModeView.getLeft() ? i : mModeList.size()
                    - 1 - i;
            // The baseline sits at the top padding minus the ascent, which is negative, so the
            // text top lines up with the padding.
            canvas.drawText(v.getText(),
                    v.getLeft(mAnimationInterpolators[interpolatorIndex].getInterpolation(
                            percentageUnit)),
                    (getPaddingTop() - mAscent), mTextPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event reaches the recognizer first so the tap and slide callbacks fire, and normal
        // dispatch still follows.
        mGestureRecognizer.onTouchEvent(event);
        return super.dispatchTouchEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN inside a label makes the rest of that gesture come to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isInModeRect((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return super.onTouchEvent(event);

    }

    private boolean isInModeRect(float x, float y) {
        for (ModeView v : mModeList) {
            if (v.inRect(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if given position is in mode rect.
     * <p>
     * Note: Given position should be relative to top left of screen.
     * 
     * @param gX x position
     * @param gY y position
     */
    public boolean isInRect(float gX, float gY) {
        // Subtracts the view's screen position so the point becomes local to the view, which is
        // what ModeView.inRect expects.
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        return isInModeRect(gX - location[0], gY - location[1]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getMeasuredWidth(widthMeasureSpec), getMeasuredHeight(heightMeasureSpec));
    }

    /**
     * Without an exact size, the width is the sum of each label's text width plus twice the
     * padding. For example, labels of 80 and 60 with padding 10 give 160, capped by the AT_MOST
     * size.
     */
    private int getMeasuredWidth(int measureSpec) {
        int result = 0;
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specModel == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            for (ModeView v : mModeList) {
                result = (int) (result + (mTextPaint.measureText(v.getText())) + mTextPadding * 2);
            }
            if (specModel == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int getMeasuredHeight(int measureSpec) {
        int result;
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // The ascent is cached here for onDraw, so drawing depends on a measure pass having run
        // first.
        mAscent = (int) mTextPaint.ascent();
        if (specModel == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // The ascent is negative, so the height is the text height plus the vertical padding,
            // which initialize sets to 0.
            result = (int) (-mAscent + mTextPaint.descent()) + getPaddingTop()
                    + getPaddingBottom();
            if (specModel == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * The first label whose hit area holds the tap is requested as the new mode.
     */
    @Override
    public boolean onSingleTapUp(int x, int y) {
        for (ModeView v : mModeList) {
            if (v.inRect(x, y)) {
                setCurrentMode(v.getMode());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onSlide(float velocityX, float velocityY) {
        // Only mainly horizontal swipes count; a positive x velocity goes to slideRight, which
        // selects the label before the current one.
        if (Math.abs(velocityX) >= Math.abs(velocityY)) {
            return velocityX > 0 ? slideRight() : slideLeft();
        }
        return false;
    }

    /**
     * The text size and padding come from dimension resources, and the horizontal view padding is
     * set to the text padding. The view registers with the menu parameter before the first
     * updateUi post builds the label list.
     */
    private void initialize(MenuPreference preference) {
        mGestureRecognizer = new GestureRecognizer(mContext);
        mGestureRecognizer.setOnSingleTapUpListener(this);
        mGestureRecognizer.setOnSlideListener(this);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mContext.getResources().getDimension(2131427338));
        mTextPadding = (int) mContext.getResources().getDimension(2131427337);
        setPadding(mTextPadding, 0, mTextPadding, 0);
        mMenuParameter = (MenuParameter) mCameraContext.getParameter(preference.getParameterClass());
        mMenuParameter.addMenuUi(this);
        mSupports = mMenuParameter.getSupports();
        mFavouriteSupports = ((AbstractMenuParameter) mCameraContext
            .getCurrentParameter(FavouriteCaptureModeParameter.class))
            .getSupports();
        updateUi(false);
    }

    /**
     * Set the supported mode.
     * 
     * @param supports The supported mode.
     */
    public void setMode(List<Support> supports) {
        // Fresh ModeView objects have no previous position, so they appear at their places without
        // sliding.
        mModeList.clear();
        for (Support support : supports) {
            ModeView v = new ModeView(support);
            mModeList.add(v);
        }
    }

    public void setMode(Support support) {
        mModeList.clear();
        ModeView v = new ModeView(support);
        mModeList.add(v);
    }

    /**
     * Update the Ui of current mode.
     * 
     * @param support The update mode.
     */
    public void updateCurrentModeUi(Support support) {
        // The previous label is kept for sliding only when the row has more than one label; a
        // single label is redrawn without motion.
        mLastModeView = mModeList.size() > 1 ? mCurrentModeView : null;
        for (ModeView v : mModeList) {
            if (v.getMode().getValue().equals(support.getValue())) {
                // Returns before any layout or redraw if the matching label is already current.
                if (v.equals(mCurrentModeView)) {
                    return;
                }
                mCurrentModeView = v;
            }
        }
        // Positions come from getWidth(), so before layout the current label is centred on a zero
        // width.
        calculateModeViewPosition();
        if (mLastModeView != null && mFavouriteSupports.contains(mCurrentModeView.getMode())) {
            startAnimationDraw();
        } else {
            invalidate();
        }
    }

    /**
     * Removing the pending runnable first restarts a running slide from zero rather than running
     * two loops.
     */
    private void startAnimationDraw() {
        removeCallbacks(mAnimationRunnable);
        mAnimationStartTime = System.currentTimeMillis();
        mTimeDiff = 0f;
        postDelayed(mAnimationRunnable, 10);
    }

    /**
     * Set current mode.
     * 
     * @param mode
     *            The mode to switch to.
     */
    public void setCurrentMode(final Support mode) {
        // Requests are ignored while the view is hidden or when no mode is given.
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        if (mode == null) {
            return;
        }
        final String oldValue = mMenuParameter.get();
        // Switches only when a current value exists and differs. The menu value changes at once,
        // the camera context applies it on a separate thread, and the old value is restored if
        // that fails.
        if (oldValue != null && !oldValue.equals(mode.getValue())) {
            mMenuParameter.set(mode.getValue());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!mCameraContext.setParameter((Parameter) mMenuParameter)) {
                        Log.d(TAG, "switch mode: " + mode.getTitle() + " failure");
                        mMenuParameter.set(oldValue);
                    } else {
                        Log.d(TAG, "switch mode: " + mode.getTitle());
                    }
                }
            }, "CaptureModeSwitching").start();
        }
    }

    /**
     * Centres the current label, then chains outwards. For example, width 400 and a current label
     * of 80 give left 160; a 60-wide label before it gets 160 - 60 - 20 = 80 with padding 10, and
     * a following label gets 160 + 80 + 20 = 260.
     */
    private void calculateModeViewPosition() {
        if (mCurrentModeView != null) {
            mCurrentModeView.setLeft((getWidth() - mCurrentModeView.getWidth()) / 2);
            int index = mModeList.indexOf(mCurrentModeView);
            ModeView lastView = null;
            ModeView currentView = null;
            for (int i = index - 1; i >= 0; i--) {
                currentView = mModeList.get(i);
                lastView = mModeList.get(i + 1);
                currentView.setLeft(lastView.getLeft() - currentView.getWidth() - mTextPadding * 2);
            }
            for (int i = index + 1; i < mModeList.size(); i++) {
                currentView = mModeList.get(i);
                lastView = mModeList.get(i - 1);
                currentView.setLeft(lastView.getLeft() + lastView.getWidth() + mTextPadding * 2);
            }
        }
    }

    @Override
    public boolean slideLeft() {
        // Moves to the next label and returns false at the last one. With no current label,
        // indexOf gives -1 and the first label is chosen.
        final int index = mModeList.indexOf(mCurrentModeView);
        if (index == mModeList.size() - 1) {
            return false;
        } else {
            setCurrentMode(mModeList.get(index + 1).getMode());
            return true;
        }
    }

    @Override
    public boolean slideRight() {
        final int index = mModeList.indexOf(mCurrentModeView);
        // Returns false at the first label, and also when there is no current label (index -1).
        if (index <= 0) {
            return false;
        } else {
            setCurrentMode(mModeList.get(index - 1).getMode());
            return true;
        }
    }
}
