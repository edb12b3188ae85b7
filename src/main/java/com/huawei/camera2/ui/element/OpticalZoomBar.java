/*
 * Draws an optical zoom control made of a vertical scale bar (waveVerticalBar), a switcher view
 * that follows the thumb, and a ratio label (flSwitcher holding zoomRatioShowCenter) whose text
 * shows the current value, such as "2x" or "1.5x". When zoom is enabled, tapping the label steps
 * the value through min, sub-mid (when configured) and mid. Fold animations slide the label and
 * bar into their folded places after a delay; show animations slide them back. When the fold
 * animation ends and was neither cancelled nor interrupted by a touch, the bar hides. While
 * attached to a window the view is registered on the bus so the label can follow orientation
 * events. It also reports its on-screen rectangle so that a Moveable layout can move other
 * elements away from it.
 */
package com.huawei.camera2.ui.element;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.UIUtil;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

/**
 * Create Optical zoom bar view.
 */
public class OpticalZoomBar extends ZoomVerticalBar implements Moveable {
    private static final String TAG = "OSGI_NCAM_" + OpticalZoomBar.class.getSimpleName();
    /**
     * Start delay, in milliseconds, applied to both fold animators, so the bar stays unfolded this
     * long before folding begins.
     */
    public static final int START_DELAY = 1000;

    /**
     * Pixel sizes read once, when the class loads; the label is placed using the unfold and fold
     * margins.
     */
    private static final int ZOOM_RATIO_UNFOLD_TO_MARGIN = AppUtil.getDimensionPixelSize(R.dimen.zoom_ratio_unfold_to_margin);
    private static final int ZOOM_RATIO_FOLD_TO_MARGIN = AppUtil.getDimensionPixelSize(R.dimen.zoom_ratio_fold_to_margin);
    private static final int ZOOM_RATIO_FL_WIDTH = AppUtil.getDimensionPixelSize(R.dimen.optical_zoom_ratio_fl_width);
    private static final int ZOOM_RATIO_TV_WIDTH = AppUtil.getDimensionPixelSize(R.dimen.optical_zoom_ratio_tv_width);
    private static final int ZOOM_RATIO_TV_WIDTH_DEFAULT = AppUtil.getDimensionPixelSize(R.dimen.zoom_ratio_tv_width);

    /**
     * An orientation of -1 means no valid orientation, so onOrientationChanged ignores such
     * events.
     */
    private static final int ZOOM_ORENTATION_INVALID = -1;
    /**
     * The scale bar margin is a percentage of ZOOM_VERTICAL_BAR_WIDTH: 0 keeps the bar in place
     * and 100 shifts it out by its full width (see setScaleBarMargin).
     */
    private static final int ZOOM_VERTICAL_BAR_MARGIN_MIN = 0;
    private static final int ZOOM_VERTICAL_BAR_MARGIN_MAX = 100;


    private ValueAnimator foldZoomRatioAnimation;
    private ValueAnimator showZoomRatioAnimation;
    private ValueAnimator foldScaleBarAnimation;
    private ValueAnimator showScaleBarAnimation;
    /**
     * Label margin in the folded state, chosen so that the frame's centre lies half a label width
     * beyond the fold margin; for example, label 40, fold margin 10 and frame 60 give 20 + 10 - 30
     * = 0.
     */
    private int zoom_ratio_fl_fold_to_margin;

    private SeekBarController.ActionListener actionListener;
    private Moveable.Refresher moveRefresher;
    private final Bus bus;
    /**
     * Set when the fold label animation is cancelled, so that its end callback skips hiding the
     * bar; cleared each time that animation starts.
     */
    private boolean mIsCanceled = false;

