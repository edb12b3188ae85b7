/*
 * Shows a row of up to four zoom quick-choice buttons, at the wide, one, three and ten indexes,
 * inflated from the quick_button layout, plus three dots and an animated selection state. Each
 * button is a QuickChoiceZoomButton holding a text background, a selection circle and a number
 * text. zoomButtonList, quickChoiceList and dotList all follow the same index order. Zoom choices
 * from a ZoomDataManager are posted to the main thread, where they fill the texts, tags and
 * content descriptions; the size of the choice list picks how many buttons stay visible.
 * currentZoomButtonIndex marks the selected button, and selection moves either by a 150 ms
 * crossfade or by a direct alpha swap. The public setters let callers drive alpha, scale,
 * translation, colors, text rotation and the order of the children for right-to-left layouts.
 */
package com.huawei.camera2.ui.render.zoom.circlezoom;

import app.mode22.TypefaceUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.AutoRotateTextView;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.zoom.ZoomDataManager;
import com.huawei.camera2.ui.render.zoom.shapestrategy.OldZoomShapeStrategy;
import com.huawei.camera2.ui.render.zoom.shapestrategy.ShapeStrategy;
import com.huawei.camera2.ui.render.zoom.shapestrategy.ZoomShapeManager;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.uikit.hwbutton.widget.HwButton;

import app.shortcut.ViewAnimUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * quick choice zoom bar.
 */
public class QuickChoiceZoomBar extends RelativeLayout {
    private static final String TAG = QuickChoiceZoomBar.class.getSimpleName();
    /**
     * Indexes into zoomButtonList and quickChoiceList, matching the order of the add calls in
     * initButtonList and initQuickChoiceList. updateZoomValue also uses them as positions in the
     * choice list.
     */
    private static final int WIDE_INDEX = 0;
    private static final int ONE_INDEX = 1;
    private static final int THREE_INDEX = 2;
    private static final int TEN_INDEX = 3;
    /**
     * Scale that the circle and text background shrink to, or grow from. resetTextBgSize also sets
     * every text background to it, so each in animation starts from this value.
     */
    private static final float TARGET_SCALE = 0.875f;
    /**
     * Duration in milliseconds of every scale and alpha animator in the selection animations.
     */
    private static final int DURATION = 150;
    /**
     * Compared with choices.size() in updateZoomValue to decide how many buttons show.
     */
    private static final int QUICK_CHOICE_SIZE_FOUR = 4;
    private static final int QUICK_CHOICE_SIZE_THREE = 3;
    private static final int QUICK_CHOICE_SIZE_TWO = 2;
    private static final int DEFAULT_SIZE = 4;
    /**
     * The show animator waits 75 ms and then runs 100 ms, so it ends at 175 ms; the hide animator
     * ends at 100 ms.
     */
    private static final int QUICK_CHOICE_SHOW_ALPHADELAY = 75;
    private static final int QUICK_CHOICE_ALPHA_DURATION = 100;

    /**
     * Loaded at the start of initZoomChangeAnim, before any of the get*Anim methods read it, so
     * every scale animator gets this interpolator.
     */
    private Interpolator cubic3367Interpolator;
    /**
     * Set by setUiType. Only TAH_FULL counts as landscape in isLayoutLandScape.
     */
    private UiType uiType;
    /**
     * Records whether the first child's view order is currently reversed, so revertView reverses
     * it at most once and restores it exactly once.
     */
    private boolean isReversed = false;

    private View bgWide;
    private TextView textWide;
    private FrameLayout flWide;
    private View bgOne;
    private TextView textOne;
    private FrameLayout flOne;
    private View bgThree;
    private TextView textThree;
    private FrameLayout flThree;
    private View bgTen;
    private TextView textTen;
    private FrameLayout flTen;
    private View circleWide;
    private View circleOne;
    private View circleThree;
    private View circleTen;
    /**
     * Buttons in wide, one, three, ten order. currentZoomButtonIndex indexes into this list.
     */
    private List<QuickChoiceZoomButton> zoomButtonList = new ArrayList<>(DEFAULT_SIZE);
    /**
     * The four FrameLayout containers in the same order as zoomButtonList. The alpha, scale and
     * translation setters act on them.
     */
    private List<View> quickChoiceList = new ArrayList<>(DEFAULT_SIZE);
    /**
     * Holds the three dots in order. getDotList returns this list itself, not a copy.
     */
    private List<View> dotList = new ArrayList<>();
    /**
     * Starts at ONE_INDEX. playZoomChangeAnimator treats it as the button to animate out, then
     * overwrites it with the new index.
     */
    private int currentZoomButtonIndex = ONE_INDEX;
    /**
     * This default is replaced in init by ZoomShapeManager's strategy. updateViewContent uses it
     * to format text when is990Product is false.
     */
    private ShapeStrategy shapeStrategy = new OldZoomShapeStrategy();
    /**
     * One-shot flag. The next setTextRotation call clears it and returns without rotating.
     */
    private boolean isUiTypeChange = false;

