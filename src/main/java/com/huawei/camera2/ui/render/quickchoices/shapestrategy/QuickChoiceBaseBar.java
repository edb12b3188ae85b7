/*
 * Builds and animates a horizontal row of aperture choice dots inside a RelativeLayout.
 * updatePhysicalApertureValue rebuilds the row from a list of aperture values, and
 * initApertureDotsChangeAnim then gives each existing dot its own in and out animator sets.
 * setSelectVisibility moves the highlight from the dot at currentQuickButtonIndex to a new index,
 * either animated or as an instant alpha swap. setUiType stores the UI type and, through
 * revertView, reverses child order only for the two UI types treated as landscape under
 * right-to-left layout. The dot list, the frame list and the current index are shared state that
 * all of these calls read or reset.
 */
package com.huawei.camera2.ui.render.quickchoices.shapestrategy;

import app.curved.ApertureFormatter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.huawei.camera2.R;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.render.quickchoices.circlebutton.ApertureQuickDot;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * QuickChoice Base Bar View.
 */
public class QuickChoiceBaseBar extends RelativeLayout {
    private static final int DEFAULT_SIZE = 4;
    private static final int START_DOT_VIEW_ID = 1;
    private static final int DURATION = 150;
    private static final float TARGET_SCALE = 0.875f;
    private static final String TAG = QuickChoiceBaseBar.class.getSimpleName();

    private static final String SCALE_X = "scaleX";
    private static final String SCALE_Y = "scaleY";
    private static final String ALPHA = "alpha";
    private static final int NON_RTL_FLAG = 1;
    private static final int RTL_FLAG = 0;

    /**
     * Loaded in initApertureDotsChangeAnim, so it must be called before the animator factories
     * below; until then their scale animators get a null interpolator.
     */
    private Interpolator cubic3367Interpolator;
    /**
     * Dots in insertion order, so in right-to-left layout index 0 holds the last value of the
     * caller's list. quickChoiceFrameList keeps the same indices, one frame per dot.
     */
    private List<ApertureQuickDot> apertureQuickDots = new ArrayList<>(DEFAULT_SIZE);
    private List<View> quickChoiceFrameList = new ArrayList<>(DEFAULT_SIZE);
    /**
     * Starting index is 3 under right-to-left layout and 1 otherwise. Until the first selection,
     * that dot is treated as the one to animate out.
     */
    private int currentQuickButtonIndex = (AppUtil.isLayoutDirectionRtl()) ? (DEFAULT_SIZE - 1) : START_DOT_VIEW_ID;
    /**
     * Tracks whether revertView has reversed the child order, so reversals stay paired and
     * repeated calls do not flip the order back.
     */
    private boolean isReversed = false;
    private UiType uiType;

    /**
     * For hosting QuickChoice BaseBar.
     *
     * @param context Context
     */
    public QuickChoiceBaseBar(Context context) {
        super(context);
        init();
    }

