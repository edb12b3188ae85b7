/*
 * Turns the parent translate-and-fade strategy into a pure alpha fade. Both fold-state methods
 * build an AnimRect with zero translation fields and pass it to the overridden getAnimators, which
 * returns a single linear alpha animator.
 */
package animation2;

import app.camera.halffold.HalfFoldAnimController;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.huawei.camera2.commonui.DevkitUiUtil;

import java.util.ArrayList;
import java.util.List;

public final class FadeOnlyAnimStrategy extends TranslationFadeAnimStrategy {
    private static final int HF_HIDE_DURATION = 350;

    @Override
    public List<Animator> getAnimators(View target, HalfFoldAnimController.AnimRect rect, Interpolator mInterpolator,
        long translationDuration, long alphaDuration) {
        List<Animator> animList = new ArrayList<>();

        // AnimRect's right and bottom fields hold the alpha start and end. Left and top, which
        // carry translation in the parent class, are not read here.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha",
            new float[] {rect.getRight(), rect.getBottom()});
        alphaAnim.setDuration(alphaDuration);
        alphaAnim.setInterpolator(new LinearInterpolator());
        animList.add(alphaAnim);
        return animList;
    }

    @Override
    public List<Animator> getFullAnim(View target, boolean isShowFf) {
        // Showing full fold fades from 1 to 0 with zero duration, so the view disappears at once.
        // Hiding fades from 0 to 1 over 150 ms.
        float alphaStart = isShowFf ? 1.0f : 0.0f;
        float alphaEnd = isShowFf ? 0.0f : 1.0f;
        return getAnimators(target, new HalfFoldAnimController.AnimRect(0.0F, 0.0F, alphaStart, alphaEnd),
            DevkitUiUtil.getInterpolator(isShowFf ? 2130772021 : 2130772020), 0,
            isShowFf ? 0 : 150);
    }

    @Override
    public List<Animator> getHalfFoldAnim(View target, boolean isShowHf) {
        // Showing half fold fades from 0 to 1 over HF_HIDE_DURATION (350 ms). Hiding fades from 1
        // to 0 with zero duration.
        float alphaStart = isShowHf ? 0.0f : 1.0f;
        float alphaEnd = isShowHf ? 1.0f : 0.0f;
        return getAnimators(target, new HalfFoldAnimController.AnimRect(0.0F, 0.0F, alphaStart, alphaEnd),
            DevkitUiUtil.getInterpolator(isShowHf ? 2130772020 : 2130772021), 0,
            isShowHf ? HF_HIDE_DURATION : 0);
    }
}
