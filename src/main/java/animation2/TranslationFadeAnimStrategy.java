/*
 * Builds unstarted translationY and alpha animator pairs for a view when it enters or leaves the
 * half-fold and full-fold layouts. Each fold method reads the view's current translationY and
 * offsets it by TRANSLATION_HEIGHT. It packs translation and alpha endpoints into an AnimRect and
 * hands them to getAnimators with a duration picked by the show or hide case.
 */
package animation2;

import app.camera.halffold.HalfFoldAnimController;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.huawei.camera.controller.halffoldanimcontroller.halffoldanimstrategy.HalfFoldAnimStrategy;
import com.huawei.camera2.commonui.DevkitUiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * half fold animation strategy.
 */
public class TranslationFadeAnimStrategy implements HalfFoldAnimStrategy {
    /**
     * The duration constants are not paired by name: half-fold show uses FULL_SHOW_DURATION, and
     * full-fold show uses HALF_FOLD_SHOW_DURATION.
     */
    private static final int HALF_FOLD_SHOW_DURATION = 150;
    private static final int FULL_SHOW_DURATION = 350;
    private static final int HF_HIDE_DURATION = 150;
    private static final int FF_HIDE_DURATION = 350;
    private static final int ALPHA_DURATION = 150;
    /**
     * Vertical slide distance in pixels, applied above the resting position for half fold and
     * below it for full fold.
     */
    private static final int TRANSLATION_HEIGHT = 200;

    /**
     * Get the half fold animator list.
     *
     * @param target   Target view. Animations will be applied to this view.
     * @param isShowHf Judge half fold need to show.
     * @return Half fold animation object list.
     */
    @Override
    public List<Animator> getHalfFoldAnim(View target, boolean isShowHf) {
        // Offsets start from translationY as read at call time, so a call during a running
        // animation bases them on the mid-animation value.
        float transStart = target.getTranslationY();
        if (isShowHf) {
            // Showing slides down into place. For example, translationY 0 animates from -200 to 0
            // over 350 ms, while hiding goes from 0 to -200 over 150 ms.
            transStart -= TRANSLATION_HEIGHT;
        }
        float transEnd = isShowHf ? target.getTranslationY() : target.getTranslationY() - TRANSLATION_HEIGHT;
        float alphaStart = isShowHf ? 0.0f : 1.0f;
        float alphaEnd = isShowHf ? 1.0f : 0.0f;
        return getAnimators(target, new HalfFoldAnimController.AnimRect(transStart, transEnd, alphaStart, alphaEnd),
            DevkitUiUtil.getInterpolator(isShowHf ? 2130772020 : 2130772021),
            isShowHf ? FULL_SHOW_DURATION : HF_HIDE_DURATION,
            ALPHA_DURATION);
    }

    /**
     * Get the full fold animator list.
     *
     * @param target   Target view. Animations will be applied to this view.
     * @param isShowFf Judge full fold need to show.
     * @return Full fold animation object list.
     */
    @Override
    public List<Animator> getFullAnim(View target, boolean isShowFf) {
        // Showing full fold slides from y to y+200 over 150 ms while fading out. Hiding slides
        // from y+200 back to y over 350 ms while fading in.
        float transStart = target.getTranslationY();
        if (!isShowFf) {
            transStart += TRANSLATION_HEIGHT;
        }
        float transEnd = target.getTranslationY();
        if (isShowFf) {
            transEnd += TRANSLATION_HEIGHT;
        }
        float alphaStart = isShowFf ? 1.0f : 0.0f;
        float alphaEnd = isShowFf ? 0.0f : 1.0f;
        return getAnimators(target, new HalfFoldAnimController.AnimRect(transStart, transEnd, alphaStart, alphaEnd),
            DevkitUiUtil.getInterpolator(isShowFf ? 2130772021 : 2130772020),
            isShowFf ? HALF_FOLD_SHOW_DURATION : FF_HIDE_DURATION,
            ALPHA_DURATION);
    }

    /**
     * AnimRect left/top carry the translation start/end, and right/bottom carry the alpha
     * start/end. Only translation uses the supplied interpolator. Both animators target the same
     * view and are returned unstarted, so the caller decides how to play them.
     */
    @Override
    public List<Animator> getAnimators(View target, HalfFoldAnimController.AnimRect rect, Interpolator mInterpolator,
        long translationDuration, long alphaDuration) {
        List<Animator> animList = new ArrayList<>();
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(target, "translationY",
            new float[] {rect.getLeft(), rect.getTop()});
        translationAnim.setInterpolator(mInterpolator);
        translationAnim.setDuration(translationDuration);
        animList.add(translationAnim);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha",
            new float[] {rect.getRight(), rect.getBottom()});
        alphaAnim.setDuration(alphaDuration);
        alphaAnim.setInterpolator(new LinearInterpolator());
        animList.add(alphaAnim);
        return animList;
    }

}