    /**
     * For attribute QuickChoice BaseBar.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public QuickChoiceBaseBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * For attribute defStyleAttr QuickChoice BaseBar.
     *
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr int
     */
    public QuickChoiceBaseBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Without this flag a ViewGroup skips its own onDraw; disabling clipping lets children
        // draw outside their bounds.
        setWillNotDraw(false);
        setClipChildren(false);
    }

    /**
     * Init aperture quick dots.
     *
     * @param quickList available choice values
     */
    private void addQuickChoiceDot(List<String> quickList) {
        // Empty or null input leaves the current dots untouched and only logs.
        if (quickList == null || quickList.size() <= 0) {
            Log.error(TAG, "addQuickChoiceDot, quickList is null");
            return;
        }

        List<String> tempList = new ArrayList<>(quickList.size());
        for (String item : quickList) {
            // Each raw value goes through ApertureFormatter.format before it is labelled.
            tempList.add(ApertureFormatter.format(item));
        }

        int startDotViewId = START_DOT_VIEW_ID;
        int orientation = NON_RTL_FLAG;
        // Reversing the values and anchoring each dot to the left of the previous one (RTL_FLAG is
        // RelativeLayout.LEFT_OF, NON_RTL_FLAG is RIGHT_OF) puts the values in the same
        // left-to-right order on screen as in normal layout. Example: values a, b, c become c, b,
        // a with ids 1, 2, 3; id 2 sits left of 1 and id 3 left of 2, so a, b, c read left to
        // right.
        if (AppUtil.isLayoutDirectionRtl()) {
            tempList = revertList(tempList);
            orientation = RTL_FLAG;
        }

        for (int i = 0; i < tempList.size(); i++) {
            ApertureQuickDot dot = new ApertureQuickDot(getContext());
            dot.init();
            dot.getDotNumView().setText("F" + tempList.get(i));
            // Ids run from 1 upward and each dot is anchored to the id one lower. The first dot's
            // anchor id 0 is not carried by any dot.
            dot.setId(startDotViewId);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(orientation, startDotViewId - 1);
            apertureQuickDots.add(dot);
            quickChoiceFrameList.add(dot.getFrameLayout());
            addView(dot, params);
            startDotViewId++;
        }

        // Runs after every dot is added, so only the final dot in the list is affected.
        setDotViewGone();
    }

    /**
     * Set the last view as GONE.
     */
    private void setDotViewGone() {
        // The size check guards an empty list; the null check covers a dot whose first dot view is
        // absent.
        if (apertureQuickDots.size() > 0 &&
                apertureQuickDots.get(apertureQuickDots.size() - 1).getFirstDot() != null) {
            apertureQuickDots.get(apertureQuickDots.size() - 1)
                    .getFirstDot().setVisibility(View.GONE);
        }
    }

    /**
     * Get aperture quick dots.
     *
     * @return aperture quick dots
     */
    public List<ApertureQuickDot> getApertureQuickDots() { return apertureQuickDots; }

    /**
     * Get visible quick choice frame list.
     *
     * @return visible quick choice frame list
     */
    public List<View> getVisibleQuickChoiceList() {
        // Checks only each frame's own visibility flag, not whether a parent is hidden. The result
        // is a new list, so callers may change it without touching this bar.
        List<View> visibleQuickChoiceFrameList = new ArrayList<>();
        for (int i = 0; i < quickChoiceFrameList.size(); i++) {
            View quickChoiceFrame = quickChoiceFrameList.get(i);
            if (quickChoiceFrame.getVisibility() == View.VISIBLE) {
                visibleQuickChoiceFrameList.add(quickChoiceFrame);
            }
        }
        return visibleQuickChoiceFrameList;
    }

    /**
     * Init ApertureDotsChangeAnim.
     */
    public void initApertureDotsChangeAnim() {
        // Only dots that exist at this moment get animators, so this must run again after each
        // updatePhysicalApertureValue. Each dot's out set shrinks and fades out its circle while
        // the text background shrinks and fades in; its in set does the reverse.
        cubic3367Interpolator = AnimationUtils.loadInterpolator(getContext(),
                R.interpolator.cubic_33_67_interpolator);
        for (ApertureQuickDot dot : apertureQuickDots) {
            AnimatorSet outAnim = new AnimatorSet();
            outAnim.playTogether(getCircleOutAnim(dot.getCircleView()), getTextBgOutAnim(dot.getTextBgView()));

            AnimatorSet inAnim = new AnimatorSet();
            inAnim.playTogether(getCircleInAnim(dot.getCircleView()), getTextBgInAnim(dot.getTextBgView()));

            dot.setButtonOutAnim(outAnim);
            dot.setButtonInAnim(inAnim);
        }
    }

    /**
     * Revert view's order
     */
    public void revertView() {
        // Acts on the first child only, and returns if it is not a ViewGroup.
        if (getChildCount() <= 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getChildAt(0);
        // Reverses when the layout is landscape and right-to-left and has not been reversed yet.
        // It restores the order once either condition stops holding. Any other call leaves the
        // order unchanged.
        if (isLayoutLandScape() && AppUtil.isLayoutDirectionRtl() && !isReversed) {
            UiUtil.revertViewOrder(parent);
            isReversed = true;
        } else if ((!isLayoutLandScape() || !AppUtil.isLayoutDirectionRtl()) && isReversed) {
            UiUtil.revertViewOrder(parent);
            isReversed = false;
        }
    }

    /**
     * Sets select index and change mode status.
     *
     * @param selectIndex select position index
     * @param isChangeMode is change mode
     */
    public void setSelectVisibility(int selectIndex, boolean isChangeMode) {
        // Only negative indices are filtered here; the index must still be smaller than the number
        // of dots, because playZoomChangeAnimator reads that dot directly.
        if (selectIndex < 0) {
            return;
        }
        playZoomChangeAnimator(selectIndex, isChangeMode);
    }

    /**
     * Set TextRotation
     *
     * @param rotation rotation
     */
    public void setTextRotation(int rotation) {
        for (ApertureQuickDot dot : apertureQuickDots) {
            dot.getDotNumView().setRotation(rotation);
        }
    }

    /**
     * Update physical aperture value.
     * @param quickList physical aperture list.
     */
    public void updatePhysicalApertureValue(List<String> quickList) {
        if (quickList == null || quickList.size() == 0) {
            Log.error(TAG, "updatePhysicalApertureValue, quickList is null");
            return;
        }
        // Clears the views and both lists before rebuilding, so indices in the new lists start at
        // 0. currentQuickButtonIndex is not reset and may point past the new list.
        removeAllViews();
        apertureQuickDots.clear();
        quickChoiceFrameList.clear();
        addQuickChoiceDot(quickList);
    }

    /**
     * Sets ui type.
     *
     * @param uiType ui type.
     */
    public void setUiType(UiType uiType) {
        this.uiType = uiType;
        // Re-evaluates the child order at once, because landscape detection depends on this field.
        revertView();
    }

    private boolean isLayoutLandScape() {
        return (uiType == UiType.TAH_FULL || uiType == UiType.ALT_FOLD);
    }

    /**
     * This method plays zoom change animator.
     *
     * @param index        index
     * @param isChangeMode is Change mode
     */
    private void playZoomChangeAnimator(int index, boolean isChangeMode) {
        // Selecting the current dot again is a no-op unless change mode forces the visual state to
        // be reapplied.
        if (currentQuickButtonIndex == index && !isChangeMode) {
            return;
        }
        Log.debug(TAG, " isChangeMode = "
                + isChangeMode + ", currentZoomButtonIndex = " + currentQuickButtonIndex + " ,index = " + index);
        // Puts every text background back to the dot-width size at 0.875 scale before any
        // animation starts from those values.
        resetTextBgSize(index);
        if (!isChangeMode) {
            AnimatorSet set = new AnimatorSet();
            // The out animation is skipped when the stored index is outside the list, such as 3
            // when fewer than four dots exist. In that case only the new dot animates in.
            if (currentQuickButtonIndex >= 0 && currentQuickButtonIndex < apertureQuickDots.size()) {
                set.playTogether(apertureQuickDots.get(currentQuickButtonIndex).getButtonOutAnim(),
                    apertureQuickDots.get(index).getButtonInAnim());
            } else {
                set.playTogether(apertureQuickDots.get(index).getButtonInAnim());
            }
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Sets each circle's scale back to 1 after the run; the out animation leaves
                    // the old circle at 0.875 and fully transparent.
                    apertureQuickDots.stream().forEach(item -> {
                        item.getCircleView().setScaleX(1);
                        item.getCircleView().setScaleY(1);
                    });

                }
            });
            if (set.isRunning()) {
                set.cancel();
            }
            set.start();
        } else {
            // Change mode skips animation: the old circle is hidden and its text background shown,
            // then the new dot gets the opposite. Only the upper bound of the old index is checked
            // here.
            if (currentQuickButtonIndex != index && currentQuickButtonIndex < apertureQuickDots.size()) {
                apertureQuickDots.get(currentQuickButtonIndex).getCircleView().setAlpha(0);
                apertureQuickDots.get(currentQuickButtonIndex).getTextBgView().setAlpha(1);
            }
            apertureQuickDots.get(index).getCircleView().setAlpha(1);
            apertureQuickDots.get(index).getTextBgView().setAlpha(0);
        }
        // Updated in both branches, so the next call animates out from this dot.
        currentQuickButtonIndex = index;
    }

    /**
     * Reset the text bg size by index
     *
     * @param index index
     */
    private void resetTextBgSize(int index) {
        for (int j = 0; j < apertureQuickDots.size(); j++) {
            View bgView = apertureQuickDots.get(j).getTextBgView();
            ViewGroup.LayoutParams layoutParams = bgView.getLayoutParams();
            // Height and width both use the dot-width dimension, so every text background becomes
            // square.
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.aperture_dot_width);
            layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.aperture_dot_width);
            bgView.setLayoutParams(layoutParams);
            bgView.setScaleX(TARGET_SCALE);
            bgView.setScaleY(TARGET_SCALE);
            bgView.requestLayout();
        }
        // Only the selected dot's circle is reset to full scale; the other circles keep their
        // current scale.
        if (index < apertureQuickDots.size() && index >= 0) {
            apertureQuickDots.get(index).getCircleView().setScaleX(1);
            apertureQuickDots.get(index).getCircleView().setScaleY(1);
        } else {
            Log.error(TAG, "resetTextBgSize: IndexOutOfBoundsException");
        }
    }

    /**
     * Get circle in animation set.
     * @param view circle view
     * @return AnimationSet
     */
    private AnimatorSet getCircleInAnim(View view) {
        // Scale runs from 0.875 to 1 over 150 ms with the cubic interpolator. Alpha uses the
        // default interpolator with the same duration, so the three animators end together.
        ObjectAnimator animatorScaleInX = ObjectAnimator.ofFloat(view, SCALE_X, TARGET_SCALE, 1f);
        animatorScaleInX.setInterpolator(cubic3367Interpolator);
        animatorScaleInX.setDuration(DURATION);

        ObjectAnimator animatorScaleInY = ObjectAnimator.ofFloat(view, SCALE_Y, TARGET_SCALE, 1f);
        animatorScaleInY.setInterpolator(cubic3367Interpolator);
        animatorScaleInY.setDuration(DURATION);

        ObjectAnimator animatorAlphaIn = ObjectAnimator.ofFloat(view, ALPHA, 0f, 1f);
        animatorAlphaIn.setDuration(DURATION);

        AnimatorSet animatorSetIn = new AnimatorSet();
        animatorSetIn.playTogether(animatorScaleInX, animatorScaleInY, animatorAlphaIn);
        return animatorSetIn;
    }

    /**
     * Get circle out animation set.
     *
     * @param view circle view
     * @return AnimationSet
     */
    private AnimatorSet getCircleOutAnim(View view) {
        ObjectAnimator animatorScaleCircleX = ObjectAnimator.ofFloat(view, SCALE_X,
                1f, TARGET_SCALE);
        animatorScaleCircleX.setInterpolator(cubic3367Interpolator);
        animatorScaleCircleX.setDuration(DURATION);

        ObjectAnimator animatorScaleCircleY = ObjectAnimator.ofFloat(view, SCALE_Y,
                1f, TARGET_SCALE);
        animatorScaleCircleY.setInterpolator(cubic3367Interpolator);
        animatorScaleCircleY.setDuration(DURATION);

        ObjectAnimator animatorAlphaCircleOut = ObjectAnimator.ofFloat(view, ALPHA, 1f, 0f);
        animatorAlphaCircleOut.setDuration(DURATION);

        AnimatorSet animatorSetOut = new AnimatorSet();
        animatorSetOut.playTogether(animatorScaleCircleX, animatorScaleCircleY, animatorAlphaCircleOut);
        return animatorSetOut;
    }

    /**
     * Get text bg in animation set.
     * @param view text bg view
     * @return AnimatorSet
     */
    private AnimatorSet getTextBgInAnim(View view) {
        ObjectAnimator animatorScaleOutX = ObjectAnimator.ofFloat(view, SCALE_X, TARGET_SCALE, 1f);
        animatorScaleOutX.setInterpolator(cubic3367Interpolator);
        animatorScaleOutX.setDuration(DURATION);

        ObjectAnimator animatorScaleOutY = ObjectAnimator.ofFloat(view, SCALE_Y, TARGET_SCALE, 1f);
        animatorScaleOutY.setInterpolator(cubic3367Interpolator);
        animatorScaleOutY.setDuration(DURATION);

        // Despite the method name, the text background fades from 1 to 0 while it grows, giving
        // way to the circle that fades in at the same time.
        ObjectAnimator animatorAlphaOut = ObjectAnimator.ofFloat(view, ALPHA, 1f, 0f);
        animatorAlphaOut.setDuration(DURATION);

        AnimatorSet animatorSetIn = new AnimatorSet();
        animatorSetIn.playTogether(animatorScaleOutX, animatorScaleOutY, animatorAlphaOut);
        return animatorSetIn;
    }

    /**
     * Get text bg out animation set.
     * @param view text bg view
     * @return AnimationSet
     */
    private AnimatorSet getTextBgOutAnim(View view) {
        ObjectAnimator animatorScaleXOut = ObjectAnimator.ofFloat(view, SCALE_X, 1f, TARGET_SCALE);
        animatorScaleXOut.setInterpolator(cubic3367Interpolator);
        animatorScaleXOut.setDuration(DURATION);

        ObjectAnimator animatorSizeYOut = ObjectAnimator.ofFloat(view, SCALE_Y, 1f, TARGET_SCALE);
        animatorSizeYOut.setInterpolator(cubic3367Interpolator);
        animatorSizeYOut.setDuration(DURATION);

        // The text background fades in from 0 to 1 while it shrinks, matching the circle fading
        // out in getCircleOutAnim.
        ObjectAnimator animatorAlphaIn = ObjectAnimator.ofFloat(view, ALPHA, 0f, 1f);
        animatorAlphaIn.setDuration(DURATION);

        AnimatorSet animatorSetIn = new AnimatorSet();
        animatorSetIn.playTogether(animatorScaleXOut, animatorSizeYOut, animatorAlphaIn);
        return animatorSetIn;
    }

    /**
     * Revert the order of the list.
     *
     * @param list The list that needs to be reverted.
     * @return Reverted list.
     */
    private List<String> revertList(List<String> list) {
        List<String> revertedList = new ArrayList<>();
        for (String item : list) {
            // Inserting each item at the front builds a reversed copy and leaves the input
            // unchanged. Example: a, b, c gives c, b, a.
            revertedList.add(0, item);
        }
        return revertedList;
    }
}
