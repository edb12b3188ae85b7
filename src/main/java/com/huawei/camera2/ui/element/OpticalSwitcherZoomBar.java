/*
 * Zoom control that switches between a compact ratio switcher (rotateSwitcherView inside
 * flSwitcher, with a column of dot choices) and a vertical wave zoom bar. A tap on the switcher
 * cycles to the next in-range ratio, and a tap on a dot jumps to that dot's ratio. Both taps go
 * through processClick, which sets the value, slides the dot column toward the chosen dot and
 * schedules the dots to dim. A long press runs onStartShowAnimation, which hides the switcher and
 * fades in the wave bar; onStartAnimation schedules flodWaveBar to fold the wave bar and bring the
 * switcher back. The animators are built once in initView and reused, so each path cancels them
 * and removes pending runnables before restarting. While attached, the control listens on the bus
 * for orientation changes, and it reports its shown rectangle through Moveable.
 */
package com.huawei.camera2.ui.element;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The views driven here (waveVerticalBar, flSwitcher, rotateSwitcherView, dotContainerLl,
 * clipZoomRatioLinearLayout, zoomRatioShowCenter) and the ratio lists are not declared in this
 * class, so they come from ZoomVerticalBar.
 */
public class OpticalSwitcherZoomBar extends ZoomVerticalBar implements Moveable {
    private static final String TAG = "OSGI_NCAM_" + OpticalSwitcherZoomBar.class.getSimpleName();

    private final Bus bus;

    /**
     * Delay in ms before flodWaveBar folds the wave bar, counted from the last onStartAnimation
     * call: 60000 when the extended disappearance option is on, otherwise 1500.
     */
    public static final int DELAY_TIME_BEFORE_FADE = CustomConfigurationUtil.getExtendUiControlDisappearanceTime()
            ? 60000 : 1500;
    /**
     * Durations in ms for the individual animators built in the init*Animation methods.
     */
    private static final int WAVE_BAR_SCALE_SMALL_TIME = 150;
    private static final int WAVE_BAR_SCALE_BIGGER_TIME = 217;
    private static final int WAVE_BAR_HIDE_TIME = 50;
    private static final int WAVE_BAR_SHOW_TIME = 67;
    private static final int SWITCHER_SHOW_TIME = 150;
    private static final int SWITCHER_DISAPPEAR_TIME = 50;
    private static final int DROP_DOWN_TIME = 300;
    private static final int DROP_DOWN_ALPHA_TIME = 100;
    private static final int DOT_DIM_TIME = 500;
    private static final int SWITCHER_ORIENTATE_ANIMATE_TIME = 200;

    /**
     * Gap in ms in onStartShowAnimation between starting the switcher hide and posting
     * waveBarShow.
     */
    private static final int SWITCHER_DISAPPEAR_WAVE_SHOW_TIME_DIFF = 33;
    /**
     * Gap in ms in flodWaveBar between starting the wave bar fold and starting the switcher show.
     */
    private static final int WAVE_BAR_HIDE_SWITCHER_SHOW_TIME_DIFF = 100;

    /**
     * Time in ms after a click or init before dotDimRunnable fades the dot column down.
     */
    private static final int DROP_IN_OUT_TIME_DIFF = 2000;
    /**
     * Fallback target for a switcher tap when the shown value matches no choice; getClickToValue
     * uses 2.0 instead when alignTop is set.
     */
    private static final float DEFAULT_ZOOM_VALUE = 1.0f;
    private static final float DOT_DIM_DOWN_VALUE = 0.5f;
    /**
     * Tolerance used to treat a shown value as equal to a ratio or dot, and as an integer in
     * getShowText; for example 2.97 counts as 3, but 2.94 does not.
     */
    private static final float SHOW_VALUE_TO_REAL_VALUE_TOLERANT_GAP = 0.05f;

    /**
     * One-shot listener, called at most once because the switcher show animation clears it right
     * after calling it.
     */
    private SwitcherShowListener mListener;
    private String zoomRatioShowCenterString;
    /**
     * Orientation value that onOrientationChanged ignores.
     */
    private static final int ZOOM_ORENTATION_INVALID = -1;
    /**
     * Stops onStartShowAnimation from restarting the show sequence while the wave bar is already
     * up. It is cleared when the fold animation ends, on setVisible(false) and on
     * beginOrientateAnimation.
     */
    private boolean waveBarShowing = false;
    private boolean isSupportDXO = false;
    private boolean isZoomRationViewAvailable = true;
    /**
     * The UserActionService given to init, cast to ActionCallback; it gets ACTION_SHOW_ZOOM_CHANGE
     * true when the wave bar appears and false when it goes.
     */
    private UserActionService.ActionCallback userActionCallback = null;
    /**
     * Result of the last setEvent call from ratioTouchListener; ratioLongClickListener returns its
     * negation.
     */
    private boolean hasLastTouchEventConsumed = false;
    private AnimatorSet waveBarShowAnimationSet;
    private AnimatorSet switcherShowAnimationSet;
    private AnimatorSet switcherHideAnimationSet;
    private AnimatorSet waveBarHideAnimationSet;
    private ValueAnimator switcherOrientateDisappear;
    private ValueAnimator switcherOrientateShow;
    private static final int SWITCH_SHOW_ZOOM_CHOICE_THRESHOLD = 1;
    private Moveable.Refresher moveRefresher;
    private boolean alignTop = false;

    /**
     * Translation of dotContainerLl that centres the selected dot; currentTranslateY holds the
     * starting translation of the drop-down animation, and the animation moves from there to this
     * value.
     */
    private float targetTranslateY;
    private float dotLayoutHeight = 0;
    private float currentTranslateY = 0;
    /**
     * Dot key currently centred in the column, or -1 when getCurrentValueDotValue found none.
     */
    private float currentDotValue = 0;
    private SeekBarController.ActionListener actionListener;
    /**
     * Both animators are created in initDropDownAnimation, which initView runs, so they are
     * non-null by the time any click or init uses them.
     */
    ValueAnimator switcherDropDownY;
    ValueAnimator dotDimDown;
    /**
     * Maps each in-range dot ratio to its child index in dotContainerLl. addViewToContainer
     * rebuilds it, and lookups need the exact Float key.
     */
    private Map<Float, Integer> mDotValuePositionMap = new HashMap<>();

