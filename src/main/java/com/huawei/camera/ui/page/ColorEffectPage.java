/*
 * Manages a color effect menu laid over the camera UI and keeps it in step with the beauty, zoom
 * and focus bars and the QR code view. The layout is inflated lazily on the first fadeInContent,
 * which also finds the other bars through the root view and registers as their listener; until
 * then show, hide and resume do nothing. A touch outside both the menu and the effect button
 * starts a short fade that only hides the layout. fadeOutContent runs a longer fade that ends in
 * release, which drops the listeners and the layout, so the next fadeInContent inflates it again.
 * When the menu shows, the other bars are hidden; when it goes away, the beauty bar returns if the
 * zoom and focus bars are off screen.
 */
package com.huawei.camera.ui.page;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.component.BeautyBarComponent;
import com.huawei.camera.ui.element.AbstractHwSeekBar;
import com.huawei.camera.ui.element.FocusBar;
import com.huawei.camera.ui.element.QrCodeView;
import com.huawei.camera.ui.element.ZoomBar;
import com.huawei.camera.ui.menu.ColorEffectMenu;
import com.huawei.camera.util.UIUtil;

/**
 * The page showing the color effect menu.
 */
public class ColorEffectPage implements AbstractHwSeekBar.OnBarStatusChangedListener,
        QrCodeView.OnQrCodeViewStatusChangeListener, Page {

    /**
     * The Constant ANIMATION_ITEM_MOVE_DURATION.
     */
    public static final float ANIMATION_ITEM_MOVE_DURATION = 0.035f;

    /**
     * The Constant ANIMATION_MOVE.
     */
    public static final int ANIMATION_MOVE = 44;
    /**
     * The Constant ANIMATION_DURATION.
     */
    public static final int ANIMATION_DURATION = 500;

    /**
     * Null until the first fadeInContent and again after release; most methods use it to tell
     * whether the menu exists.
     */
    private View mLayout;
    private ColorEffectMenu mColorEffectMenu;
    /**
     * Kept so fadeOut can tell whether a touch-started fade is already running and avoid
     * restarting it.
     */
    private AlphaAnimation mFadeOut;
    private BeautyBarComponent mBeautyBar;
    private ZoomBar mZoomBar;
    private FocusBar mFocusBar;
    private QrCodeView mQrCodeView;
    private ViewInflater mViewInflater;

    /**
     * Shared listener for the touch-started fade: it only hides the layout, so a later resume or
     * show makes the same layout visible again.
     */
    private Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hide menu after fade out animation
            hide();
            showBeautyBar();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * The constructor of ColorEffectPage.
     * @param viewInflater the ViewInflater instance.
     * @param cameraContext the CameraContext instance.
     */
    public ColorEffectPage(ViewInflater viewInflater, CameraContext cameraContext) {
        // Only the inflater is kept; nothing is inflated here, so the page has no layout until
        // fadeInContent runs.
        mViewInflater = viewInflater;
    }

    @Override
    public void hide() {
        if (mLayout != null) {
            mLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        if (mLayout != null) {
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resume() {
        // Re-shows only a menu that already exists, hiding the other bars first.
        if (mLayout != null) {
            hideBar();
            show();
        }
    }

    @Override
    public void pause() {
        hide();
    }

    /**
     * Returns whether the page is visible or not.
     * @return Whether the page is visible.
     */
    public boolean isShow() {
        // Checks the layout's own visibility flag, whereas fadeOut uses isShown, which is also
        // false when any ancestor is hidden.
        return mLayout != null && mLayout.getVisibility() == View.VISIBLE;
    }

    private void fadeOut() {
        // A new fade starts only when none exists yet, the last one has not started, or it has
        // ended, so a second touch during a running fade is ignored.
        if (mLayout != null && mLayout.isShown()
                && (mFadeOut == null || !mFadeOut.hasStarted() || mFadeOut.hasEnded())) {
            // Clear other animations
            for (int i = 0; i < mColorEffectMenu.getListView().getChildCount(); i++) {
                // Running animations on the list's children are cleared before the whole layout
                // fades.
                mColorEffectMenu.getListView().getChildAt(i).clearAnimation();
            }

            mFadeOut = UIUtil.alphaAnimation(1.0f, 0.0f, 100, -1);
            mFadeOut.setAnimationListener(fadeOutListener);
            mLayout.startAnimation(mFadeOut);
        }
    }

    private void init() {
        mLayout = mViewInflater.inflate(R.layout.color_effect_menu_layout);
        // The listener returns false, so the touch still reaches other views; it only decides
        // whether to fade the menu out.
        mLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                if (isHideColorEffect(ev)) {
                    fadeOut();
                }
                // Don't consume the event, so other views can handle it too
                return false;
            }
        });
        mColorEffectMenu = (ColorEffectMenu) mLayout.findViewById(R.id.color_effect_menu);
        // These bars sit outside the inflated layout and are found through the root view; the
        // listener calls below assume each id exists there.
        mZoomBar = (ZoomBar) mLayout.getRootView().findViewById(R.id.zoom_bar);
        mBeautyBar = (BeautyBarComponent) mLayout.getRootView().findViewById(R.id.beauty_bar);
        mQrCodeView = (QrCodeView) mLayout.getRootView().findViewById(R.id.qr_code_view);
        mFocusBar = (FocusBar) mLayout.getRootView().findViewById(R.id.focus_bar);
        mFocusBar.addBarStatusChangedListener(this);
        mZoomBar.addBarStatusChangedListener(this);
        mQrCodeView.addQrCodeViewStatusChangeListener(this);
    }

    /**
     * Fades out the menu content and releases it afterwards.
     */
    public void fadeOutContent() {
        if (mLayout != null && isShow() && mColorEffectMenu != null) {
            AlphaAnimation anim = UIUtil
                    .alphaAnimation(1.0f, 0.0f, ANIMATION_DURATION, R.anim.accelerate_cubic);
            // This listener ends in release, so after this fade the next fadeInContent inflates a
            // new layout.
            anim.setAnimationListener(getListViewFadeOutListener());
            mLayout.startAnimation(anim);
            // The list items replay a layout animation built with false, the counterpart of the
            // true variant used in fadeInContent.
            mColorEffectMenu.getListView().setLayoutAnimation(UIUtil.getLayoutAnimationController(false));
            mColorEffectMenu.getListView().startLayoutAnimation();
        }
    }

    /**
     * Start the animation for when show page.
     */
    public void fadeInContent() {

        // The first call inflates and wires the layout without an item animation; later calls
        // reload the menu and replay the item animation.
        if (mLayout == null) {
            init();
        } else {
            mColorEffectMenu.reload();
            // If reload leaves no list view, the method returns before show and hideBar, so
            // visibility stays as it was.
            if (mColorEffectMenu.getListView() == null) {
                return;
            }
            mColorEffectMenu.getListView().setLayoutAnimation(UIUtil.getLayoutAnimationController(true));
            mColorEffectMenu.getListView().startLayoutAnimation();
        }
        show();
        hideBar();
    }

    /**
     * Releases all components.
     */
    public void release() {
        // Expects init to have run, since the bars are used without checks; nulling mLayout and
        // mColorEffectMenu makes isShow false and makes the next fadeInContent call init again.
        mFocusBar.removeBarStatusChangedListener(this);
        mZoomBar.removeBarStatusChangedListener(this);
        mQrCodeView.removeQrCodeViewStatusChangeListener(this);
        mViewInflater.remove(mLayout);
        mLayout = null;
        mColorEffectMenu = null;
    }

    private Animation.AnimationListener getListViewFadeOutListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // DO NOTHING
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When fade out animation is finished
                release();
                showBeautyBar();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    @Override
    public void onParameterChanged(Parameter param, boolean fromUser) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        // Any capture state change closes the menu and tries to bring the beauty bar back.
        hide();
        showBeautyBar();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onShow(View view) {
        // A bar appearing closes an open menu.
        if (isShow()) {
            hide();
        }
    }

    @Override
    public void onHide(View view) {
        // When a bar hides while the menu is open, hideBar runs again so the beauty bar and the
        // other bars stay hidden under the menu.
        if (isShow()) {
            hideBar();
        }
    }

    private void showBeautyBar() {
        // Only the zoom and focus bars are checked here, not the QR code view.
        if (mBeautyBar != null && !mZoomBar.isShown() && !mFocusBar.isShown()) {
            mBeautyBar.show();
        }
    }

    private void hideBar() {
        if (mBeautyBar != null) {
            mBeautyBar.hide();
        }
        if (mFocusBar != null && mFocusBar.isShown()) {
            mFocusBar.hide();
        }
        if (mZoomBar != null && mZoomBar.isShown()) {
            mZoomBar.hide();
        }
    }

    @Override
    public void onQrCodeViewShow() {
        if (isShow()) {
            hide();
        }
    }

    @Override
    public void onQrCodeViewHide() {
    }

    private boolean isHideColorEffect(MotionEvent ev) {
        boolean isHideColor = false;
        // Returns false when the menu is missing or not visible, so no fade starts then.
        if (mColorEffectMenu != null && mColorEffectMenu.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            mColorEffectMenu.getLocationOnScreen(location);
            int menuLeft = location[0];
            int menuRight = menuLeft + mColorEffectMenu.getWidth();
            int menuTop = location[1];
            int menuBottom = menuTop + mColorEffectMenu.getHeight();
            int eventX = (int) ev.getRawX();
            int eventY = (int) ev.getRawY();
            // The effect button is a second area where a touch does not fade the menu; its id must
            // exist in the root view, since the view is used without a null check.
            View effectButton = mLayout.getRootView().findViewById(R.id.indicator_effect_button);
            int[] buttonLocation = new int[2];
            effectButton.getLocationOnScreen(buttonLocation);
            int buttonTop = buttonLocation[1];
            int buttonBottom = buttonTop + effectButton.getHeight();

            int buttonLeft = buttonLocation[0];
            int buttonRight = buttonLeft + effectButton.getWidth();
            // Hide only when the touch is outside both the menu and the effect button
            if (!((eventX > menuLeft && eventX < menuRight && eventY > menuTop && eventY < menuBottom)
                    || (eventX > buttonLeft && eventX < buttonRight && eventY > buttonTop && eventY < buttonBottom))) {
                isHideColor = true;
            }
        }
        return isHideColor;
    }
}
