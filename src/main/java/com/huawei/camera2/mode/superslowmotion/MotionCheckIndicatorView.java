/*
 * Shows a draggable square over the camera preview that marks the area checked for motion, plus a
 * guidance text shown only on the first inflation. setPreviewLayoutSize must run before anything
 * is drawn: it centres the square in a 4:3 area derived from the preview width, and until then
 * onDraw does nothing of its own. onTouch drags the square inside the view's bounds, and onDraw
 * turns the square's rect and the alpha set through changeVisible into layout margins and
 * background alpha. While the guidance is visible on a non-landscape product, an orientation
 * listener registered on the app bus supplies the angle onDraw uses to rotate the canvas.
 */
package com.huawei.camera2.mode.superslowmotion;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.UiController;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.MathUtil;
import com.squareup.otto.Subscribe;

public class MotionCheckIndicatorView extends RelativeLayout implements   View.OnTouchListener {
    private static final String TAG = MotionCheckIndicatorView.class.getSimpleName();
    /**
     * Starts at zero size; onDraw stays inert while the rects are null, which lasts until
     * setPreviewLayoutSize replaces this value.
     */
    private Size mPreviewLayoutSize = new Size(0, 0);
    private UiController uiController;
    private Bus mBus;

    /**
     * Drawable alpha from 0 to 255 for the square's background; it is changed only by
     * changeVisible and applied in onDraw.
     */
    private int mAlpha;
    /**
     * The centred starting square; tips are placed above it even after the current square has been
     * dragged away.
     */
    private Rect mOriginalRect;
    /**
     * At first the same object as mOriginalRect; each drag replaces it with a new Rect, so the
     * original never moves.
     */
    private Rect mCurrentCheckRect;
    /**
     * When false, drags are ignored but touches still hide the tips and track the down point.
     */
    private boolean mIsMoveEnable = true;
    private boolean mIsTouchOnCheckRect = false;
    /**
     * Compared against the Manhattan distance (|dx| + |dy|) from the down point.
     */
    private static final float MOTION_CHECK_INDICATOR_TOUCH_SLOP = AppUtil.dpToPixel(3);

