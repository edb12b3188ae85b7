/*
 * Fades the tab bar with the more-menu animation: each frame's animated value goes to the layout
 * manager as the TAB_BAR container's alpha or visibility, tagged "MoreMenu".
 */
package app.ui.layout;

import android.animation.ValueAnimator;

import com.huawei.camera2.api.uiservice.Location;

public final class MoreMenuAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final MainUiPresenter actionCallback;

    public MoreMenuAnimationListener(MainUiPresenter actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animationHolder) {
        MainUiPresenter holder = this.actionCallback;
        // The cast requires the animator to produce Float values, as ValueAnimator.ofFloat does.
        float floatValue = (float) animationHolder.getAnimatedValue();
        holder.layoutManager.setContainerAlphaOrVisibility(floatValue, Location.TAB_BAR, "MoreMenu");
    }
}
