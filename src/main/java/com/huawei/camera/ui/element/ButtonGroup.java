/*
 * Expands and collapses a row of option buttons in the camera's top bar. Child 0 stays as the
 * toggle, and children 1 onward slide out beside it with a fade. When the group sits away from the
 * start edge, unfolding first slides the whole group left by the gap between its start margin and
 * flash_view's start margin. The other visible items in middle_layout are hidden only after that
 * slide ends. Folding reverses these steps: sub views animate back and are set GONE, the group
 * slides back if it moved, and views recorded in mHiddenViews are shown again.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ButtonGroup extends ImageButtonGroup {


    /**
     * Set by translateToLeft and cleared by foldAnimation, so a fold slides the group back only
     * when an unfold actually moved it.
     */
    private boolean mHasTransfered = false;
    /**
     * Pixel distance from getTransferDistance; translateToOrigin reuses it so the return slide
     * matches the outward one.
     */
    private int mTransferDistance = 0;
    /**
     * Filled by hideAllIconsAccordingParent and emptied by showHiddenTopIcons, so only views this
     * group hid are made visible again.
     */
    private List<View> mHiddenViews = new ArrayList<View>();



    /**
     * Runs when the left slide ends. It hides the other icons and unfolds the sub views, then pins
     * the group to the parent's start edge with a zero margin so its real layout position matches
     * where the slide left it.
     */
    Animation.AnimationListener mUnfoldAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // setFillAfter kept the shifted frame drawn; it is dropped here because the layout
            // params set below now hold that position.
            clearAnimation();
            ((View) getParent()).invalidate();
            hideOtherTopIcons();
            unFoldSubViews();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.setMarginStart(0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            setLayoutParams(layoutParams);
        }
    };

    public ButtonGroup(Context context, MenuPreference preference) {
        super(context, preference);
    }

    private void showHiddenTopIcons() {
        //show hidden views
        if (mHiddenViews != null) {
            for (int i = 0; i < mHiddenViews.size(); i++) {
                mHiddenViews.get(i).setVisibility(View.VISIBLE);
            }
            mHiddenViews.clear();
        }
        // After the icons are restored, the group hides itself when it has no supported items, or
        // only one item and that item is not visible.
        if (null == mSupports || mSupports.size() == 0) {
            setVisibility(View.GONE);
        } else {
            if (mSupports.size() == 1 && !mSupports.get(0).isVisible()) {
                setVisibility(View.GONE);
            }
        }
    }

    private void hideOtherTopIcons() {
        RelativeLayout middleLayout = (RelativeLayout) mCameraActivity.findViewById(R.id.middle_layout);
        hideAllIconsAccordingParent(middleLayout);
    }

    /**
     * Views already not VISIBLE are skipped, so views hidden for other reasons are not recorded
     * and are not shown again later. Leaf views and other ButtonGroups are hidden unless they
     * share this group's id. A container is hidden unless it holds this group.
     */
    private void hideAllIconsAccordingParent(ViewGroup viewGroup) {
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View view = viewGroup.getChildAt(index);
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }

            if (view instanceof ButtonGroup || !(view instanceof ViewGroup)) {
                if (this.getId() != view.getId()) {
                    view.setVisibility(View.GONE);
                    mHiddenViews.add(view);
                }
            } else if (view instanceof ViewGroup) {
                if (isCurrentButtonGroupIn((ViewGroup) view)) {
                    continue;
                }

                view.setVisibility(View.GONE);
                mHiddenViews.add(view);
            }
        }
    }

    /**
     * Matches this group by view id. When it meets a visible container that is not a ButtonGroup,
     * it returns that container's search result, so siblings after it are not checked.
     */
    private boolean isCurrentButtonGroupIn(ViewGroup viewGroup) {
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View view = viewGroup.getChildAt(index);

            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }

            if (view instanceof ButtonGroup || !(view instanceof ViewGroup)) {
                if (this.getId() == viewGroup.getChildAt(index).getId()) {
                    return true;
                }
            } else if (view instanceof ViewGroup) {
                return isCurrentButtonGroupIn((ViewGroup) view);
            }
        }

        return false;
    }

    /**
     * A nonzero start margin takes the slide path, and the listener then does the hiding and
     * unfolding. Otherwise both happen at once.
     */
    @Override
    protected void unfoldAnimation() {
        if (needTransfer()) {
            translateToLeft();
        } else {
            hideOtherTopIcons();
            unFoldSubViews();
        }
    }

    /**
     * Each sub view at position index starts offset by index times child 0's width and moves to
     * its laid-out spot.
     */
    private void unFoldSubViews() {
        for (int index = 1; index < getChildCount(); index++) {
            View view = getChildAt(index);
            // Must be set before animation(), because animation() skips views that are not
            // visible.
            view.setVisibility(View.VISIBLE);
            animation(view, false, 300,
                    calculationAnimationMove(index), 0);
        }
    }

    @Override
    protected void foldAnimation() {
        // With nothing to show, a changed capture mode or a paused activity, the group collapses
        // at once without animation. Both flags are reset so the next unfold starts clean.
        if (null == mSupports || mSupports.size() == 0
                || (mSupports.size() == 1 && !mSupports.get(0).isVisible())
                || mCaptureModeChanged
                || mCameraActivity.isCameraActivityPaused()) {

            mCaptureModeChanged = false;
            for (int index = 1; index < getChildCount(); index++) {
                View view = getChildAt(index);
                view.setVisibility(View.GONE);
            }

            showHiddenTopIcons();
            setVisibility(View.GONE);
            if ((View) getParent() != null) {
                ((View) getParent()).invalidate();
            }

            mHasTransfered = false;
        } else {
            // The animated fold runs only when the group is currently shown.
            if (getVisibility() == View.VISIBLE) {
                foldSubViews();

                if (mHasTransfered) {
                    mHasTransfered = false;
                    translateToOrigin();
                }
                showHiddenTopIcons();
            }
        }
    }

    private void foldSubViews() {
        for (int index = 1; index < getChildCount(); index++) {
            View view = getChildAt(index);
            animation(view, true, 300,
                    calculationAnimationMove(index), 0);
            // Set GONE only after the animation starts, because animation() ignores views that are
            // not visible.
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected View inflaterImageView() {
        return LayoutInflater.from(getContext()).inflate(
                R.layout.rotate_image_button, this, false);
    }

    /**
     * Combines a translate and a fade. A fold moves from the laid-out spot to -endX and fades out;
     * an unfold runs the reverse. endX is negated in RTL so the motion mirrors.
     */
    private void animation(View view, boolean isFold,
                           int duration, float endX, float endY) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setEnabled(true);
            AnimationSet animationSet = new AnimationSet(true);

            Animation animationAlpha;
            Animation animationTL;

            if (AppUtil.isLayoutDirectionRTL()) {
                endX = -endX;
            }

            if (isFold) {
                animationAlpha = new AlphaAnimation(1f, 0f);
                animationTL = new TranslateAnimation(0f, -endX, 0f,
                        -endY);
            } else {
                animationAlpha = new AlphaAnimation(0f, 1f);
                animationTL = new TranslateAnimation(-endX, 0.0f, -endY,
                        0f);
            }

            animationTL.setDuration(duration);
            animationSet.addAnimation(animationTL);
            animationAlpha.setDuration(duration);
            animationSet.addAnimation(animationAlpha);
            animationSet.setInterpolator(AppUtil.getInterpolator(R.anim.button_anim_interpolator));
            view.startAnimation(animationSet);
        }
    }

    /**
     * Offset is child 0's width times index, and 0 when index is out of range. For example, width
     * 96 px and index 3 give 288 px.
     */
    private float calculationAnimationMove(int index) {
        float animationMove = 0;
        if (getChildCount() > index) {
            View view = getChildAt(0);
            animationMove = view.getWidth() * index;
        }
        return animationMove;
    }

    /**
     * Example: a group start margin of 300 and a flash_view start margin of 40 give a distance of
     * 260. Both views must use RelativeLayout params.
     */
    private void getTransferDistance() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        int btnStart = layoutParams.getMarginStart();
        View flashView = mCameraContext.getActivity()
                .findViewById(R.id.flash_view);
        RelativeLayout.LayoutParams flashlayoutParams = (RelativeLayout.LayoutParams) flashView
                .getLayoutParams();
        int flashStart = flashlayoutParams.getMarginStart();
        mTransferDistance = Math.abs(btnStart - flashStart);
    }

    private void translateToLeft() {
        // Set before the animation starts, so a fold that arrives mid-slide still slides back.
        mHasTransfered = true;

        getTransferDistance();

        Animation animationTL = new TranslateAnimation(0f, -mTransferDistance,
                0f, 0f);
        animationTL.setDuration(300L);
        animationTL.setAnimationListener(mUnfoldAnimationListener);
        // Holds the shifted frame until mUnfoldAnimationListener replaces it with real layout
        // params.
        animationTL.setFillAfter(true);
        this.setAnimation(animationTL);
        this.startAnimation(animationTL);
    }

    private boolean needTransfer() {
        boolean ret = false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        int btnStart = layoutParams.getMarginStart();
        // A nonzero start margin means the group is not already at the start edge.
        if (btnStart != 0) {
            ret = true;
        }
        return ret;
    }

    private void translateToOrigin() {
        Animation animationToOrigin = new TranslateAnimation(
                -mTransferDistance, 0f, 0f, 0f);
        animationToOrigin.setDuration(300L);
        animationToOrigin.setAnimationListener(mFoldAnimationListener);
        animationToOrigin.setFillAfter(true);
        this.setAnimation(animationToOrigin);
        this.startAnimation(animationToOrigin);
    }

    /**
     * Only drops the held frame and redraws. Unlike the unfold listener, it does not change layout
     * params.
     */
    Animation.AnimationListener mFoldAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            clearAnimation();

            ((View) getParent()).invalidate();
        }
    };
}