    /**
     * Raw screen coordinates give the drag delta; view-local ones give the base point of the new
     * centre.
     */
    private int mDownRawX;
    private int mDownRawY;
    private int mDownX;
    private int mDownY;
    private RectF mTipsRect = new RectF();
    /**
     * Stops the orientation listener from being registered twice across attach calls.
     */
    private boolean mHasRegister = false;
    private int mTargetDegree = 0;

    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();
    private TextView mCheckAreaTips;
    private View mCheckAreaView;
    /**
     * Side length of the square; the square is always this size, whatever the preview size.
     */
    private static final int MOTION_CHECK_RECT_LENGTH = AppUtil.dpToPixel(120);
    public MotionCheckIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this the margins, alpha and rotation would
        // never be applied.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views can be looked up only after inflation has created them.
        initCheckDrawable();
    }

    private void initCheckDrawable() {
        mCheckAreaView = findViewById(R.id.check_area_view);
        mCheckAreaView.setVisibility(VISIBLE);

        mCheckAreaTips = (TextView) findViewById(R.id.check_area_tips);
        // The first inflation writes "on", so the guidance shows once and stays hidden on every
        // later inflation.
        if (PreferencesUtil.readString("persist_never_restore", "super_slow_guidance", "off")
                .equals("on")) {
            mCheckAreaTips.setVisibility(GONE);
        } else {
            mCheckAreaTips.setVisibility(VISIBLE);
            PreferencesUtil.writeString("persist_never_restore", "super_slow_guidance", "on");
        }
    }

    /**
     * Redraws only when the alpha actually changes; postInvalidate can be called from any thread.
     */
    public void changeVisible(int alpha) {
        if (mAlpha != alpha) {
            Log.i(TAG, "set drawable alpha : " + alpha);
            mAlpha = alpha;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mOriginalRect == null || mCurrentCheckRect == null) {
            return;
        }
        mCheckAreaView.getBackground().setAlpha(mAlpha);
        // The square is positioned through layout margins rather than painted on the canvas.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCheckAreaView.getLayoutParams();
        lp.leftMargin = mCurrentCheckRect.left;
        lp.topMargin = mCurrentCheckRect.top;
        lp.width = MOTION_CHECK_RECT_LENGTH;
        lp.height = MOTION_CHECK_RECT_LENGTH;
        mCheckAreaView.setLayoutParams(lp);
        if (mCheckAreaTips.getVisibility() == VISIBLE) {
            RelativeLayout.LayoutParams textViewLp = (RelativeLayout.LayoutParams) mCheckAreaTips.getLayoutParams();
            if (textViewLp != null) {
                // Tips may take up two thirds of the preview width, and their bottom sits 12dp
                // above the original square, using the height measured in the last layout.
                mCheckAreaTips.setMaxWidth(mPreviewLayoutSize.getWidth() * 2 / 3);
                textViewLp.topMargin = mOriginalRect.top - AppUtil.dpToPixel(12) - mCheckAreaTips.getHeight();
                mCheckAreaTips.setLayoutParams(textViewLp);
            }

            if (!CustomConfigurationUtil.isLandScapeProduct()) {
                // Rotates by the opposite of the device angle about a point at the preview's
                // horizontal centre and the current square's vertical centre.
                canvas.rotate(-mTargetDegree, mPreviewLayoutSize.getWidth()/2.0f , MOTION_CHECK_RECT_LENGTH / 2.0f + mCurrentCheckRect.top);
            }
        }
        super.onDraw(canvas);
    }

    public void hideTips() {
        mCheckAreaTips.setVisibility(GONE);
    }

    public void setCheckStatus(boolean status) {
        if (status) {
            mCheckAreaView.setBackground(AppUtil.getThemeContext().getDrawable(R.drawable.check_area_shape_green));
        } else {
            mCheckAreaView.setBackgroundResource(R.drawable.check_area_shape_grey);
        }
    }

    /**
     * Redraws the check square with its current alpha and status.
     */
    public void invalidatekDrawable() {
        postInvalidate();
    }

    /**
     * Keeps the UI controller of the function that shows this view.
     *
     * @param controller the function's UI controller
     */
    public void setUiController(UiController controller) {
        uiController = controller;
    }

    public Rect getCurrentCheckRect() {
        return mCurrentCheckRect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // True only when this event actually moved the square.
        boolean isCheckRectMoved = false;

        if (ev == null) {
            Log.w(TAG, "event is null");
            return isCheckRectMoved;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any press outside the tips' screen bounds dismisses them.
                if (isTouchDownOutsideTips(ev)) {
                    hideTips();
                }

                // A drag can start only from a press inside the current square.
                if (mCurrentCheckRect != null && mCurrentCheckRect.contains((int) ev.getX(), (int) ev.getY())) {
                    mDownRawX = (int) ev.getRawX();
                    mDownRawY = (int) ev.getRawY();
                    mDownX = (int) ev.getX();
                    mDownY = (int) ev.getY();
                    mIsTouchOnCheckRect = true;
                } else {
                    mIsTouchOnCheckRect = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With a density of 3, the 3dp slop is 9px: a move of (5, 5) from the down point
                // qualifies, but (4, 4) does not.
                if (mIsTouchOnCheckRect && (Math.abs(mDownX - ev.getX()) + Math.abs(mDownY - ev.getY()))
                        > MOTION_CHECK_INDICATOR_TOUCH_SLOP) {
                    if (mIsMoveEnable) {
                        int deltaX = (int) ev.getRawX() - mDownRawX;
                        int deltaY = (int) ev.getRawY() - mDownRawY;
                        // The new centre is the finger's position. For example, a press at (380,
                        // 500) on a square centred at (360, 480), followed by a raw delta of (+50,
                        // +10), centres the square at (430, 510).
                        Point pos = new Point(mDownX + deltaX, mDownY + deltaY);
                        setDrawableBounds(pos);
                        this.invalidate();
                        isCheckRectMoved = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsTouchOnCheckRect = false;
                break;
            default:
                break;
        }
        return isCheckRectMoved;
    }

    private void setDrawableBounds(Point point) {
        int mHalfCheckIndicatorWidth = MOTION_CHECK_RECT_LENGTH / 2;
        // Clamps the centre so the whole square stays inside the view. At density 3 the half side
        // is 180px, so x = 50 in a 1080px-wide view becomes 180 and the left edge is 0.
        point.x = MathUtil.clamp(point.x, mHalfCheckIndicatorWidth, getWidth() - mHalfCheckIndicatorWidth);
        point.y = MathUtil.clamp(point.y, mHalfCheckIndicatorWidth, getHeight() - mHalfCheckIndicatorWidth);
        mCurrentCheckRect = new Rect(point.x - mHalfCheckIndicatorWidth,
                point.y - mHalfCheckIndicatorWidth,
                point.x + mHalfCheckIndicatorWidth,
                point.y + mHalfCheckIndicatorWidth);
    }

    private boolean isTouchDownOutsideTips(MotionEvent event) {
        // Compares the full action, so only a single-pointer down counts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            RectF rect = getTipsLocation();
            float x = event.getRawX();
            float y = event.getRawY();
            // A null rect, meaning no tips view or this view is not visible, never hides the tips.
            if (rect != null && !rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    public RectF getTipsLocation() {
        if (mCheckAreaTips == null || getVisibility() != VISIBLE) {
            return null;
        }
        // Searching a view for its own id returns that same view.
        TextView textView = (TextView) mCheckAreaTips.findViewById(R.id.check_area_tips);
        int[] outLocation = new int[2];
        textView.getLocationOnScreen(outLocation);
        // With no background, the previously stored rect is kept; the first stored rect is empty
        // and contains no point, so every press counts as outside.
        if (textView.getBackground() != null) {
            mTipsRect.set(outLocation[0], outLocation[1],
                    outLocation[0] + textView.getBackground().getIntrinsicWidth(),
                    outLocation[1] + textView.getBackground().getIntrinsicHeight());
        }
        return mTipsRect;
    }

    public void setMotionViewTouchable(boolean touchable) {
        mIsMoveEnable = touchable;
    }

    public void setPreviewLayoutSize(Size previewLayoutSize) {
        this.mPreviewLayoutSize = previewLayoutSize;
        initOriginalRect();
    }

    private void initOriginalRect() {
        mOriginalRect = new Rect();
        // The area's height is 4/3 of the preview width. For width 1080 the height is 1440, and a
        // 360px square becomes (360, 540, 720, 900).
        int recordHeight = mPreviewLayoutSize.getWidth() * 4 / 3;

        mOriginalRect.left = (mPreviewLayoutSize.getWidth()/2) - MOTION_CHECK_RECT_LENGTH / 2;
        mOriginalRect.top = (recordHeight/2) - MOTION_CHECK_RECT_LENGTH / 2;
        mOriginalRect.right = (mPreviewLayoutSize.getWidth()/2) + MOTION_CHECK_RECT_LENGTH / 2;
        mOriginalRect.bottom = (recordHeight/2) + MOTION_CHECK_RECT_LENGTH / 2;
        // Shares the object, so both rects match until the first drag.
        mCurrentCheckRect = mOriginalRect;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only if the tips are visible at attach time; the listener then stays
        // registered until detach, even after the tips are hidden.
        if (!CustomConfigurationUtil.isLandScapeProduct() && !mHasRegister && mCheckAreaTips != null
                && mCheckAreaTips.getVisibility() == VISIBLE) {
            Log.i(TAG, "register orientationChangeListener");
            busRegister(orientationChangeListener);
            mHasRegister = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!CustomConfigurationUtil.isLandScapeProduct() && mHasRegister) {
            Log.i(TAG, "unregister orientationChangeListener");
            busUnregister(orientationChangeListener);
            mHasRegister = false;
        }
    }

    private void busRegister(Object listener) {
        initTheBus();
        if (mBus != null) {
            mBus.register(listener);
        }
    }

    private void busUnregister(Object listener) {
        if (mBus != null) {
            mBus.unregister(listener);
        }
    }

    /**
     * Looks the bus up lazily, once, from the context itself or from its base context; if none is
     * found, register and unregister do nothing.
     */
    private void initTheBus() {
        if (mBus != null) {
            return;
        }

        if (getContext() instanceof BusController) {
            mBus = ((BusController) getContext()).getBus();
        } else if (getContext() instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) getContext();
            Context baseContext = wrapper.getBaseContext();
            if (baseContext instanceof BusController) {
                mBus = ((BusController) baseContext).getBus();
            }
        }
    }

    private class OrientationChangeListener {
        @Subscribe
        public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
            // A value of -1 carries no orientation and is ignored.
            if (event != null && event.getOrientationChanged() != -1) {
                int orientationDegree = event.getOrientationChanged();
                orientationDegree = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(orientationDegree);
                if (orientationDegree >= 0) {
                    // Normalises the angle: 450 becomes 90, and -90 gives -90 % 360 + 360 = 270.
                    orientationDegree = orientationDegree % 360;
                } else {
                    orientationDegree = orientationDegree % 360 + 360;
                }
                // Redraws only on a real change of angle; onDraw uses the angle only while the
                // tips are visible.
                if (orientationDegree != mTargetDegree) {
                    mTargetDegree = orientationDegree;
                    Log.i(TAG, "change Orientation");
                    invalidate();
                }
            }
        }
    }
}