    /**
     * When zoom is disabled, a tap on the label only asks visibleListener to show the bar and
     * leaves the value unchanged.
     */
    private View.OnClickListener ratioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isZoomEnabled()) {
                if (visibleListener != null) {
                     visibleListener.onVisible(true);
                }
            } else {
                processClick();
            }
        }
    };

    private View.OnTouchListener ratioTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the touch continue to the click listener after setEvent has
            // seen it.
            setEvent(OpticalZoomBar.this, event);
            return false;
        }
    };

    /**
     * construction method.
     * @param bus bus object for communication.
     * @param context android context.
     */
    public OpticalZoomBar(Bus bus, Context context) {
        super(context);
        this.bus = bus;
        // bus is assigned before initView, and initView creates every animator that init,
        // setVisible and the animation hooks later use.
        initView(context);
    }

    public OpticalZoomBar(Bus bus, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bus = bus;
        initView(context);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // First guess, which assumes a resident label; init recomputes it once the value range is
        // known.
        zoom_ratio_fl_fold_to_margin = ZOOM_RATIO_TV_WIDTH / 2 + ZOOM_RATIO_FOLD_TO_MARGIN - ZOOM_RATIO_FL_WIDTH / 2;
        initFoldAnimation();
        initShowAnimation();
    }

    /**
     * init method.
     * @param zoomViewDimensionHeight zoom view height.
     * @param valueMin min value.
     * @param valueSubMid sub mid value.
     * @param valueMid mid value.
     * @param directionMinus minus title description.
     * @param directionPlus plus title description.
     * @param mDescriptName title description.
     * @param typeSmoothOrNot smooth type flag.
     * @param value user value.
     * @param scaleBarStep scale bar step value.
     * @param mScaleAreaStep mScaleAreaStep
     * @param iconBackground progress drawable
     * @param iconMinus icon Minus
     * @param iconPlus  iconPlus
     * @param iconThumb iconThumb
     * @param mFileName zoomVerticalBarName
     * @param zerosumControlRangeBar zerosumControlRangeBar
     * @param isBlockTipShow isBlockTipShow
     * @param isLowFPSshow isLowFPSshow
     * @param isCancelLevelForVideoLivePhoto isCancelLevelForVideoLivePhoto
     * @param rangeConfiguration range configuration
     * @param userActionService user action service
     */
    @Override
    public void init(int zoomViewDimensionHeight,
                           float valueMin,
                           float valueSubMid,
                           float valueMid,
                           String directionMinus,
                           String directionPlus,
                           String mDescriptName,
                           int typeSmoothOrNot,
                           float value,
                           float scaleBarStep,
                           int mScaleAreaStep,
                           Drawable iconBackground,
                           Drawable iconMinus,
                           Drawable iconPlus,
                           Drawable iconThumb,
                           String mFileName,
                           int zerosumControlRangeBar,
                           boolean isBlockTipShow,
                           boolean isLowFPSshow,
                           boolean isCancelLevelForVideoLivePhoto, RangeConfiguration rangeConfiguration,
                           UserActionService userActionService) {
        super.init(zoomViewDimensionHeight,
                valueMin,
                valueSubMid,
                valueMid,
                directionMinus,
                directionPlus,
                mDescriptName,
                typeSmoothOrNot,
                value,
                scaleBarStep,
                mScaleAreaStep,
                iconBackground,
                iconMinus,
                iconPlus,
                iconThumb,
                mFileName,
                zerosumControlRangeBar,
                isBlockTipShow,
                isLowFPSshow,
                isCancelLevelForVideoLivePhoto, rangeConfiguration, userActionService);

        // A sub-mid step above min makes the label "resident": clickable, full-size and drawn on
        // its own background. Otherwise it is plain themed text with no click or touch handling.
        if (valueSubMid > valueMin) {
            zoom_ratio_fl_fold_to_margin = ZOOM_RATIO_TV_WIDTH / 2 + ZOOM_RATIO_FOLD_TO_MARGIN - ZOOM_RATIO_FL_WIDTH / 2;
            initZoomRatioView(true);
        } else {
            zoom_ratio_fl_fold_to_margin = ZOOM_RATIO_TV_WIDTH_DEFAULT / 2 + ZOOM_RATIO_FOLD_TO_MARGIN - ZOOM_RATIO_FL_WIDTH / 2;
            initZoomRatioView(false);
        }
        // The fold animator is retargeted so that it ends at the margin just computed for the
        // chosen label size.
        foldZoomRatioAnimation.setIntValues(ZOOM_RATIO_UNFOLD_TO_MARGIN, zoom_ratio_fl_fold_to_margin);
    }

    private void initZoomRatioView(boolean isResident) {
        // Returns quietly if the base class has not created these views yet.
        if (flSwitcher == null || zoomRatioShowCenter == null) {
            return;
        }

        if (isResident) {
            flSwitcher.setOnClickListener(ratioClickListener);
            flSwitcher.setOnTouchListener(ratioTouchListener);
        } else {
            flSwitcher.setOnClickListener(null);
            flSwitcher.setOnTouchListener(null);
        }

        // The cast relies on zoomRatioShowCenter sitting inside a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) zoomRatioShowCenter.getLayoutParams();
        if (isResident) {
            params.width = ZOOM_RATIO_TV_WIDTH;
            params.height = ZOOM_RATIO_TV_WIDTH;
            zoomRatioShowCenter.setBackgroundResource(R.drawable.ic_wave_zoom_ratio_bag);
            zoomRatioShowCenter.setTextColor(getResources().getColor(android.R.color.white, null));
        } else {
            params.width = ZOOM_RATIO_TV_WIDTH_DEFAULT;
            params.height = ZOOM_RATIO_TV_WIDTH_DEFAULT;
            zoomRatioShowCenter.setBackground(null);
            zoomRatioShowCenter.setTextColor(getResources().getColor(R.color.product_theme_color,null));
        }
        zoomRatioShowCenter.setLayoutParams(params);
    }

    /**
     * optical zoom bar click process.
     * steps the value from min to sub mid (if present), then to mid, then back to min
     */
    public void processClick() {
        // Jumps straight to the next step without touching, refreshes the label text, resets the
        // bar's fade and reports the chosen value.
        float setValue = getClickToValue();
        setValueTo(setValue, false);
        updateZoomRatioShow();
        waveVerticalBar.resetFade();
        ReporterWrap.reportOpticalZoomValue(String.valueOf(setValue));
    }

    /**
     * Without a sub-mid step, min goes to mid and any other value goes to min. With min < subMid <
     * mid, min goes to subMid, subMid goes to mid and anything else goes to min. Example with min
     * 1, subMid 2, mid 5: a value of 2.05 shows as 2, so the next value is 5. Equality uses a 1e-7
     * tolerance on the shown value.
     */
    private float getClickToValue() {
        float setValue = getValueMin();
        float value = getShowValue();
        if (Math.abs(value - getValueMin()) < 1e-7) { // min value
            setValue = getValueMid();
        }

        if (getValueMid() > getValueSubMid() && getValueSubMid() > getValueMin()) {
            if (Math.abs(value - getValueMin()) < 1e-7) { // min value
                setValue = getValueSubMid();
            } else if (Math.abs(value - getValueSubMid()) < 1e-7) {
                setValue = getValueMid();
            } else {
                setValue = getValueMin();
            }
        }
        Log.d(TAG, "getClickToValue, setValue=" + setValue);
        return setValue;
    }

    @Override
    protected void updateViews(int y) {
        // Keeps the switcher view vertically centred on the thumb position y.
        rotateSwitcherView.layout(rotateSwitcherView.getLeft(), y - rotateSwitcherView.getMeasuredHeight() / 2,
                rotateSwitcherView.getRight(), rotateSwitcherView.getMeasuredHeight() / 2 + y);
        // When a mid value exists, the label is pinned to the centre of the bar's raw range
        // instead of following the thumb.
        if (getValueMid() > getValueMin()) {
            int y1 = (waveVerticalBar.getRawYMaxPosition() + waveVerticalBar.getRawYMinPosition()) / 2;
            flSwitcher.layout(flSwitcher.getLeft(), y1 - flSwitcher.getMeasuredHeight() / 2,
                    flSwitcher.getRight(), flSwitcher.getMeasuredHeight() / 2 + y1);
        } else {
            flSwitcher.layout(flSwitcher.getLeft(), y - flSwitcher.getMeasuredHeight() / 2,
                    flSwitcher.getRight(), flSwitcher.getMeasuredHeight() / 2 + y);
        }
        updateZoomRatioShow();
    }

    private void updateZoomRatioShow() {
        float value = getShowValue();

        // A value within 0.05 of a whole number shows with no decimals, and any other value shows
        // one decimal. For example, 1.96 rounds to 2 with a difference of 0.04 and gives "2x",
        // while 1.5 gives "1.5x". In right-to-left layouts the "x" comes first.
        int intValue = Math.round(value);
        String showText = "";
        if (Math.abs(value - intValue) <= 0.05) {
            if (UIUtil.isLayoutDirectionRTL(getContext())) {
                showText = "x" + LocalizeUtil.getLocalizeDecimal(intValue, 0, 0);
            } else {
                showText = LocalizeUtil.getLocalizeDecimal(intValue, 0, 0) + "x";
            }
        } else {
            if (UIUtil.isLayoutDirectionRTL(getContext())) {
                showText = "x" + LocalizeUtil.getLocalizeDecimal(value, 1, 1);
            } else {
                showText = LocalizeUtil.getLocalizeDecimal(value, 1, 1) + "x";
            }
        }
        zoomRatioShowCenter.setText(showText);
    }

    /**
     * Adjusts the raw bar value before display. A value within 0.1 below mid or sub-mid is clamped
     * to that step minus 0.1, and a value within 0.1 above sub-mid snaps to sub-mid. Example with
     * mid 3: a raw 2.97 becomes 2.9 and shows "2.9x", so "3x" appears only once mid is actually
     * reached.
     */
    private float getShowValue() {
        float currentValue = waveVerticalBar.getScaleBar().getValue();
        float value = currentValue;
        if (currentValue < getValueMid() && currentValue > getValueMid() - 0.1f) {
            value = getValueMid() - 0.1f;
        }

        if (getValueSubMid() > getValueMin()) {
            if (currentValue < getValueSubMid() && currentValue > getValueSubMid() - 0.1f) {
                value = getValueSubMid() - 0.1f;
            }

            if (currentValue < getValueSubMid() + 0.1f && currentValue > getValueSubMid()) {
                value = getValueSubMid();
            }
        }
        return value;
    }

    /**
     * Show this WaveVerticalBar
     * @param isShow visible flag.
     **/
    @Override
    public void setVisible(boolean isShow) {
        // Show path: the label and bar are placed at their unfolded margins.
        if (isShow) {
            waveVerticalBar.setVisibility(VISIBLE);
            rotateSwitcherView.setVisibility(VISIBLE);
            flSwitcher.setVisibility(VISIBLE);
            setZoomRatioMargin(ZOOM_RATIO_UNFOLD_TO_MARGIN);
            setScaleBarMargin(ZOOM_VERTICAL_BAR_MARGIN_MIN);
            // Posting delays the refresh until after the new layout parameters have been applied,
            // so the Moveable layout measures the updated positions.
            waveVerticalBar.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (moveRefresher != null) {
                            moveRefresher.refresh();
                        }
                    }
                }
            );
        } else {
            // Hide path: cancels the fade, clears the need-show flag, hides all three views and
            // moves the label to its folded margin.
            cancelFade();
            setNeedShow(false);
            waveVerticalBar.setVisibility(INVISIBLE);
            rotateSwitcherView.setVisibility(INVISIBLE);
            flSwitcher.setVisibility(INVISIBLE);
            setZoomRatioMargin(zoom_ratio_fl_fold_to_margin);
            setScaleBarMargin(ZOOM_VERTICAL_BAR_MARGIN_MIN);
            flSwitcher.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (moveRefresher != null) {
                            moveRefresher.refresh();
                        }
                    }
                }
            );
        }

        // Even while the bar is hidden, the label stays visible when a mid step exists and zoom is
        // enabled, so the user can still tap it.
        if (getValueMid() > getValueMin() && isZoomEnabled()) {
            flSwitcher.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onStartAnimation() {
        // Both fold animators wait START_DELAY before they begin.
        foldZoomRatioAnimation.start();
        foldScaleBarAnimation.start();
    }

    @Override
    protected void onStartShowAnimation() {
        showScaleBarAnimation.start();
        showZoomRatioAnimation.start();
        Log.d(TAG, "onStartShowAnimation: ");
    }

    @Override
    protected void onClearAnimation() {
        //clear the end-state of previous animations
        foldZoomRatioAnimation.cancel();
        setZoomRatioMargin(ZOOM_RATIO_UNFOLD_TO_MARGIN);
        foldScaleBarAnimation.cancel();
        setScaleBarMargin(ZOOM_VERTICAL_BAR_MARGIN_MIN);
    }

    /**
     * zoom bar fade initialize.
     */
    protected void initFoldAnimation() {
        // Moves the label from its unfolded margin to its folded margin over 200 ms.
        foldZoomRatioAnimation = UIUtil.createAnimator(ZOOM_RATIO_UNFOLD_TO_MARGIN, zoom_ratio_fl_fold_to_margin, 200L);
        foldZoomRatioAnimation.setStartDelay(START_DELAY);
        foldZoomRatioAnimation.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setZoomRatioMargin((int) animation.getAnimatedValue());
                }
            }
        );
        foldZoomRatioAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mIsCanceled = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // if animation is end and user did not touch zoombar, dismiss zoombar.
                if (!waveVerticalBar.getIsTrackingTouch() && !mIsCanceled) {
                    waveVerticalBar.hide();
                    Log.d(TAG, "onAnimationEnd: hide");
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.d(TAG, "onAnimationCancel: ");
                mIsCanceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Slides the bar from 0 to 100 percent of its width, which moves it off its edge.
        foldScaleBarAnimation = UIUtil.createAnimator(ZOOM_VERTICAL_BAR_MARGIN_MIN, ZOOM_VERTICAL_BAR_MARGIN_MAX, 200L);
        foldScaleBarAnimation.setStartDelay(START_DELAY);
        foldScaleBarAnimation.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setScaleBarMargin((int) animation.getAnimatedValue());
                }
            }
        );
    }

    private void initShowAnimation() {
        // The show animators reverse the fold ones in 150 ms and start with no delay.
        showZoomRatioAnimation = UIUtil.createAnimator(zoom_ratio_fl_fold_to_margin, ZOOM_RATIO_UNFOLD_TO_MARGIN, 150L);
        showZoomRatioAnimation.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setZoomRatioMargin((int) animation.getAnimatedValue());
                }
            }
        );

        showScaleBarAnimation = UIUtil.createAnimator(ZOOM_VERTICAL_BAR_MARGIN_MAX, ZOOM_VERTICAL_BAR_MARGIN_MIN, 150L);
        showScaleBarAnimation.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setScaleBarMargin((int) animation.getAnimatedValue());
                }
            }
        );
    }

    private void setZoomRatioMargin(int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flSwitcher.getLayoutParams();
        // Landscape products add the tab bar height on the left, and the indicator margin plus the
        // effect bar gap on the right. Other products use the same margin on both sides.
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            params.leftMargin = AppUtil.getDimensionPixelSize(R.dimen.activity_tab_bar_height) + margin;
            params.rightMargin = AppUtil.getDimensionPixelSize(R.dimen.main_view_indicator_bar_margin_bottom) + margin
                + AppUtil.getDimensionPixelSize(R.dimen.effectbar_and_zoomverticalbar_gap);
        } else  {
            params.leftMargin = margin;
            params.rightMargin = margin;
        }
        flSwitcher.setLayoutParams(params);
    }

    private void setScaleBarMargin(int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) waveVerticalBar.getLayoutParams();
        // The offset is applied on the side the bar is docked to, and the opposite margin is
        // zeroed. Multiplying before dividing keeps the result from truncating to zero. For
        // example, a width of 80 at margin 50 gives -40 px.
        if (isLeft) {
            params.rightMargin = 0;
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                params.leftMargin = -ZOOM_VERTICAL_BAR_WIDTH * margin / ZOOM_VERTICAL_BAR_MARGIN_MAX + AppUtil.getDimensionPixelSize(R.dimen.activity_tab_bar_height);
            } else  {
                params.leftMargin = -ZOOM_VERTICAL_BAR_WIDTH * margin / ZOOM_VERTICAL_BAR_MARGIN_MAX;
            }
        } else {
            params.leftMargin = 0;
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                params.rightMargin = -ZOOM_VERTICAL_BAR_WIDTH * margin / ZOOM_VERTICAL_BAR_MARGIN_MAX + AppUtil.getDimensionPixelSize(R.dimen.main_view_indicator_bar_margin_bottom)
                        + AppUtil.getDimensionPixelSize(R.dimen.effectbar_and_zoomverticalbar_gap);
            } else  {
                params.rightMargin = -ZOOM_VERTICAL_BAR_WIDTH * margin / ZOOM_VERTICAL_BAR_MARGIN_MAX;
            }
        }
        waveVerticalBar.setLayoutParams(params);
    }

    @Override
    public void onStopTouching(ScaleBar scaleBar) {
        // Each touch and action hook first runs the base class and then forwards a start or stop
        // to actionListener, if one is set.
        super.onStopTouching(scaleBar);
        if (actionListener != null) {
            actionListener.onActionStop();
        }
    }

    @Override
    public void onStartTouching(ScaleBar scaleBar) {
        super.onStartTouching(scaleBar);
        if (actionListener != null) {
            actionListener.onActionStart();
        }
    }

    @Override
    public void setOneActionStart() {
        super.setOneActionStart();
        if (actionListener != null) {
            actionListener.onActionStart();
        }
    }

    @Override
    public void setOneActionStop() {
        super.setOneActionStop();
        if (actionListener != null) {
            actionListener.onActionStop();
        }
    }

    @Override
    public void setActionListener(SeekBarController.ActionListener listener) {
        // Once a non-null listener is stored, later calls are ignored.
        if (actionListener == null) {
            actionListener = listener;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus registration is tied to the window attachment, and onDetachedFromWindow undoes it.
        bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bus.unregister(this);
    }

    /**
     * handling orientation event.
     * @param event which to handle.
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        if (event != null && event.getOrientationChanged() != ZOOM_ORENTATION_INVALID && zoomRatioShowCenter != null) {
            // The rotation is animated unless the event was delivered as part of the bus
            // registration call itself.
            zoomRatioShowCenter.setOrientation(event.getOrientationChanged(), !event.isProducedByRegisterCall());
        }
    }

    @Override
    public void setRefresher(Moveable.Refresher refresher) {
        moveRefresher = refresher;
    }

    @Override
    public void moveBasedOn(List<Rect> others) {
        //not need move
    }

    @Override
    public Rect getShownRect() {

        // tmpRect is the label's screen rectangle and shownRect is the bar's.
        Rect tmpRect = null;
        Rect shownRect = null;

        if (flSwitcher != null) {
            tmpRect = UIUtil.getLocationOnScreen(flSwitcher);
        }

        if (waveVerticalBar != null) {
            shownRect = UIUtil.getLocationOnScreen(waveVerticalBar);
        }

        // Returns null when both views are missing and their union when both exist. When only the
        // label exists its rectangle is returned, and when only the bar exists shownRect is left
        // as the bar's rectangle.
        if (tmpRect == null && shownRect == null) {
            shownRect = null;
        } else if (tmpRect != null && shownRect != null) {
            shownRect = UIUtil.unionList(Arrays.asList(tmpRect, shownRect));
        } else if (tmpRect != null) {
            shownRect = null == shownRect ? tmpRect : null;
        }

        return shownRect;
    }

    @Override
    public boolean shouldMoveOthers() {
        return true;
    }

    @Override
    public int getMovePriority() {
        return 3;
    }
}
