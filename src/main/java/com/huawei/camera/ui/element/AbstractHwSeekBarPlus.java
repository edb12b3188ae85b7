/*
 * Provides a panel around an HwSeekBar with a title, a level label and a tip, and moves the level
 * and tip labels along the bar as progress changes. onShow sets up the min and max labels and
 * calls show(). When the panel becomes visible, show() hides the tip, runs the title fade-out and
 * refreshes the content description. Touch start hides the title. Touch stop hides the tip and, if
 * hutel_layout was found, refreshes its description, focuses it and sends an accessibility-focused
 * event.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Util;
import com.huawei.camera2.commonui.RotateTextView;

public class AbstractHwSeekBarPlus extends RelativeLayout implements UiElement, OnSeekBarChangeListener {

    protected RelativeLayout mTipLayout;
    protected TextView mTip;
    protected TextView mTitle;
    protected RelativeLayout mTitleLayout;
    protected RotateTextView mLevel;
    protected HwSeekBar mSeekBar;
    protected RotateTextView mMinLevel;
    protected RotateTextView mMaxLevel;
    /**
     * Number of bar positions. The label formulas divide by mSeekBarSize - 1, so with 9 positions,
     * progress 8 lands at the full span.
     */
    protected int mSeekBarSize = 9;
    protected Animation mTitleFadeOutAnimation;
    protected CameraContext mCameraContext;
    protected RelativeLayout mSeekBarLayout;

    public AbstractHwSeekBarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity) context).getCameraContext();
        LayoutInflater.from(context).inflate(R.layout.abstract_hw_seek_bar_plus, this, true);

        mTitleLayout = ((RelativeLayout) findViewById(R.id.hw_seekbar_plus_title_group));
        mTitle = ((TextView) findViewById(R.id.hw_seekbar_plus_title_layer));
        mLevel = ((RotateTextView) findViewById(R.id.hw_seekbar_plus_level));
        mSeekBar = ((HwSeekBar) findViewById(R.id.hw_seek_bar_plus));
        mTipLayout = ((RelativeLayout) findViewById(R.id.hw_seekbar_plus_tip_group));
        mTip = ((TextView) findViewById(R.id.hw_seekbar_plus_tip_layer));

        // Registered in the constructor, so every progress change moves the labels from the start.
        mSeekBar.setOnSeekBarChangeListener(this);
        // findViewById returns null if the inflated layout has no such view; show() and
        // onStopTrackingTouch check for this before using it.
        mSeekBarLayout = (RelativeLayout) findViewById(R.id.hutel_layout);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Looked up again on each onShow; the min and max labels get the light typeface.
     */
    protected void initializeBar() {
        mMinLevel = ((RotateTextView) findViewById(R.id.hw_seekbar_plus_min));
        Util.setRobotLightTypeFace(mMinLevel);

        mMaxLevel = ((RotateTextView) findViewById(R.id.hw_seekbar_plus_max));
        Util.setRobotLightTypeFace(mMaxLevel);
    }

    @Override
    public void onShow() {
        initializeBar();
        show();
    }

    @Override
    public void onHide() {

    }

    /**
     * The bar is enabled on every call, but the title animation and the description update run
     * only when visibility actually changes.
     */
    public void show() {
        mSeekBar.setEnabled(true);
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            fadeOutTitle();
            if( mSeekBarLayout != null )
            {
                updateContentDescription();
            }
        }
    }

    /**
     * Disabling the bar keeps it from taking input while it is GONE.
     */
    public void hide() {
        mSeekBar.setEnabled(false);
        setVisibility(GONE);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public void onCaptureStateChanged(CaptureState captureState) {

    }

    @Override
    /**
     * {@inheritDoc}
     */
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {

    }

    /**
     * Places the level label with a start margin that grows linearly with progress. Phone example:
     * with mSeekBarSize 9, progress 0 gives dpToPixel(7)/2 + dpToPixel(27)/2, and progress 8 adds
     * the full dpToPixel(263). Tablets instead use the hw_seek_bar_plus_width dimension minus
     * dpToPixel(27) as the span. Integer division truncates each term.
     */
    protected void updateLevelTextView(int progress) {
        LayoutParams lp = (RelativeLayout.LayoutParams) mLevel.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_START, R.id.hw_seek_bar_plus);
        if (AppUtil.isTabletProduct()) {
            lp.setMarginStart(((AppUtil.getDimensionPixelSize(R.dimen.hw_seek_bar_plus_width) - AppUtil
                    .dpToPixel(27)) * progress)
                    / (mSeekBarSize - 1)
                    + AppUtil.dpToPixel(7) / 2 + AppUtil.dpToPixel(27) / 2);
        } else {
            lp.setMarginStart((AppUtil.dpToPixel(263) * progress) / (mSeekBarSize - 1) + AppUtil.dpToPixel(7) / 2
                    + AppUtil.dpToPixel(27) / 2);
        }
        mLevel.setLayoutParams(lp);
        Util.setRobotLightTypeFace(mLevel);
    }

    /**
     * Uses the same linear span as the level label, but adds mSeekBar.getLeft() and subtracts
     * dpToPixel(15)/2 instead of adding dpToPixel(7)/2; no ALIGN_START rule is added.
     */
    protected void updateLevelTipTextView(int progress) {
        LayoutParams lp = (RelativeLayout.LayoutParams) mTip.getLayoutParams();
        if (AppUtil.isTabletProduct()) {
            lp.setMarginStart(((AppUtil.getDimensionPixelSize(R.dimen.hw_seek_bar_plus_width) - AppUtil
                    .dpToPixel(27)) * progress)
                    / (mSeekBarSize - 1)
                    + AppUtil.dpToPixel(27) / 2 - AppUtil.dpToPixel(15) / 2 + mSeekBar.getLeft());
        } else {
            lp.setMarginStart((AppUtil.dpToPixel(263) * progress) / (mSeekBarSize - 1) + AppUtil.dpToPixel(27) / 2
                    - AppUtil.dpToPixel(15) / 2 + mSeekBar.getLeft());
        }
        mTip.setLayoutParams(lp);
        Util.setRobotLightTypeFace(mTip);
    }

    /**
     * The title runs the loaded animation while being marked INVISIBLE, so it stays hidden once
     * the animation ends.
     */
    protected void fadeOutTitle() {
        mTipLayout.setVisibility(GONE);
        mTitleLayout.setVisibility(VISIBLE);
        mTitleFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.textview_slient_animation);
        mTitle.startAnimation(mTitleFadeOutAnimation);
        mTitle.setVisibility(INVISIBLE);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both labels follow every progress change, whether from the user or from code.
        updateLevelTextView(progress);
        updateLevelTipTextView(progress);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTitleLayout.setVisibility(GONE);
    }

    @Override
    /**
     * {@inheritDoc}
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTipLayout.setVisibility(GONE);
        if( mSeekBarLayout != null )
        {
            updateContentDescription();
            // Focus is requested before the accessibility event, so the focused-event announcement
            // refers to the bar layout.
            mSeekBarLayout.requestFocus();
            mSeekBarLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    /**
     * Hook for subclasses; it is empty here.
     */
    protected void updateContentDescription()
    {
        
    }
}