    /**
     * The first, second and third dots take the visibility of the one, three and ten choices in
     * updateQuickChoiceVisibility.
     */
    private View firstDot;
    private View secondDot;
    private View thirdDot;

    /**
     * Constructor
     *
     * @param context constructor param
     */
    public QuickChoiceZoomBar(Context context) {
        super(context);
        // Each constructor ends in init, so the layout is inflated and the lists are built
        // whichever constructor the inflater uses.
        init();
    }

    /**
     * Constructor
     *
     * @param context constructor param
     * @param attrs   constructor param
     */
    public QuickChoiceZoomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor
     *
     * @param context  constructor param
     * @param attrs    constructor param
     * @param defStyle constructor param
     */
    public QuickChoiceZoomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Clears the ViewGroup skip-draw flag so this layout's own drawing pass runs when
        // refreshQuickChoice calls invalidate.
        setWillNotDraw(false);
        // Inflates the child views into this layout. Every findViewById in initView depends on
        // this having run first.
        LayoutInflater.from(getContext()).inflate(R.layout.quick_button, this);
        shapeStrategy = ZoomShapeManager.getInstance().getShapeStrategy();
        // initView must come before all later steps, because they read the fields it fills.
        initView();
        initAllViewVisibility();
        // initButtonList has to run before initZoomChangeAnim, which loops over zoomButtonList; in
        // the other order no button would get its animators.
        initButtonList();
        initZoomChangeAnim();
        setTypefaceAndShadow();
        initQuickChoiceList();
        initDotList();
        // Lets children draw outside this layout's bounds, for example while they are scaled or
        // translated.
        setClipChildren(false);
    }

    /**
     * Under ViewAnimUtil.isBaliDisplayMode() it hides every text, background, container and dot.
     * Otherwise it makes only the four texts and three dots visible, leaving backgrounds and
     * containers as they were. updateZoomValue and updateSelectVisibility call it again before
     * applying their own state.
     */
    private void initAllViewVisibility() {
        int visibility;
        if(ViewAnimUtil.isBaliDisplayMode()){
            visibility = View.GONE;
            textWide.setVisibility(visibility);
            bgWide.setVisibility(visibility);
            flWide.setVisibility(visibility);
            textOne.setVisibility(visibility);
            bgOne.setVisibility(visibility);
            flOne.setVisibility(visibility);
            textThree.setVisibility(visibility);
            bgThree.setVisibility(visibility);
            flThree.setVisibility(visibility);
            bgTen.setVisibility(visibility);
            textTen.setVisibility(visibility);
            flTen.setVisibility(visibility);
        }else {
            visibility = View.VISIBLE;
            textWide.setVisibility(visibility);
            textOne.setVisibility(visibility);
            textThree.setVisibility(visibility);
            textTen.setVisibility(visibility);
        }
        firstDot.setVisibility(visibility);
        secondDot.setVisibility(visibility);
        thirdDot.setVisibility(visibility);
    }

    /**
     * The order of these add calls fixes the index of each button. The constructor pairs each
     * background with its circle and its text.
     */
    private void initButtonList() {
        QuickChoiceZoomButton wideButton = new QuickChoiceZoomButton(bgWide, circleWide, textWide);
        QuickChoiceZoomButton oneButton = new QuickChoiceZoomButton(bgOne, circleOne, textOne);
        QuickChoiceZoomButton threeButton = new QuickChoiceZoomButton(bgThree, circleThree, textThree);
        QuickChoiceZoomButton tenButton = new QuickChoiceZoomButton(bgTen, circleTen, textTen);
        zoomButtonList.add(wideButton);
        zoomButtonList.add(oneButton);
        zoomButtonList.add(threeButton);
        zoomButtonList.add(tenButton);
    }

    /**
     * Dot order here matches getFirstDot, getSecondDot and getThirdDot.
     */
    private void initDotList() {
        dotList.add(firstDot);
        dotList.add(secondDot);
        dotList.add(thirdDot);
    }

    /**
     * Same order as zoomButtonList, so index i in both lists refers to the same choice.
     */
    private void initQuickChoiceList() {
        quickChoiceList.add(flWide);
        quickChoiceList.add(flOne);
        quickChoiceList.add(flThree);
        quickChoiceList.add(flTen);
    }

    /**
     * Looks up every child by id in the inflated quick_button layout. setColor later checks
     * whether the circles are ImageViews and the backgrounds are HwButtons.
     */
    private void initView() {
        flWide = findViewById(R.id.wide_button);
        flOne = findViewById(R.id.one_button);
        flThree = findViewById(R.id.three_button);
        flTen = findViewById(R.id.ten_button);
        circleWide = findViewById(R.id.circle_wide_not_choose);
        circleOne = findViewById(R.id.circle_one_not_choose);
        circleThree = findViewById(R.id.circle_three_not_choose);
        circleTen = findViewById(R.id.circle_ten_not_choose);
        textWide = findViewById(R.id.wide_text);
        textOne = findViewById(R.id.one_text);
        textThree = findViewById(R.id.three_text);
        textTen = findViewById(R.id.ten_text);
        firstDot = findViewById(R.id.quick_choice_first_dot);
        secondDot = findViewById(R.id.quick_choice_second_dot);
        thirdDot = findViewById(R.id.quick_choice_third_dot);
        bgWide = findViewById(R.id.wide_bg);
        bgOne = findViewById(R.id.one_bg);
        bgThree = findViewById(R.id.three_bg);
        bgTen = findViewById(R.id.ten_bg);
    }

    /**
     * Builds two AnimatorSets per button and stores them on it. The out set shrinks the circle and
     * fades it out while the text background shrinks and fades in; the in set does the reverse.
     * playZoomChangeAnimator reuses these stored objects on every switch.
     */
    private void initZoomChangeAnim() {
        cubic3367Interpolator = AnimationUtils.loadInterpolator(this.getContext(),
                R.interpolator.cubic_bezier_interpolator_type_33_67);
        for (final QuickChoiceZoomButton button : zoomButtonList) {
            AnimatorSet outSet = new AnimatorSet();
            outSet.playTogether(getCircleOutAnim(button.getCircleView()), getTextBgOutAnim(button.getTextBgView()));
            AnimatorSet inSet = new AnimatorSet();
            inSet.playTogether(getCircleInAnim(button.getCircleView()), getTextBgInAnim(button.getTextBgView()));
            button.setButtonOutAnim(outSet);
            button.setButtonInAnim(inSet);
        }
    }

    /**
     * Gives all four number texts the bold typeface and a shadow with a 2 dp radius and zero x and
     * y offsets.
     */
    private void setTypefaceAndShadow() {
        textWide.setTypeface(TypefaceUtil.getBoldTypeface());
        textOne.setTypeface(TypefaceUtil.getBoldTypeface());
        textThree.setTypeface(TypefaceUtil.getBoldTypeface());
        textTen.setTypeface(TypefaceUtil.getBoldTypeface());
        textWide.setShadowLayer(AppUtil.dpToPixel(2), 0, 0, 0x33000000);
        textOne.setShadowLayer(AppUtil.dpToPixel(2), 0, 0, 0x33000000);
        textThree.setShadowLayer(AppUtil.dpToPixel(2), 0, 0, 0x33000000);
        textTen.setShadowLayer(AppUtil.dpToPixel(2), 0, 0, 0x33000000);
    }

    /**
     * Returns true only for TAH_FULL; a null uiType gives false.
     */
    private boolean isLayoutLandScape() {
        return uiType == UiType.TAH_FULL;
    }

    /**
     * Reads the quick choices and minimum zoom from the manager and then redraws. threeEmpty comes
     * from updateQuickChoice's isUseNewProList.
     */
    private void refreshQuickChoice(ZoomDataManager manager, boolean threeEmpty) {
        List<ZoomChoice> choiceList = manager.getQuickChoices();
        updateZoomValue(choiceList, threeEmpty, manager.getMinValue());
        invalidate();
    }

    /**
     * Moves the selection to index in one of two ways. With isFromQuickButton false it animates
     * the old button out and the new one in, and does nothing if the index is unchanged. With true
     * it swaps alphas at once, even for the same index. Example: current 1, index 2, false. Over
     * 150 ms circle 1 goes from alpha 1 to 0 and scale 1 to 0.875, while circle 2 goes from alpha
     * 0 to 1 and scale 0.875 to 1, and the two text backgrounds fade the opposite way.
     */
    private void playZoomChangeAnimator(int index, boolean isFromQuickButton) {
        if (currentZoomButtonIndex == index && !isFromQuickButton) {
            return;
        }
        // Runs on both paths, so every text background starts from the outer size at TARGET_SCALE.
        resetTextBgSize(index);
        if (!isFromQuickButton) {
            Log.error(TAG, "need play click quickChoice animation , currentZoomButtonIndex = "
                    + currentZoomButtonIndex + " ,index = " + index);
            // A new set per call wraps the per-button sets stored by initZoomChangeAnim, so both
            // buttons animate in step.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(zoomButtonList.get(currentZoomButtonIndex).getButtonOutAnim(),
                    zoomButtonList.get(index).getButtonInAnim());
            // The out animation leaves the old circle at scale 0.875. After the set ends, every
            // circle is put back to scale 1.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    zoomButtonList.stream()
                            .forEach(qcButton -> {
                                qcButton.getCircleView().setScaleX(1f);
                                qcButton.getCircleView().setScaleY(1f);
                            });
                }
            });
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet.start();
        } else {
            // The old button is reset to its unselected look (no circle, text background shown)
            // only when the selection really moves.
            boolean isListStatusChange = currentZoomButtonIndex != index;
            if (isListStatusChange) {
                zoomButtonList.get(currentZoomButtonIndex).getCircleView().setAlpha(0);
                zoomButtonList.get(currentZoomButtonIndex).getTextBgView().setAlpha(1);
            }
            // Selected look: the circle is fully shown and the text background is hidden.
            zoomButtonList.get(index).getCircleView().setAlpha(1);
            zoomButtonList.get(index).getTextBgView().setAlpha(0);
        }
        // Recorded on both paths, so the next call animates out from this button.
        currentZoomButtonIndex = index;
    }

    /**
     * Sets each text background to the quick_button_outer_size dimension in width and height,
     * scales it to 0.875 and requests layout, then resets the chosen circle to scale 1. The bounds
     * check covers only the final step; the loop over all buttons has already run.
     */
    private void resetTextBgSize(int index) {
        for (int i = 0; i < zoomButtonList.size(); i++) {
            View view = zoomButtonList.get(i).getTextBgView();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.quick_button_outer_size);
            layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.quick_button_outer_size);
            view.setLayoutParams(layoutParams);
            view.setScaleX(TARGET_SCALE);
            view.setScaleY(TARGET_SCALE);
            view.requestLayout();
        }
        if (index >= zoomButtonList.size()) {
            Log.error(TAG, "resetTextBgSize: IndexOutOfBoundsException");
            return;
        }
        zoomButtonList.get(index).getCircleView().setScaleX(1f);
        zoomButtonList.get(index).getCircleView().setScaleY(1f);
    }

    /**
     * These four helpers always take the animated path, so calling one for the already selected
     * index does nothing.
     */
    private void setOneVisibility() {
        playZoomChangeAnimator(ONE_INDEX, false);
    }

    private void setTenVisibility() {
        playZoomChangeAnimator(TEN_INDEX, false);
    }

    private void setThreeVisibility() {
        playZoomChangeAnimator(THREE_INDEX, false);
    }

    private void setWideVisibility() {
        playZoomChangeAnimator(WIDE_INDEX, false);
    }

    /**
     * Over 150 ms the circle's scale eases from 1 to 0.875 with the cubic interpolator, and its
     * alpha goes from 1 to 0 with the animator's default interpolator.
     */
    private AnimatorSet getCircleOutAnim(final View circleView) {
        AnimatorSet circleSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(circleView, "scaleX", 1f, TARGET_SCALE);
        scaleXAnimator.setInterpolator(cubic3367Interpolator);
        scaleXAnimator.setDuration(DURATION);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(circleView, "scaleY", 1f, TARGET_SCALE);
        scaleYAnimator.setInterpolator(cubic3367Interpolator);
        scaleYAnimator.setDuration(DURATION);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(circleView, "alpha", 1f, 0f);
        alphaAnimator.setDuration(DURATION);
        circleSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        // Pins alpha at 0 when the set ends, which also happens after a cancel, so a stopped
        // animation does not leave a half-visible circle.
        circleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                circleView.setAlpha(0f);
            }
        });
        return circleSet;
    }

    /**
     * Mirrors getCircleOutAnim but fades the text background in, from alpha 0 to 1, while it
     * shrinks.
     */
    private AnimatorSet getTextBgOutAnim(final View textBgView) {
        AnimatorSet textBgSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(textBgView, "scaleX", 1f, TARGET_SCALE);
        scaleXAnimator.setInterpolator(cubic3367Interpolator);
        scaleXAnimator.setDuration(DURATION);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(textBgView, "scaleY", 1f, TARGET_SCALE);
        scaleYAnimator.setInterpolator(cubic3367Interpolator);
        scaleYAnimator.setDuration(DURATION);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(textBgView, "alpha", 0f, 1f);
        alphaAnimator.setDuration(DURATION);
        textBgSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        // Pins alpha at 1 at the end, so the unselected text background ends fully visible.
        textBgSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                textBgView.setAlpha(1f);
            }
        });
        return textBgSet;
    }

    /**
     * Circle grows from 0.875 to 1 and fades in, from alpha 0 to 1, over 150 ms. It has no end
     * listener, so its final values are whatever the last frame set.
     */
    private AnimatorSet getCircleInAnim(View view) {
        AnimatorSet circleSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", TARGET_SCALE, 1f);
        scaleXAnimator.setInterpolator(cubic3367Interpolator);
        scaleXAnimator.setDuration(DURATION);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", TARGET_SCALE, 1f);
        scaleYAnimator.setInterpolator(cubic3367Interpolator);
        scaleYAnimator.setDuration(DURATION);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        alphaAnimator.setDuration(DURATION);
        circleSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        return circleSet;
    }

    /**
     * Text background grows from 0.875 to 1 while fading out, from alpha 1 to 0, so the selected
     * button ends with no visible text background.
     */
    private AnimatorSet getTextBgInAnim(View view) {
        AnimatorSet textBgSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", TARGET_SCALE, 1f);
        scaleXAnimator.setInterpolator(cubic3367Interpolator);
        scaleXAnimator.setDuration(DURATION);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", TARGET_SCALE, 1f);
        scaleYAnimator.setInterpolator(cubic3367Interpolator);
        scaleYAnimator.setDuration(DURATION);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        alphaAnimator.setDuration(DURATION);
        textBgSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        return textBgSet;
    }

    /**
     * Under ViewAnimUtil.isBaliDisplayMode() it hides everything and ignores the arguments.
     * Otherwise the wide button is always shown, and each argument sets the text, background,
     * container and dot of one choice. Example: three choices pass VISIBLE, VISIBLE, GONE, which
     * hides the ten button and the third dot.
     */
    private void updateQuickChoiceVisibility(int oneVisibility, int threeVisibility, int tenVisibility) {
        if(ViewAnimUtil.isBaliDisplayMode()){
            textWide.setVisibility(View.GONE);
            bgWide.setVisibility(View.GONE);
            flWide.setVisibility(View.GONE);
            textOne.setVisibility(View.GONE);
            bgOne.setVisibility(View.GONE);
            flOne.setVisibility(View.GONE);
            textThree.setVisibility(View.GONE);
            bgThree.setVisibility(View.GONE);
            flThree.setVisibility(View.GONE);
            bgTen.setVisibility(View.GONE);
            textTen.setVisibility(View.GONE);
            flTen.setVisibility(View.GONE);

            firstDot.setVisibility(View.GONE);
            secondDot.setVisibility(View.GONE);
            thirdDot.setVisibility(View.GONE);
            return;
        }
        textWide.setVisibility(View.VISIBLE);
        bgWide.setVisibility(View.VISIBLE);
        flWide.setVisibility(View.VISIBLE);
        textOne.setVisibility(oneVisibility);
        bgOne.setVisibility(oneVisibility);
        flOne.setVisibility(oneVisibility);
        textThree.setVisibility(threeVisibility);
        bgThree.setVisibility(threeVisibility);
        flThree.setVisibility(threeVisibility);
        textTen.setVisibility(tenVisibility);
        bgTen.setVisibility(tenVisibility);
        flTen.setVisibility(tenVisibility);

        firstDot.setVisibility(oneVisibility);
        secondDot.setVisibility(threeVisibility);
        thirdDot.setVisibility(tenVisibility);
    }

    /**
     * Only AutoRotateTextView number views can toggle rotation; other view types are skipped.
     */
    private void updateRotateAble(boolean rotateAble) {
        for (QuickChoiceZoomButton quickChoiceZoomButton : zoomButtonList) {
            if (quickChoiceZoomButton.getZoomNumView() instanceof AutoRotateTextView) {
                ((AutoRotateTextView) quickChoiceZoomButton.getZoomNumView()).enableRotate(rotateAble);
            }
        }
    }

    /**
     * An index outside the list logs and returns, leaving the text and tag unchanged. The
     * displayed text comes from ZoomUtils.getZoomTextLocale on 990 products and from the shape
     * strategy otherwise.
     */
    private void updateViewContent(List<ZoomChoice> choices, TextView view, int index, float minValue) {
        if (index >= choices.size()) {
            Log.error(TAG, "updateViewContent: IndexOutOfBoundsException");
            return;
        }
        if (CustomConfigurationUtil.is990Product()) {
            view.setText(ZoomUtils.getZoomTextLocale(CircleZoomUtil.getRetainZoomValue(choices.get(index).getZoomValue()), minValue));
        } else {
            shapeStrategy.updateScaleText(choices.get(index).getZoomValue(), view, minValue);
        }
        // store zoom value
        view.setTag(String.valueOf(choices.get(index).getZoomValue()));
    }

    /**
     * Fills the text and then sets accessibility on root. A null root skips the accessibility
     * step.
     */
    private void updateViewContent(List<ZoomChoice> choices, TextView view, int index, float minValue, View root) {
        updateViewContent(choices, view, index, minValue);
        if (root == null) {
            return;
        }
        // Any text containing "W" is described as the zoom menu title plus the wide lens string,
        // and this branch does not call addClickAccessibility.
        if (view.getText().toString().contains("W")) {
            root.setContentDescription(
                AppUtil.getString(R.string.investigation_zoom_menu_title) + AppUtil.getString(R.string.wide_lens));
        } else if (index >= 0 && index < choices.size()) {
            // Passes 0 as the plural quantity and the zoom value as the format argument, then adds
            // click accessibility to root.
            root.setContentDescription(AppUtil.getContext().getResources()
                    .getQuantityString(R.plurals.zoom_scale_indication, 0, choices.get(index).getZoomValue()));
            AccessibilityUtil.addClickAccessibility(root);
        }
    }

    /**
     * get list of view relate to zoom.
     *
     * @return the list of view relate to zoom
     */
    public List<View> getDotList() {
        return dotList;
    }

    /**
     * get first dot.
     *
     * @return first dot view
     */
    public View getFirstDot() {
        return firstDot;
    }

    /**
     * get one framelayout.
     *
     * @return one framelayout
     */
    public FrameLayout getFlOne() {
        return flOne;
    }

    /**
     * get ten framelayout.
     *
     * @return ten framelayout
     */
    public FrameLayout getFlTen() {
        return flTen;
    }

    /**
     * get three framelayout.
     *
     * @return three framelayout
     */
    public FrameLayout getFlThree() {
        return flThree;
    }

    /**
     * get wide framelayout.
     *
     * @return wide framelayout
     */
    public FrameLayout getFlWide() {
        return flWide;
    }

    /**
     * get quickChoiceList.
     *
     * @return quickChoiceList
     */
    public List<View> getQuickChoiceList() {
        return quickChoiceList;
    }

    /**
     * quick choick hide alpha animator.
     *
     * @param view target view
     * @return hide animation
     */
    public ObjectAnimator getQuickChoickHideAlphaAnimator(View view) {
        // Returns null for a null view, so callers must check the result. Otherwise it builds a
        // 100 ms fade from 1 to 0 with no start delay; the caller must start it.
        if (view == null) {
            return null;
        }
        ObjectAnimator hideAlphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        hideAlphaAnimator.setDuration(QUICK_CHOICE_ALPHA_DURATION);
        return hideAlphaAnimator;
    }

    /**
     * quick choice show animator.
     *
     * @param view target view
     * @return show animation
     */
    public ObjectAnimator getQuickChoickShowAlphaAnimator(View view) {
        // A null view gives null. Otherwise the fade from 0 to 1 waits 75 ms and then runs 100 ms.
        if (view == null) {
            return null;
        }
        ObjectAnimator showAlphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        showAlphaAnimator.setDuration(QUICK_CHOICE_ALPHA_DURATION);
        showAlphaAnimator.setStartDelay(QUICK_CHOICE_SHOW_ALPHADELAY);
        return showAlphaAnimator;
    }

    /**
     * get second dot.
     *
     * @return second dot
     */
    public View getSecondDot() {
        return secondDot;
    }

    /**
     * get third dot.
     *
     * @return third dot
     */
    public View getThirdDot() {
        return thirdDot;
    }

    /**
     * get visible quick choice list.
     *
     * @return visible quick choice list
     */
    public List<View> getVisibleQuickChoiceList() {
        // Keeps only containers whose visibility is VISIBLE, so INVISIBLE and GONE ones are left
        // out; the wide, one, three, ten order is kept.
        List<View> visibleQuickList = new ArrayList<>();
        for (int i = 0; i < quickChoiceList.size(); i++) {
            View view = quickChoiceList.get(i);
            if (view.getVisibility() == View.VISIBLE) {
                visibleQuickList.add(view);
            }
        }
        return visibleQuickList;
    }

    /**
     * revert quick choice order.
     */
    public void revertView() {
        // Acts only when the first child is a ViewGroup. It reverses that child's order when the
        // layout is TAH_FULL and right-to-left and not yet reversed. It restores the order when
        // either condition no longer holds and the order is reversed. When TAH_FULL, right-to-left
        // and already reversed, it does nothing.
        if (getChildCount() <= 0) {
            return;
        }
        if (getChildAt(0) instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getChildAt(0);
            if (isLayoutLandScape() && AppUtil.isLayoutDirectionRtl() && !isReversed) {
                UiUtil.revertViewOrder(parent);
                isReversed = true;
            } else if (!isLayoutLandScape() || !AppUtil.isLayoutDirectionRtl()) {
                if (isReversed) {
                    UiUtil.revertViewOrder(parent);
                    isReversed = false;
                }
            }
        }
    }

    /**
     * set color.
     *
     * @param selectTakePhoto true if select take photo
     */
    public void setColor(boolean selectTakePhoto) {
        // selectTakePhoto picks one of two sets of dot drawable, circle drawable, text color and
        // background drawable; each drawable is loaded once and the same object is set on every
        // view that uses it.
        if (getContext() == null) {
            return;
        }

        Drawable dot;
        Drawable quick;
        int textColor;
        Drawable bg;
        if (selectTakePhoto) {
            dot = getContext().getDrawable(R.drawable.zoom_select_first_dot);
            quick = getContext().getDrawable(R.drawable.background_dot);
            textColor = AppUtil.getColor(R.color.color_warning);
            bg = getContext().getDrawable(R.drawable.quick_choice_dark);
        } else {
            dot = getContext().getDrawable(R.drawable.zoom_not_select_first_dot);
            quick = getContext().getDrawable(R.drawable.background_dot_fp);
            textColor = Color.WHITE;
            bg = getContext().getDrawable(R.drawable.quick_choice_bg_full_page);
        }
        firstDot.setBackground(dot);
        secondDot.setBackground(dot);
        thirdDot.setBackground(dot);

        textWide.setTextColor(textColor);
        textOne.setTextColor(textColor);
        textThree.setTextColor(textColor);
        textTen.setTextColor(textColor);

        // The circle images change only if all four circles are ImageViews; if any one is not,
        // none is changed.
        if (circleWide instanceof ImageView
                && circleOne instanceof ImageView
                && circleThree instanceof ImageView
                && circleTen instanceof ImageView) {
            ((ImageView) circleWide).setImageDrawable(quick);
            ((ImageView) circleOne).setImageDrawable(quick);
            ((ImageView) circleThree).setImageDrawable(quick);
            ((ImageView) circleTen).setImageDrawable(quick);
        }
        // Same all-or-nothing rule: backgrounds change only if all four are HwButton instances.
        if (bgWide instanceof HwButton
                && bgOne instanceof HwButton
                && bgThree instanceof HwButton
                && bgTen instanceof HwButton) {
            ((HwButton) bgWide).setBackground(bg);
            ((HwButton) bgOne).setBackground(bg);
            ((HwButton) bgThree).setBackground(bg);
            ((HwButton) bgTen).setBackground(bg);
        }
    }

    /**
     * set dot trabslate position.
     *
     * @param translation target positon
     */
    public void setDotTranslation(float translation) {
        // Applies one value to both the x and y translation of every dot.
        setDotTranslationX(translation);
        setDotTranslationY(translation);
    }

    /**
     * set dot trabslateX position.
     *
     * @param translation target positon
     */
    public void setDotTranslationX(float translation) {
        firstDot.setTranslationX(translation);
        secondDot.setTranslationX(translation);
        thirdDot.setTranslationX(translation);
    }

    /**
     * set dot trabslateY position.
     *
     * @param translation target positon
     */
    public void setDotTranslationY(float translation) {
        firstDot.setTranslationY(translation);
        secondDot.setTranslationY(translation);
        thirdDot.setTranslationY(translation);
    }

    /**
     * set three dot alpha to select ani state.
     *
     * @param alpha alpha value
     */
    public void setDotsAlpha(float alpha) {
        firstDot.setAlpha(alpha);
        secondDot.setAlpha(alpha);
        thirdDot.setAlpha(alpha);
    }

    /**
     * set quick choice alpha.
     *
     * @param alpha value
     */
    public void setQuickChoiceAlpha(float alpha) {
        // A null list returns quietly. Otherwise every container, visible or not, gets the same
        // alpha.
        if (Objects.isNull(quickChoiceList)) {
            return;
        }
        for (int i = 0; i < quickChoiceList.size(); i++) {
            View depressionView = quickChoiceList.get(i);
            depressionView.setAlpha(alpha);
        }
    }

    /**
     * set quick choice scale.
     *
     * @param scale scale
     */
    public void setQuickChoiceScale(float scale) {
        // Scales every container equally on both axes about its own pivot.
        for (int i = 0; i < quickChoiceList.size(); i++) {
            View view = quickChoiceList.get(i);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    /**
     * set quick choice translation.
     *
     * @param scale translation
     */
    public void setQuickChoiceTranslation(float scale) {
        // Despite the parameter name, the value is a translation, applied to both x and y of every
        // container.
        for (int i = 0; i < quickChoiceList.size(); i++) {
            View view = quickChoiceList.get(i);
            view.setTranslationX(scale);
            view.setTranslationY(scale);
        }
    }

    /**
     * set quick choice translationY.
     *
     * @param scale translation
     */
    public void setQuickChoiceTranslationY(float scale) {
        for (int i = 0; i < quickChoiceList.size(); i++) {
            quickChoiceList.get(i).setTranslationY(scale);
        }
    }

    /**
     * select visibility of item by index.
     *
     * @param index zoom index
     * @param isPlayAnim true to switch the selection directly without animator
     */
    public void setSelectVisibility(int index, boolean isPlayAnim) {
        // Negative indexes are ignored. isPlayAnim is passed as isFromQuickButton, so true gives
        // the direct alpha swap and false gives the animation.
        if (index < 0) {
            return;
        }
        playZoomChangeAnimator(index, isPlayAnim);
    }

    /**
     * set text rotation.
     *
     * @param rotation rotation value
     */
    public void setTextRotation(int rotation) {
        // A pending ui-type-change flag makes this call clear the flag and skip the rotation once.
        if (isUiTypeChange) {
            isUiTypeChange = false;
            return;
        }
        // Rotation stays enabled for every ui type except ALT_FOLD.
        updateRotateAble(ActivityUtil.getUiService(getContext()).getUiType() != UiType.ALT_FOLD);
        for (QuickChoiceZoomButton quickChoiceZoomButton : zoomButtonList) {
            // The rotation is set on each number view even when updateRotateAble has just disabled
            // rotation on it.
            quickChoiceZoomButton.getZoomNumView().setRotation(rotation);
        }
    }

    /**
     * set ui type.
     *
     * @param uiType the type of ui
     */
    public void setUiType(UiType uiType) {
        this.uiType = uiType;
        // Reapplies the right-to-left ordering at once, using the new ui type.
        revertView();
    }

    /**
     * set status if ui type change.
     *
     * @param isUiTypeChange true if ui type change
     */
    public void setUiTypeChange(boolean isUiTypeChange) {
        this.isUiTypeChange = isUiTypeChange;
    }

    /**
     * set visibility by index.
     *
     * @param index target index
     */
    public void setVisibilityByIndex(int index) {
        // An unknown index does nothing. Each known index takes the animated path through
        // playZoomChangeAnimator.
        switch (index) {
            case WIDE_INDEX:
                setWideVisibility();
                break;
            case ONE_INDEX:
                setOneVisibility();
                break;
            case THREE_INDEX:
                setThreeVisibility();
                break;
            case TEN_INDEX:
                setTenVisibility();
                break;
            default:
                break;
        }
    }

    /**
     * update quick choice on the main thread.
     *
     * @param isUseNewProList true to show the third choice as unavailable
     * @param dataManager manager for zoom data
     */
    public void updateQuickChoice(boolean isUseNewProList, ZoomDataManager dataManager) {
        // Posts the refresh to the main thread, so it may run after this method returns.
        // isUseNewProList becomes threeEmpty in updateZoomValue.
        HandlerThreadUtil.runOnMainThread(() -> refreshQuickChoice(dataManager, isUseNewProList));
    }

    /**
     * update select view.
     */
    public void updateSelectVisibility() {
        // Puts every button in its unselected look: circles at alpha 0 and text backgrounds at
        // alpha 1. currentZoomButtonIndex is not changed.
        initAllViewVisibility();
        circleWide.setAlpha(0f);
        circleOne.setAlpha(0f);
        circleThree.setAlpha(0f);
        circleTen.setAlpha(0f);

        bgWide.setAlpha(1f);
        bgOne.setAlpha(1f);
        bgThree.setAlpha(1f);
        bgTen.setAlpha(1f);
    }

    /**
     * update zoom value.
     *
     * @param choices zoom choices
     * @param threeEmpty three empty
     * @param minValue minimum value
     */
    public void updateZoomValue(List<ZoomChoice> choices, boolean threeEmpty, float minValue) {
        // A null or empty list returns before any view changes.
        if (choices == null || choices.size() == 0) {
            return;
        }
        // Resets visibility first, so the per-size branches start from the same state.
        initAllViewVisibility();
        int choicesSize = choices.size();
        // The number of choices picks the layout. Example: two choices fill wide and one and hide
        // three, ten and the second and third dots. Sizes above four fall to default, where only
        // the visibility reset has run.
        switch (choicesSize) {
            case QUICK_CHOICE_SIZE_FOUR:
                updateViewContent(choices, textWide, WIDE_INDEX, minValue, bgWide);
                updateViewContent(choices, textOne, ONE_INDEX, minValue, bgOne);
                // An empty third choice shows a gray background, no text and an unobtainable
                // description instead of the value.
                if (threeEmpty) {
                    textThree.setBackground(AppUtil.getDrawable(R.drawable.quick_choice_gray_full_page));
                    textThree.setText("");
                    bgThree.setContentDescription(AppUtil.getString(R.string.camera_unobtainable));
                } else {
                    textThree.setBackground(AppUtil.getDrawable(R.drawable.quick_choice_bg_full_page));
                    updateViewContent(choices, textThree, THREE_INDEX, minValue, bgThree);
                }
                // Stores the third choice's zoom value as the tag even when its text was left
                // empty.
                textThree.setTag(String.valueOf(choices.get(THREE_INDEX).getZoomValue()));
                updateViewContent(choices, textTen, TEN_INDEX, minValue, bgTen);
                updateQuickChoiceVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                break;
            case QUICK_CHOICE_SIZE_THREE:
                updateViewContent(choices, textWide, WIDE_INDEX, minValue, bgWide);
                updateViewContent(choices, textOne, ONE_INDEX, minValue, bgOne);
                if (threeEmpty) {
                    textThree.setBackground(AppUtil.getDrawable(R.drawable.quick_choice_gray_full_page));
                    textThree.setText("");
                    bgThree.setContentDescription(AppUtil.getString(R.string.camera_unobtainable));
                } else {
                    textThree.setBackground(AppUtil.getDrawable(R.drawable.quick_choice_bg_full_page));
                    updateViewContent(choices, textThree, THREE_INDEX, minValue, bgThree);
                }
                updateQuickChoiceVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                break;
            case QUICK_CHOICE_SIZE_TWO:
                updateViewContent(choices, textWide, WIDE_INDEX, minValue, bgWide);
                updateViewContent(choices, textOne, ONE_INDEX, minValue, bgOne);
                updateQuickChoiceVisibility(View.VISIBLE, View.GONE, View.GONE);
                break;
            // A single choice fills only the wide button and hides the other three buttons and all
            // three dots.
            case 1:
                updateViewContent(choices, textWide, WIDE_INDEX, minValue, bgWide);
                updateQuickChoiceVisibility(View.GONE, View.GONE, View.GONE);
                break;
            default:
                break;
        }
    }
}
