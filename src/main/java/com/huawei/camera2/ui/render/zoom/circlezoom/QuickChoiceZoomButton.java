/*
 * Groups the three views of one quick zoom-choice button (the text background, the circle and the
 * zoom number text) with its enter and exit AnimatorSets. The views are fixed at construction. The
 * two animations start null and are assigned later through the setters, so their getters return
 * null until then.
 */
package com.huawei.camera2.ui.render.zoom.circlezoom;

import android.animation.AnimatorSet;
import android.view.View;
import android.widget.TextView;

public class QuickChoiceZoomButton {
    private TextView zoomNumView;
    private View circleView;
    private View textBgView;

    private AnimatorSet buttonInAnim;
    private AnimatorSet buttonOutAnim;

    public QuickChoiceZoomButton(View textBgView, View circleView, TextView zoomNumView) {
        this.textBgView = textBgView;
        this.circleView = circleView;
        this.zoomNumView = zoomNumView;
    }

    public AnimatorSet getButtonInAnim() {
        return buttonInAnim;
    }

    public AnimatorSet getButtonOutAnim() {
        return buttonOutAnim;
    }

    public View getCircleView() {
        return circleView;
    }

    public View getTextBgView() {
        return textBgView;
    }

    public TextView getZoomNumView() {
        return zoomNumView;
    }

    public void setButtonInAnim(AnimatorSet buttonInAnim) {
        this.buttonInAnim = buttonInAnim;
    }

    public void setButtonOutAnim(AnimatorSet buttonOutAnim) {
        this.buttonOutAnim = buttonOutAnim;
    }
}
