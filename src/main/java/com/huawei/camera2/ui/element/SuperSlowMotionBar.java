/*
 * Holds the super slow motion tips in a rotating layout and resizes and repositions it for each
 * device orientation. On inflate it caches its width dimension, a top offset and the screen size,
 * and computes a top margin that centres a span of mLinearLayoutWidth along the screen height.
 * While the view is attached, an inner listener registered on the bus records each valid
 * orientation and re-applies it with animation. On attach, the last recorded orientation is
 * applied without animation. setbus must be called before the view is attached, because attaching
 * and detaching both use mBus.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bumptech.glide.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.AppUtil;
import com.squareup.otto.Subscribe;

public class SuperSlowMotionBar extends RotateLayout {
    private static final String TAG = "OSGI_NCAM_" + SuperSlowMotionBar.class.getSimpleName();

    private Bus mBus;
    /**
     * Last valid orientation from the bus; it starts at 0 and is re-applied on each attach.
     */
    private int mOrientation = 0;
    protected int mWindowHeight = 0;
    protected int mWindowWidth = 0;
    protected int mTipsMarginScreenTop = 0;
    protected int mTipMarginTopoffset = 0;
    protected int mLinearLayoutWidth = 0;
    /**
     * A separate subscriber object is registered on the bus, so the outer view itself is never
     * registered.
     */
    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();

    public SuperSlowMotionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLinearLayoutWidth = getContext().getResources().getDimensionPixelSize(R.dimen.super_slowmotion_linearlayout_width_344);
        mTipMarginTopoffset = getContext().getResources().getDimensionPixelOffset(R.dimen.super_slowmotion_dp_16);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(dm);
        mWindowHeight = dm.heightPixels;
        mWindowWidth = dm.widthPixels;
        // Centres the span along the screen height; for example, a height of 2340 and a width of
        // 344 give (2340 - 344) / 2 = 998.
        mTipsMarginScreenTop = mWindowHeight - mLinearLayoutWidth;
        mTipsMarginScreenTop = mTipsMarginScreenTop / 2;
    }

    public void setbus(Bus bus){
        this.mBus = bus;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mBus.register(orientationChangeListener);
        setLayoutOrientation(mOrientation, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBus.unregister(orientationChangeListener);
    }

    protected void setLayoutOrientation(int orientation, boolean isAnimate) {
        // -1 means no valid orientation, and the current layout is left unchanged.
        if (orientation != -1) {
            setOrientation(orientation, isAnimate);
            checkLayoutParams(orientation);
        }
    }

    protected void checkLayoutParams(int orientation) {
        // The cast relies on a RelativeLayout parent. Any orientation other than 0, 90, 180 or 270
        // leaves the parameters untouched.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        switch (orientation) {
            case 0:
            case 180:
                // Orientations 0 and 180 use a fixed width and a fixed top margin.
                layoutParams.width = mLinearLayoutWidth;
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.setMargins(AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.super_slowmotion_dp_8)),
                        AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.super_slowmotion_dp_102)),
                        AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.super_slowmotion_dp_8)), 0);
                setLayoutParams(layoutParams);
                break;
            case 90:
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.width = mLinearLayoutWidth;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Orientation 90 keeps the same size, but its top margin is the centred value
                // moved up by mTipMarginTopoffset.
                layoutParams.setMargins(AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.super_slowmotion_dp_8)),
                        mTipsMarginScreenTop - mTipMarginTopoffset,
                        AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.super_slowmotion_dp_8)), 0);
                setLayoutParams(layoutParams);
                break;
            case 270:
                // Orientation 270 swaps the dimensions, so the fixed size becomes the height and
                // the width wraps its content.
                layoutParams.height = mLinearLayoutWidth;
                layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.setMargins(AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.super_slowmotion_dp_8)),
                        mTipsMarginScreenTop - mTipMarginTopoffset,
                        AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.super_slowmotion_dp_8)), 0);
                setLayoutParams(layoutParams);
                break;
            default:
                // Do nothing.
                break;
        }
    }

    public class OrientationChangeListener {
        @Subscribe
        public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
            if (event != null && event.getOrientationChanged() != -1) {
                // The orientation is stored so that a later reattachment applies the same layout.
                mOrientation = event.getOrientationChanged();
                setLayoutOrientation(mOrientation, true);
            }
        }
    }
}