    /**
     * Pixel sizes used both as item margins in addViewToContainer and in the centring math of
     * findPositionForDot.
     */
    private static final int dotTopMargin = AppUtil.getDimensionPixelSize(R.dimen.optical_switcher_zoom_bar_dot_top_margin);
    private static final int dotHotHeight = AppUtil.getDimensionPixelSize(R.dimen.optical_switcher_zoom_bar_dot_height);

    /**
     * Posted by onStartShowAnimation after the switcher starts hiding; resetWaveBarState removes
     * it if it is still pending.
     */
    private Runnable waveBarShow = new Runnable() {
        @Override
        public void run() {
            waveBarShowAnimationSet.start();
        }
    };

    /**
     * Restarts the fade of the dot column from 1 to 0.5; cancel comes first so a running fade
     * starts over instead of being ignored.
     */
    private Runnable dotDimRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "dotDimRunnable run");
            dotDimDown.cancel();
            dotDimDown.start();
        }
    };

    /**
     * Folds the wave bar and, when zoom is enabled, posts the switcher show 100 ms later so the
     * two animations overlap only slightly.
     */
    private Runnable flodWaveBar = new Runnable() {
        @Override
        public void run() {
            waveBarHideAnimationSet.start();
            if (isZoomEnabled()) {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        switcherShowAnimationSet.start();
                    }
                }, WAVE_BAR_HIDE_SWITCHER_SHOW_TIME_DIFF);
            }
        }
    };
    /**
     * Called from the switcher show animation's start, and only when there is more than one ratio
     * choice to show.
     */
    public interface SwitcherShowListener {
        void onSwitcherShow();
    }

    public void setSwitcherShowListener(SwitcherShowListener listener) {
        mListener = listener;
    }

    public OpticalSwitcherZoomBar(Bus bus, Context context) {
        super(context);
        this.bus = bus;
        initView(context);
    }

    public OpticalSwitcherZoomBar(Bus bus, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bus = bus;
        initView(context);
    }

    /**
     * alignTop must be set before initView runs, because initView reads it to align the wave bar
     * and place textLayout.
     */
    public OpticalSwitcherZoomBar(Bus bus, Context context, boolean alignTop) {
        super(context);
        this.bus = bus;
        this.alignTop = alignTop;
        initView(context);
    }

    /**
     * super.initView runs first because the wave bar and textLayout it uses are set up there; the
     * animators are built afterwards because their listeners capture those views.
     */
    @Override
    protected void initView(Context context) {
        super.initView(context);
        waveVerticalBar.setAlignTop(alignTop);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // When alignTop is set, the text layout sits centred horizontally at a fixed top margin;
        // otherwise it is centred in the parent with no margin.
        if (alignTop) {
            layoutParams.topMargin = AppUtil.getDimensionPixelSize(R.dimen.optical_rotate_zoom_bar_aligntop_textlayout_margintop);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            layoutParams.topMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        textLayout.setLayoutParams(layoutParams);
        initWaveBarShowAnimation();
        initSwitcherDisappearAnimation();
        initWaveBarHideAnimation();
        initSwitcherShowAnimation();
        initDropDownAnimation();
    }

    /**
     * Runs the base setup, then wires the switcher, rebuilds the dot column, centres the dot
     * matching the current bar value and restarts the 2000 ms dim timer.
     */
    @Override
    public void init(int ratio, float min, float mid, float submid, float max2, float max,
                     String minDescription, String midDescription, String maxDescription,
                     int selectPicMode, float start, float step, int paddingBottom,
                     Drawable bgDrawable, Drawable startDrawable, Drawable endDrawable,
                     Drawable thumbDrawable, String textContent, int textSize, boolean isShowArrow,
                     boolean showSecondDot, boolean should_draw_text, RangeConfiguration rangeConfig,
                     UserActionService userActionService) {
        super.init(ratio, min, mid, submid, max2, max, minDescription, midDescription, maxDescription,
                selectPicMode, start, step, paddingBottom, bgDrawable, startDrawable, endDrawable,
                thumbDrawable, textContent, textSize, isShowArrow, showSecondDot, should_draw_text,
                rangeConfig, userActionService);
        Log.d(TAG, "init");
        // userActionService must also implement ActionCallback, otherwise this cast throws
        // ClassCastException.
        userActionCallback = (UserActionService.ActionCallback) userActionService;
        initZoomRatioView();
        addViewToContainer(dotContainerLl);
        currentDotValue = getCurrentValueDotValue(getShowValue());
        // When no dot matches the current value, the column keeps its previous translation.
        Float targetTranslateYNullAble = findPositionForDot(currentDotValue);
        if (targetTranslateYNullAble != null) {
            this.targetTranslateY = targetTranslateYNullAble;
            dotContainerLl.setTranslationY(this.targetTranslateY);
        }
        // Cancelling the dim and removing the pending runnable before posting keeps at most one
        // dim scheduled.
        dotDimDown.cancel();
        removeCallbacks(dotDimRunnable);
        postDelayed(dotDimRunnable, DROP_IN_OUT_TIME_DIFF);
    }

    /**
     * Counts the in-range entries of dotChoice first. With fewer than two, it hides the switcher
     * and leaves the container and position map empty; otherwise it inflates one item per in-range
     * dot. Example: dotChoice {0.6, 1, 3, 10} with range 1..10 gives three items at indexes 0, 1,
     * 2 (0.6 is skipped), and dotLayoutHeight = 3 item heights + 2 margins.
     */
    private void addViewToContainer(ViewGroup dotContainerLl) {
        Log.d(TAG, "addViewToContainer begin.");
        if (dotContainerLl == null || ratioChoice == null) {
            return;
        }
        // Clearing everything first keeps old items, map entries and height from surviving a
        // rebuild, including when the early return follows.
        dotContainerLl.removeAllViews();
        mDotValuePositionMap.clear();
        dotLayoutHeight = 0;
        int dotNum = 0;
        for (float ratio : dotChoice) {
            if (ratio > getValueMax() || ratio < getValueMin()) {
                continue;
            }
            dotNum++;
        }
        if (dotNum < 2) {
            if (rotateSwitcherView != null) {
                rotateSwitcherView.setVisibility(View.INVISIBLE);
            }
            Log.d(TAG, "addViewToContainer end. dotNum = " + dotNum);
            return;
        } else {
            if (rotateSwitcherView != null) {
                rotateSwitcherView.setVisibility(View.VISIBLE);
            }
        }
        int index = 0;
        for (float ratio : dotChoice) {
            if (ratio > getValueMax() || ratio < getValueMin()) {
                continue;
            }
            View choiceItem = LayoutInflater.from(getContext()).
                    inflate(R.layout.optical_switcher_zoom_bar_choice_item_layout, dotContainerLl, false);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) choiceItem.getLayoutParams();
            // Only items after the first get a top margin, so dotLayoutHeight is the item heights
            // plus the gaps between them.
            if (index != 0) {
                layoutParams.topMargin = dotTopMargin;
                dotLayoutHeight += dotTopMargin;
            }
            dotLayoutHeight += layoutParams.height;
            Log.d(TAG, "addViewToContainer ratio = " + ratio + " height = " + layoutParams.height);
            choiceItem.setLayoutParams(layoutParams);
            // dotClickListener reads this tag back as the Float ratio to jump to.
            choiceItem.setTag(ratio);
            choiceItem.setOnClickListener(dotClickListener);
            // A press on a dot is also fed to setEvent, just like a press on the switcher.
            choiceItem.setOnTouchListener(ratioTouchListener);
            dotContainerLl.addView(choiceItem);
            // The index matches the child order, which findPositionForDot relies on when it turns
            // an index into an offset.
            mDotValuePositionMap.put(ratio, index);
            index++;
        }
    }

    /**
     * Does the same dot rebuild and recentring as the longer init, but does not touch the dim
     * timer.
     */
    @Override
    protected void updateChoiceDotLayout() {
        addViewToContainer(dotContainerLl);
        currentDotValue = getCurrentValueDotValue(getShowValue());
        Float targetTranslateYNullAble = findPositionForDot(currentDotValue);
        if (targetTranslateYNullAble != null) {
            this.targetTranslateY = targetTranslateYNullAble;
            dotContainerLl.setTranslationY(this.targetTranslateY);
        }
    }

    /**
     * This shorter init wires the switcher but does not rebuild the dot column or position map.
     */
    @Override
    public void init(int ratio, float min, float mid, float max, String minDescription, String midDescription,
                     String maxDescription, int selectPicMode, float start, float step, int paddingBottom,
                     Drawable bgDrawable, Drawable startDrawable, Drawable endDrawable, Drawable thumbDrawable,
                     String textContent, int textSize, boolean isShowArrow,
                     boolean showSecondDot, boolean should_draw_text, RangeConfiguration rangeConfig,
                     UserActionService userActionService) {
        super.init(ratio, min, mid, max, minDescription, midDescription, maxDescription, selectPicMode, start,
                step, paddingBottom, bgDrawable, startDrawable, endDrawable, thumbDrawable, textContent,
                textSize, isShowArrow, showSecondDot, should_draw_text, rangeConfig, userActionService);
        userActionCallback = (UserActionService.ActionCallback) userActionService;
        initZoomRatioView();
    }

    /**
     * Does nothing if the switcher view is absent; otherwise it attaches the click, touch and
     * long-press handlers and shows the current ratio text.
     */
    private void initZoomRatioView() {
        if (rotateSwitcherView != null) {
            Log.i(TAG, "initZoomRatioView");
            rotateSwitcherView.setOnClickListener(ratioClickListener);
            rotateSwitcherView.setOnTouchListener(ratioTouchListener);
            rotateSwitcherView.setOnLongClickListener(ratioLongClickListener);
            rotateSwitcherView.setTextColor(Color.WHITE);
            rotateSwitcherView.setVisibility(View.VISIBLE);
            updateZoomRatioShow();
        }
    }

    /**
     * The switcher is worth showing only with two or more ratio choices; null or a single choice
     * keeps it hidden.
     */
    private boolean isSwitcherViewShouldShow() {
        return ratioChoice != null && ratioChoice.size() > 1;
    }

    /**
     * Picks the largest dot key not above currentValue, but a key above it by less than 0.05 also
     * qualifies, and its negative difference beats any key below. Example: keys {1, 3, 10} with
     * value 2.98 picks 3 (difference -0.02); with value 5 it picks 3 (difference 2), and 10 is
     * skipped. Returns -1 when the map is empty or no key qualifies, and keys more than 100 below
     * the value never win.
     */
    private float getCurrentValueDotValue(float currentValue) {
        float dotValue = -1;
        float tempDotValue = 100;
        for (Float key : mDotValuePositionMap.keySet()) {
            if (key > currentValue && Math.abs(key - currentValue) >= SHOW_VALUE_TO_REAL_VALUE_TOLERANT_GAP) {
                continue;
            }
            float tepmValue = currentValue - key;
            if (tepmValue < tempDotValue) {
                tempDotValue = tepmValue;
                dotValue = key;
            }
        }
        Log.d(TAG, "getCurrentValueDotValue value = " + currentValue + " result = " + dotValue);
        return dotValue;
    }
    /**
     * Builds the drop-down and dim animators once, guarded by the null check, so calling it again
     * reuses them.
     */
    protected void initDropDownAnimation() {
        Log.i(TAG, "initDropDownAnimation");
        if (switcherDropDownY == null) {
            switcherDropDownY = ValueAnimator.ofFloat(0.0f, 1.0f);
            switcherDropDownY.setDuration(DROP_DOWN_TIME);
            switcherDropDownY.setInterpolator(AppUtil.getInterpolator(R.interpolator.interpolator_cubic_ease_out));
            switcherDropDownY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The switcher view and the dot column advance together by the same fraction;
                    // with currentTranslateY -40, targetTranslateY 20 and value 0.5, the column
                    // sits at -40 + 0.5 * 60 = -10.
                    float value = (float) animation.getAnimatedValue();
                    rotateSwitcherView.updatePosition(value);
                    float translationYDiff = targetTranslateY - currentTranslateY;
                    dotContainerLl.setTranslationY(currentTranslateY + value * translationYDiff);
                }
            });
            switcherDropDownY.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Log.d(TAG, "switcherDropDownY onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d(TAG, "switcherDropDownY onAnimationEnd");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    Log.d(TAG, "switcherDropDownY onAnimationCancel");
                    // Snaps to the target, so a click interrupted by another click still leaves
                    // the column where the first click was heading; processClick relies on this
                    // before reading targetTranslateY.
                    dotContainerLl.setTranslationY(targetTranslateY);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    Log.d(TAG, "switcherDropDownY onAnimationRepeat");
                }
            });

            // Fades the dot column from fully opaque to half opacity over 500 ms.
            dotDimDown = ValueAnimator.ofFloat(1, DOT_DIM_DOWN_VALUE);
            dotDimDown.setDuration(DOT_DIM_TIME);
            dotDimDown.setInterpolator(AppUtil.getInterpolator(R.interpolator.interpolator_cubic_ease_out));
            dotDimDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    clipZoomRatioLinearLayout.setAlpha(value);
                }
            });
            dotDimDown.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled dim lands on the dimmed alpha, so callers that want full opacity
                    // set it after cancelling, as processClick does.
                    clipZoomRatioLinearLayout.setAlpha(DOT_DIM_DOWN_VALUE);
                    Log.d(TAG, "dotDimDown onAnimationCancel");
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Centre of the dot at index i, measured from the column top, is (dotHotHeight + dotTopMargin)
     * * i + dotHotHeight / 2. The returned translation moves that centre to the column's middle.
     * Example: height 40, margin 10 and 3 dots give dotLayoutHeight 140; index 0 yields 70 - 20 =
     * 50, and index 2 yields 70 - 120 = -50. Returns null when the value is not an exact key, such
     * as -1.
     */
    private Float findPositionForDot(float value) {
        Integer index = mDotValuePositionMap.get(value);
        Float targetTranslateYNullAble = null;
        if (index == null) {
            Log.d(TAG, "init findPositionForDot null value = " + value);
        } else {
            float targetHight = (dotHotHeight + dotTopMargin) * index + dotHotHeight / 2f;
            targetTranslateYNullAble = dotLayoutHeight / 2f - targetHight;
        }
        return targetTranslateYNullAble;
    }

    /**
     * Sets the bar value, labels the switcher with old and new text, then animates from the old
     * target to the new one and restarts the dim timer.
     */
    public void processClick(float nextValue) {
        Log.d(TAG, "processClick nextValue = " + nextValue);
        setValueTo(nextValue, false, false);
        updateZoomRatioClickShow(nextValue);
        // Cancelling snaps any running drop-down to its target, so currentTranslateY below starts
        // from a settled position; the pending dim is also dropped so it cannot fire
        // mid-animation.
        switcherDropDownY.cancel();
        dotDimDown.cancel();
        removeCallbacks(dotDimRunnable);
        Float targetTranslateYNullAble = findPositionForDot(nextValue);
        if (targetTranslateYNullAble != null) {
            // The new animation starts from the previous target, and the switcher view is given
            // the distance it should move.
            currentTranslateY = targetTranslateY;
            this.targetTranslateY = findPositionForDot(nextValue);
            currentDotValue = nextValue;
            rotateSwitcherView.setmTranslateY(targetTranslateY - currentTranslateY);
        }else {
            currentTranslateY = targetTranslateY;
            rotateSwitcherView.setmTranslateY(targetTranslateY - currentTranslateY);
        }
        // Set after dotDimDown.cancel, whose cancel listener drops the alpha to 0.5; doing it in
        // the other order would leave the dots dim.
        clipZoomRatioLinearLayout.setAlpha(1f);
        switcherDropDownY.start();
        postDelayed(dotDimRunnable, DROP_IN_OUT_TIME_DIFF);
        ReporterWrap.reportOpticalZoomValue(String.valueOf(nextValue));
    }

    /**
     * Forwards touches on the switcher and the dots to setEvent and remembers whether that call
     * consumed the event.
     */
    private View.OnTouchListener ratioTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hasLastTouchEventConsumed = setEvent(OpticalSwitcherZoomBar.this, event);
            return hasLastTouchEventConsumed;
        }
    };

    /**
     * Alpha from 0 to 1 over 67 ms runs together with the wave ratio growing from 0.4 to 1 over
     * 217 ms. The start shows the centre text with the current value and reports the bar shown
     * only if it is visible. A cancel hides the centre text and, when zoom is enabled, restores
     * the switcher.
     */
    private void initWaveBarShowAnimation() {
        Log.i(TAG, "initWaveBarShowAnimation");
        waveBarShowAnimationSet = new AnimatorSet();
        ObjectAnimator waveBarShowAlphaAnimation = ObjectAnimator.ofFloat(waveVerticalBar, "alpha", new float[] {0.0f, 1.0f});
        waveBarShowAlphaAnimation.setInterpolator(AppUtil.getInterpolator(R.interpolator.interpolator_cubic_ease_in));
        waveBarShowAlphaAnimation.setDuration(WAVE_BAR_SHOW_TIME);

        ValueAnimator waveBarShowScaleAnimationY = ValueAnimator.ofFloat(0.4f, 1.0f);
        waveBarShowScaleAnimationY.setInterpolator(AppUtil.getInterpolator(R.interpolator.interpolator_cubic_ease_out));
        waveBarShowScaleAnimationY.setDuration(WAVE_BAR_SCALE_BIGGER_TIME);
        waveBarShowScaleAnimationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newScale = (float) animation.getAnimatedValue();
                waveVerticalBar.setRatio(newScale);
            }
        });
        waveBarShowAnimationSet.play(waveBarShowAlphaAnimation).with(waveBarShowScaleAnimationY);

        waveBarShowAnimationSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                zoomRatioShowCenter.setVisibility(View.VISIBLE);
                zoomRatioShowCenterString = translateZoomRatio(getShowValue());
                zoomRatioShowCenter.setText(zoomRatioShowCenterString);

                if (waveVerticalBar.getVisibility() == View.VISIBLE && userActionCallback != null) {
                    userActionCallback.onAction(UserActionService.UserAction.ACTION_SHOW_ZOOM_CHANGE, true);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.e(TAG, "waveBarShowAnimationSet onAnimationCancel set INVISIBLE");
                zoomRatioShowCenter.setVisibility(View.INVISIBLE);
                if (isZoomEnabled()) {
                    resetSwitcherState();
                }
            }

        });
    }

    /**
     * Shrinks the wave ratio from 1 to 0 over 150 ms. Only a normal end hides the bar, clears
     * waveBarShowing, reports it gone and calls hide(); a cancel leaves all of that unchanged.
     */
    protected void initWaveBarHideAnimation() {
        Log.i(TAG, "initWaveBarHideAnimation");
        waveBarHideAnimationSet = new AnimatorSet();
        ValueAnimator waveBarHideScaleAnimationY = ValueAnimator.ofFloat(1.0f, 0.0f);
        waveBarHideScaleAnimationY.setDuration(WAVE_BAR_SCALE_SMALL_TIME);
        waveBarHideScaleAnimationY.setInterpolator(AppUtil.getInterpolator(R.interpolator.interpolator_cubic_ease_in));
        waveBarHideScaleAnimationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newScale = (float) animation.getAnimatedValue();
                waveVerticalBar.setRatio(newScale);
            }
        });
        waveBarHideAnimationSet.play(waveBarHideScaleAnimationY);
        waveBarHideAnimationSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                waveVerticalBar.setVisibility(View.INVISIBLE);
                waveBarShowing = false;
                zoomRatioShowCenter.setVisibility(View.INVISIBLE);

                if (userActionCallback != null) {
                    userActionCallback.onAction(UserActionService.UserAction.ACTION_SHOW_ZOOM_CHANGE, false);
                }
                hide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * The start makes the wave bar visible at alpha 0, so the later waveBarShow fade has something
     * to fade in. The end hides flSwitcher.
     */
    private void initSwitcherDisappearAnimation() {
        switcherHideAnimationSet = new AnimatorSet();
        switcherHideAnimationSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                waveVerticalBar.setAlpha(0);
                waveVerticalBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flSwitcher.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        ValueAnimator flSwicherHideAnimation = ValueAnimator.ofFloat(1.0f, 0.0f);
        flSwicherHideAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newValue = (float) animation.getAnimatedValue();
                rotateSwitcherView.setPaintAlpha(newValue);
                // The scale grows as the switcher fades: value 1 gives 1.0 and value 0 gives 1.2.
                float scale = (1.0f - newValue) * 0.2f + 1.0f;
                rotateSwitcherView.setScaleX(scale);
                rotateSwitcherView.setScaleY(scale);
            }
        });
        flSwicherHideAnimation.setInterpolator(AppUtil.getInterpolator(R.interpolator.interpolator_cubic_ease_in));
        flSwicherHideAnimation.setDuration(SWITCHER_DISAPPEAR_TIME);

        switcherHideAnimationSet.play(flSwicherHideAnimation);

        // The rotation variant fades the switcher while shrinking it: scale 1 - (1 - v) * 0.15
        // goes from 1.0 to 0.85. A cancel restores full alpha and scale.
        switcherOrientateDisappear = ValueAnimator.ofFloat(1.0f, 0.0f);
        switcherOrientateDisappear.setInterpolator(AppUtil.getInterpolator(R.interpolator.interpolator_cubic_ease_in));
        switcherOrientateDisappear.setDuration(SWITCHER_ORIENTATE_ANIMATE_TIME);
        switcherOrientateDisappear.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newValue = (float) animation.getAnimatedValue();
                rotateSwitcherView.setPaintAlpha(newValue);
                float scale = 1f - (1f - newValue) * 0.15f;
                rotateSwitcherView.setScaleX(scale);
                rotateSwitcherView.setScaleY(scale);
            }
        });
        switcherOrientateDisappear.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                rotateSwitcherView.setPaintAlpha(1.0f);
                rotateSwitcherView.setScaleX(1f);
                rotateSwitcherView.setScaleY(1f);
            }
        });
    }

    /**
     * The start shows the switcher, refreshes its text and fires the one-shot listener, but only
     * with two or more choices. The set fades the wave bar out over 50 ms while the switcher fades
     * in over 150 ms.
     */
    private void initSwitcherShowAnimation() {
        switcherShowAnimationSet = new AnimatorSet();
        switcherShowAnimationSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (isSwitcherViewShouldShow()) {
                    flSwitcher.setVisibility(View.VISIBLE);
                    updateZoomRatioShow();
                    if (mListener != null) {
                        mListener.onSwitcherShow();
                        mListener = null;
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        ObjectAnimator waveBarHideAlphaAnimation = ObjectAnimator.ofFloat(waveVerticalBar, "alpha", new float[] {1.0f, 0.0f});
        waveBarHideAlphaAnimation.setInterpolator(AppUtil.getInterpolator(R.interpolator.interpolator_cubic_ease_in));
        waveBarHideAlphaAnimation.setDuration(WAVE_BAR_HIDE_TIME);

        ValueAnimator flSwicherShowValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        flSwicherShowValueAnimator.setDuration(SWITCHER_SHOW_TIME);
        flSwicherShowValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newValue = (float) animation.getAnimatedValue();
                rotateSwitcherView.setPaintAlpha(newValue);
                // The reverse of the hide scale, going from 1.2 at value 0 back to 1.0 at value 1.
                float scale = (1.0f - newValue) * 0.2f + 1.0f;
                rotateSwitcherView.setScaleX(scale);
                rotateSwitcherView.setScaleY(scale);
            }
        });

        switcherShowAnimationSet.play(waveBarHideAlphaAnimation).with(flSwicherShowValueAnimator).with(waveBarHideAlphaAnimation);

        // Grows the switcher from 0.85 back to 1.0 after rotation; the end asks the mover
        // refresher to relayout.
        switcherOrientateShow = ValueAnimator.ofFloat(0.0f, 1.0f);
        switcherOrientateShow.setInterpolator(AppUtil.getInterpolator(R.interpolator.interpolator_cubic_ease_in));
        switcherOrientateShow.setDuration(SWITCHER_ORIENTATE_ANIMATE_TIME);
        switcherOrientateShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newValue = (float) animation.getAnimatedValue();
                rotateSwitcherView.setPaintAlpha(newValue);
                float scale = 1f - (1f - newValue) * 0.15f;
                rotateSwitcherView.setScaleX(scale);
                rotateSwitcherView.setScaleY(scale);
            }
        });
        switcherOrientateShow.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                refreshOnUIThread();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                rotateSwitcherView.setPaintAlpha(1.0f);
                rotateSwitcherView.setScaleX(1f);
                rotateSwitcherView.setScaleY(1f);
            }
        });
    }

    /**
     * Settles the switcher immediately, with visibility by choice count, no running animations,
     * full alpha and scale, final position and current text. Cancelling switcherDropDownY here
     * also snaps the dot column to its target.
     */
    private void resetSwitcherState() {
        Log.d(TAG, "resetSwitcherState");
        if (isSwitcherViewShouldShow()) {
            flSwitcher.setVisibility(View.VISIBLE);
        } else {
            flSwitcher.setVisibility(View.INVISIBLE);
        }
        switcherDropDownY.cancel();
        switcherShowAnimationSet.cancel();
        switcherHideAnimationSet.cancel();
        rotateSwitcherView.setPaintAlpha(1.0f);
        rotateSwitcherView.setScaleX(1f);
        rotateSwitcherView.setScaleY(1f);
        rotateSwitcherView.updatePosition(1f);
        updateZoomRatioShow();
    }

    /**
     * Drops pending show and fold posts and cancels both wave animations; the show cancel runs its
     * own listener, which hides the centre text and may reset the switcher.
     */
    private void resetWaveBarState() {
        removeCallbacks(waveBarShow);
        waveBarShowAnimationSet.cancel();
        removeCallbacks(flodWaveBar);
        waveBarHideAnimationSet.cancel();
    }

    /**
     * On true, the wave bar is made visible and reported only if it has already faded in. On
     * false, everything is hidden and waveBarShowing is cleared. Either way, pending wave
     * animations are dropped and the layout refresher runs.
     */
    @Override
    public void setVisible(boolean visible) {
        Log.d(TAG, "setVisible visible = " + visible);
        if (visible) {
            waveVerticalBar.setVisibility(View.VISIBLE);

            if (waveVerticalBar.getAlpha() > 0.0f && userActionCallback != null) {
                userActionCallback.onAction(UserActionService.UserAction.ACTION_SHOW_ZOOM_CHANGE, true);
            }
        } else {
            setNeedShow(false);
            waveVerticalBar.setVisibility(View.INVISIBLE);
            waveVerticalBar.setAlpha(0);
            flSwitcher.setVisibility(View.INVISIBLE);
            waveBarShowing = false;
            zoomRatioShowCenter.setVisibility(View.INVISIBLE);
            if (userActionCallback != null) {
                userActionCallback.onAction(UserActionService.UserAction.ACTION_SHOW_ZOOM_CHANGE, false);
            }
        }
        resetWaveBarState();
        if (isZoomEnabled()) {
            resetSwitcherState();
        }
        refreshOnUIThread();
    }

    /**
     * Each call pushes the fold back by DELAY_TIME_BEFORE_FADE and stops any switcher show already
     * under way.
     */
    @Override
    protected void onStartAnimation() {
        removeCallbacks(flodWaveBar);
        waveBarHideAnimationSet.cancel();
        switcherShowAnimationSet.cancel();
        postDelayed(flodWaveBar, DELAY_TIME_BEFORE_FADE);
    }

    /**
     * Stops the dot animations and dims the column at once. The show sequence starts only when it
     * is not already running: with zoom enabled, the switcher hides first and the wave bar appears
     * 33 ms later; otherwise the wave bar fades in directly.
     */
    @Override
    protected void onStartShowAnimation() {
        switcherDropDownY.cancel();
        dotDimDown.cancel();
        removeCallbacks(dotDimRunnable);
        clipZoomRatioLinearLayout.setAlpha(DOT_DIM_DOWN_VALUE);
        if (!waveBarShowing) {
            waveBarShowing = true;
            if (isZoomEnabled()) {
                switcherHideAnimationSet.start();
                postDelayed(waveBarShow, SWITCHER_DISAPPEAR_WAVE_SHOW_TIME_DIFF);
            } else {
                waveVerticalBar.setAlpha(0);
                waveVerticalBar.setVisibility(View.VISIBLE);
                waveBarShowAnimationSet.start();
            }
        }
    }

    /**
     * Cancels the pending fold and the running fold and switcher show, leaving the wave bar as it
     * is.
     */
    @Override
    protected void onClearAnimation() {
        removeCallbacks(flodWaveBar);
        waveBarHideAnimationSet.cancel();
        switcherShowAnimationSet.cancel();
    }

    /**
     * Each in-range choice within 0.05 of the shown value selects the next in-range choice after
     * it. The outer loop does not stop, so the last matching choice decides. Example: choices [1,
     * 3, 10] with max 10 and shown 10.02 match index 2, and wrapping gives 1.0. With no match, it
     * returns 1.0 (or 2.0 when alignTop), falling back to the minimum when that default exceeds
     * the maximum.
     */
    private float getClickToValue() {
        float showValue = getShowValue();
        float defaultZoomValue = DEFAULT_ZOOM_VALUE;
        if (alignTop) {
            defaultZoomValue = 2.0f;
        }

        if (defaultZoomValue > getValueMax()) {
            defaultZoomValue = getValueMin();
        }

        if (ratioChoice == null || ratioChoice.size() == 0) {
            return defaultZoomValue;
        }
        int choiceNum = ratioChoice.size();
        for (int index = 0; index < choiceNum; index++) {
            float ratio = ratioChoice.get(index);
            if (ratio > getValueMax() || ratio < getValueMin()) {
                continue;
            }
            if (Math.abs(showValue - ratio) < SHOW_VALUE_TO_REAL_VALUE_TOLERANT_GAP) {
                // pick the next in-range choice after the current one, wrapping around
                for (int i = 1; i <= choiceNum; i++) {
                    // Since i reaches choiceNum, a choice that is the only one in range maps back
                    // to itself.
                    int realIndex = (index + i) % choiceNum;
                    if (ratioChoice.get(realIndex) > getValueMax() || ratioChoice.get(realIndex) < getValueMin()) {
                        continue;
                    } else {
                        defaultZoomValue = ratioChoice.get(realIndex);
                        break;
                    }
                }
            }
        }
        return defaultZoomValue;
    }

    /**
     * With zoom disabled, a tap only notifies visibleListener and leaves the value alone;
     * otherwise it vibrates and moves to the next ratio.
     */
    private View.OnClickListener ratioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isZoomEnabled()) {
                if (visibleListener != null) {
                    visibleListener.onVisible(true);
                }
                return;
            }
            VibrateUtil.doZoom();
            float nextValue = getClickToValue();
            processClick(nextValue);
        }
    };

    /**
     * Ignored when mOnlySupportClick is set. Otherwise it opens the wave bar and consumes the long
     * press only when the last setEvent call did not consume the touch.
     */
    private View.OnLongClickListener ratioLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (mOnlySupportClick) {
                Log.d(TAG, "onLongClick ignored, mOnlySupportClick=true");
            } else {
                onStartShowAnimation();
                return !hasLastTouchEventConsumed;
            }
            return false;
        }
    };

    private View.OnClickListener dotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set to the dot's ratio in addViewToContainer; views without a tag are
            // ignored.
            Float nextValue = (Float) view.getTag();
            if (nextValue != null) {
                processClick(nextValue);
            }
        }
    };

    /**
     * The top text gets the new value and the lower text the current one, giving the switcher both
     * labels for its transition; the accessibility description gets the new value.
     */
    private void updateZoomRatioClickShow(float nextValue) {
        float currentValue = getShowValue();
        float showValue = nextValue;
        String showText = getShowText(showValue);
        rotateSwitcherView.setTextTop(showText);
        rotateSwitcherView.setTextDown(getShowText(currentValue));
        rotateSwitcherView.setContentDescription(showText);
    }

    /**
     * A value within 0.05 of an integer shows as that integer with no decimals (2.97 gives "3x");
     * any other value shows with one decimal (2.5 gives "2.5x"). RTL layouts put the x first.
     * backWideZoomValue gets its own resource string, but only when it is not near an integer.
     */
    private String getShowText(float value) {
        int roundValue = Math.round(value);
        Log.d(TAG, "getShowText inputValue = " + value + " roundValue = " + roundValue + " backWideZoomValue = " + backWideZoomValue);
        String showText = null;
        if (Math.abs(value - roundValue) <= SHOW_VALUE_TO_REAL_VALUE_TOLERANT_GAP) {
            if (UIUtil.isLayoutDirectionRTL(getContext())) {
                showText = "x" + LocalizeUtil.getLocalizeDecimal(roundValue, 0, 0);
            } else {
                showText = LocalizeUtil.getLocalizeDecimal(roundValue, 0, 0) + "x";
            }
        } else {
            Log.d(TAG, "getShowText path else");
            if (backWideZoomValue > 0 && Math.abs(backWideZoomValue - value) < 0.00001) {
                showText = getContext().getString(R.string.auto_back_wide_zoom_value_text);
            } else {
                if (UIUtil.isLayoutDirectionRTL(getContext())) {
                    showText = "x" + LocalizeUtil.getLocalizeDecimal(value, 1, 1);
                } else {
                    showText = LocalizeUtil.getLocalizeDecimal(value, 1, 1) + "x";
                }
            }
        }

        return showText;
    }

    /**
     * Does nothing when the text is unchanged. Otherwise both switcher labels get the same text,
     * so there is no transition, and the dot column jumps without animation when the matching dot
     * changed; no recentring happens when no dot matches.
     */
    private void updateZoomRatioShow() {
        float showValue = getShowValue();
        String showText = getShowText(showValue);
        if (!showText.contentEquals(rotateSwitcherView.getTextTop())) {
            Log.i(TAG, "updateZoomRatioShow ratioString = " + showText + " zoomRatioShowCenterString = " + zoomRatioShowCenterString);
            rotateSwitcherView.setTextTop(showText);
            rotateSwitcherView.setTextDown(showText);
            rotateSwitcherView.setContentDescription(showText);
            float nextValue = getCurrentValueDotValue(showValue);
            // currentDotValue changes only when a position is found, so a value with no dot keeps
            // the old one for the next comparison.
            if (Math.abs(nextValue - currentDotValue) > 0.00001) {
                Log.d(TAG, "updateZoomRatioShow nextValue != currentDotValue nextValue = " + nextValue);
                Float targetTranslateYNullAble = findPositionForDot(nextValue);
                if (targetTranslateYNullAble != null) {
                    this.targetTranslateY = targetTranslateYNullAble;
                    dotContainerLl.setTranslationY(this.targetTranslateY);
                    currentDotValue = nextValue;
                }
            }
        }
    }

    /**
     * The int argument is not used; the centre text always reflects the value the wave bar's scale
     * bar holds.
     */
    @Override
    protected void updateViews(int value) {
        updateTextIfNeeded(zoomRatioShowCenter, translateZoomRatio(getShowValue()));
    }

    /**
     * The current zoom value always comes from the wave bar's scale bar, so all labels and dot
     * matching follow that bar.
     */
    private float getShowValue() {
        float value = waveVerticalBar.getScaleBar().getValue();
        return value;
    }

    @Override
    public void onStopTouching(ScaleBar seekBar) {
        super.onStopTouching(seekBar);
        if (actionListener != null) {
            actionListener.onActionStop();
        }
    }

    @Override
    public void onStartTouching(ScaleBar seekBar) {
        super.onStartTouching(seekBar);
        if (actionListener != null) {
            actionListener.onActionStart();
        }
    }

    @Override
    public void setOneActionStart() {
        super.setOneActionStart();
    }

    @Override
    public void setOneActionStop() {
        super.setOneActionStop();
        // After a one-shot action ends, the switcher text and dot position are brought up to date
        // with the final value.
        updateZoomRatioShow();
    }

    /**
     * Only the first listener is kept; once it is set, later calls are ignored.
     */
    @Override
    public void setActionListener(SeekBarController.ActionListener actionListener) {
        if (this.actionListener == null) {
            this.actionListener = actionListener;
        }
    }

    /**
     * Truncates the value, then steps up by one until the mid value is reached, then wraps to the
     * minimum. Example: with mid 3, 1.7 gives 2, and 3.2 gives the minimum.
     */
    private float getClickToDXOValue(float value) {
        int valueInt = (int) value;
        return valueInt >= getValueMid() ? getValueMin() : 1 + valueInt;
    }

    /**
     * Unlike getShowText, this always shows one decimal and has no integer or back-wide special
     * case.
     */
    private String translateZoomRatio(float ratio) {
        if (UIUtil.isLayoutDirectionRTL(getContext())) {
            return "x" + LocalizeUtil.getLocalizeDecimal(ratio, 1, 1);
        } else {
            return LocalizeUtil.getLocalizeDecimal(ratio, 1, 1) + "x";
        }
    }

    public void setIsDXO(boolean isSupport) {
        isSupportDXO = isSupport;
    }

    /**
     * Bus registration is paired with unregistration on detach, so orientation events reach only
     * an attached bar.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reports the zoom bar as gone before detaching, so the callback is not left thinking it
        // is shown.
        if (userActionCallback != null) {
            userActionCallback.onAction(UserActionService.UserAction.ACTION_SHOW_ZOOM_CHANGE, false);
        }
        super.onDetachedFromWindow();
        bus.unregister(this);
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // Null events and the invalid orientation are ignored; valid ones rotate this view, the
        // switcher and the wave bar with animation.
        if (event == null || event.getOrientationChanged() == ZOOM_ORENTATION_INVALID) {
            return;
        }
        super.setOrientation(event.getOrientationChanged(), true);
        if (rotateSwitcherView != null) {
            rotateSwitcherView.setOrientation(event.getOrientationChanged(), true);
        }
        if (waveVerticalBar != null) {
            waveVerticalBar.setOrientation(event.getOrientationChanged(), true);
        }
    }

    /**
     * Hides the wave bar immediately with no animation, settles the switcher, and then fades and
     * shrinks it for the rotation; endOrientateAnimation grows it back.
     */
    @Override
    protected void beginOrientateAnimation() {
        super.beginOrientateAnimation();
        resetWaveBarState();
        waveVerticalBar.setVisibility(View.INVISIBLE);
        waveVerticalBar.setAlpha(0);
        waveBarShowing = false;
        zoomRatioShowCenter.setVisibility(View.INVISIBLE);
        invalidate();
        if (isZoomEnabled()) {
            resetSwitcherState();
        }
        switcherOrientateDisappear.start();
        if (userActionCallback != null) {
            userActionCallback.onAction(UserActionService.UserAction.ACTION_SHOW_ZOOM_CHANGE, false);
        }
    }

    @Override
    protected void endOrientateAnimation() {
        super.endOrientateAnimation();
        switcherOrientateShow.start();
    }

    /**
     * Runs the mover refresher on the main thread through HandlerThreadUtil; it does nothing while
     * no refresher is set.
     */
    private void refreshOnUIThread() {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (moveRefresher != null) {
                    moveRefresher.refresh();
                }
            }
        });
    }

    @Override
    protected void refresh() {
        Log.i(TAG, "moveRefresher.refresh");
        if (moveRefresher != null) {
            moveRefresher.refresh();
        }
    }

    /**
     * The cancel listeners of both rotation animators restore full alpha and scale, so a reset
     * never leaves the switcher half faded.
     */
    @Override
    protected void resetOrientateAnimation() {
        super.resetOrientateAnimation();
        switcherOrientateDisappear.cancel();
        switcherOrientateShow.cancel();
    }

    @Override
    public void setRefresher(Moveable.Refresher refresher) {
        this.moveRefresher = refresher;
    }

    /**
     * Ignores the rectangles of other moveables; this bar does not reposition itself in response
     * to them.
     */
    @Override
    public void moveBasedOn(List<Rect> list) {
    }

    /**
     * Returns the switcher's screen rectangle when it is shown, otherwise the wave bar's rectangle
     * when that is shown, otherwise null.
     */
    @Override
    public Rect getShownRect() {
        Rect ratioRect = null;
        if (rotateSwitcherView != null && UIUtil.isViewShown(rotateSwitcherView)) {
            ratioRect = UIUtil.getLocationOnScreen(flSwitcher);
        } else if (waveVerticalBar != null && UIUtil.isViewShown(waveVerticalBar)) {
            ratioRect = waveVerticalBar.getShownRect();
        }
        return ratioRect;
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
