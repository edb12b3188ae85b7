/*
 * Shows and hides the color effect menu over the camera preview, timing each step to preview
 * frames and view animations. Resume inflates the layout once and shows the menu: the preview is
 * faded, the device effect is reset to "none", and the layout becomes visible only after a drawn
 * frame and then a processed effect frame, each handled in a Runnable posted to the layout. Hiding
 * fades the grid items out, or resets everything at once through doWhenHide, and the last fade-out
 * animation reports the menu closed. The flags mMenuHide, mHasAnimation and mEnterMenu are shared
 * by these callbacks: posted work is dropped once the menu is hidden, and show and back presses
 * are refused while an animation runs.
 */
package com.huawei.camera.ui.page;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.feature.coloreffect.EffectAnimation;
import com.huawei.camera.model.feature.coloreffect.EffectViewGroup;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.opengl.CameraScreenNail;
import com.huawei.camera.ui.MyViewPager;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.element.EffectView;
import com.huawei.camera.ui.menu.EffectMenu;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.UIUtil;

import java.util.List;

/**
 * Module page for color effect.
 */
public class EffectPage implements Page {
    private static final String TAG = "CAMERA3_" + EffectPage.class.getSimpleName();

    private EffectMenu mEffectMenu;
    private View mLayout;
    private UiManager mUiManager;
    private int mLayoutId;
    private ViewInflater mViewInflater;
    /**
     * Preview alpha returned by animatePreviewVanish when the menu opened; it stays 0 until then,
     * so restorePreviewAlpha does nothing before a first show.
     */
    private float mPreviewAlpha;
    private boolean mHasAnimation;
    /**
     * Set by hide and hideNoAnimation, cleared only by showEffectMenu; posted frame callbacks
     * check it so a menu hidden in the meantime is not made visible again.
     */
    private boolean mMenuHide = false;
    /**
     * True from the start of showEffectMenu until 200 ms after the item fade-in ends, or until
     * doWhenHide; during that span onBackPressed consumes the press without closing the menu.
     */
    private boolean mEnterMenu = false;

    /**
     * First step once the menu is shown: after a preview frame is drawn, it moves to the layout's
     * thread, hooks up mFirstFrameProcessed and makes the layout visible, unless the menu was
     * hidden first.
     */
    private CameraScreenNail.OnFrameDrawnListener mFirstFrameDrawnListener = new CameraScreenNail.OnFrameDrawnListener() {
        @Override
        public void onFrameDrawn(CameraScreenNail screenNail) {
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onFrameDrawn");
                    if (mMenuHide) {
                        Log.d(TAG, "When onFrameDrawn, effect menu was hide.");
                    } else {
                        mEffectMenu.registerPreviewCallback(mFirstFrameProcessed);
                        mLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    /**
     * Second step: once the effect grid has processed its first frame, the layout fades in from
     * alpha 0 to 1 over 300 ms, the grid items fade in, and the plain preview starts to vanish
     * behind them.
     */
    private EffectViewGroup.FirstFrameListener mFirstFrameProcessed = new EffectViewGroup.FirstFrameListener() {
        @Override
        public void onFirstFrameProcessed() {
            Log.d(TAG, "onFirstFrameProcessed");
            /* Start visible animation */
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mMenuHide) {
                        Log.d(TAG, "When onFirstFrameProcessed, effect menu was hide.");
                    } else {
                        /* Add alpha animation for PreviewAlpha and Effect Menu */
                        AlphaAnimation alphaAnimation = UIUtil.alphaAnimation(0.0f, 1.0f,
                                300L, -1);
                        mLayout.startAnimation(alphaAnimation);
                        effectMenuFadeIn(mEffectMenu);
                        // Fade out the preview
                        CameraScreenNail screenNail = getCameraScreenNail();
                        if (screenNail == null) {
                            Log.e(TAG, "onFirstFrameProcessed screenNail == null");
                        } else {
                            screenNail.beginVanish();
                        }
                    }
                }
            });
        }
    };

    /**
     * Passed with mAnimationFadeOutListener to each item's fade-out; its end is the point where
     * the menu counts as closed, so the UI is reset and the close event is sent.
     */
    private Animation.AnimationListener mAlphaListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "AlphaListener start");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "AlphaListener end");
            /* End visible animation */
            onMenuFadeOut();
            notifyMenuClosed();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Runs as the fade-out starts: it marks an animation as running, turns item backgrounds off,
     * and restores the preview alpha 490 ms later.
     */
    Animation.AnimationListener mAnimationFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "AnimationFadeOutListener start");
            mHasAnimation = true;
            mEffectMenu.setItemBackground(false);
            ((CameraManager) mUiManager.getCameraContext()).onAnimationEventStart();
            mLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restorePreviewAlpha();
                }
            }, 490L);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "AnimationFadeOutListener end");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * While the items fade in, touches on the effect pager are blocked; when the fade-in ends,
     * touch and backgrounds are restored, the thumbnail fades in over 200 ms, and mEnterMenu is
     * cleared 200 ms after that.
     */
    Animation.AnimationListener mAnimationFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "AnimationFadeInListener start");
            mHasAnimation = true;
            MyViewPager viewPager = (MyViewPager) mEffectMenu.findViewById(R.id.effect_items_grid);
            viewPager.setCanHandleTouch(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "AnimationFadeInListener end");
            ((CameraManager) mUiManager.getCameraContext()).onAnimationEventEnd();
            mUiManager.showViews(R.id.effect_thumbnail);
            AlphaAnimation alphaAnimation = UIUtil.alphaAnimation(0.0f,
                    1.0f, 200L,
                    -1);
            mUiManager.startViewsAnimation(alphaAnimation,
                    R.id.effect_thumbnail);
            MyViewPager viewPager = (MyViewPager) mEffectMenu
                    .findViewById(R.id.effect_items_grid);
            viewPager.setCanHandleTouch(true);
            mEffectMenu.setItemBackground(true);
            mHasAnimation = false;
            mLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEnterMenu = false;
                }
            }, 200L);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public EffectPage(UiManager uiManager, int layoutId,
                      ViewInflater viewInflater) {
        mUiManager = uiManager;
        mLayoutId = layoutId;
        mViewInflater = viewInflater;
    }

    @Override
    public void hide() {
        // Repeat calls do nothing until the menu is shown again, so hideEffectMenu and the
        // thumbnail update run once per show.
        if (!mMenuHide) {
            Log.d(TAG, "hide");
            mMenuHide = true;
            hideEffectMenu();
            mUiManager.hideViews(R.id.effect_thumbnail);

            Activity activity = (Activity) mLayout.getContext();
            EffectView mEffectView = (EffectView) activity.findViewById(R.id.effect_thumbnail);
            if ((mEffectView != null)) {
                mEffectView.updateStatus();
            }
        }
    }

    /**
     * Hides at once without running the fade-out: mHasAnimation is cleared first so a fade in
     * progress does not keep the flags set, then doWhenHide resets the layout.
     */
    public void hideNoAnimation() {
        if (!mMenuHide) {
            Log.d(TAG, "hideNoAnimation");
            mMenuHide = true;
            mHasAnimation = false;
            mEffectMenu.onHide();
            doWhenHide();
        }
    }

    /**
     * Resets the page to its hidden state in one pass: layout gone, entry flag cleared, preview
     * alpha restored, list padding zeroed, menu fade-out state applied, running animations
     * cleared, and the thumbnail set to INVISIBLE after its status update.
     */
    private void doWhenHide() {
        // Reset the layout to invisible.
        mLayout.setVisibility(View.GONE);
        mEnterMenu = false;
        // Animation to show the preview again
        restorePreviewAlpha();
        // Reset the padding of effect list.
        View v = mEffectMenu.findViewById(R.id.effects_container);
        if (v != null) {
            v.setPadding(0, 0, 0, 0);
        }
        /* End visible animation */
        onMenuFadeOut();
        // Stop all the animation.
        clearAnimation();

        Activity activity = (Activity) mLayout.getContext();
        EffectView mEffectView = (EffectView) activity.findViewById(R.id.effect_thumbnail);
        if ((mEffectView != null)) {
            mEffectView.updateStatus();
            mEffectView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        showEffectMenu();
    }

    @Override
    public void resume() {
        // The layout is inflated only on the first resume; later resumes reuse it but look up the
        // menu view again.
        if (mLayout == null) {
            mLayout = mViewInflater.inflate(mLayoutId);
        }
        mEffectMenu = (EffectMenu) mLayout.findViewById(R.id.effect_menu);
        show();
    }

    @Override
    public void pause() {
        hide();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean chain) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are consumed while the menu is animating or being entered.
        if (!hasAnimation() && !mEnterMenu) {
            if (mLayout != null && mLayout.getVisibility() == View.VISIBLE) {
                mUiManager.hideMenu();
                return true;
            }
            return false;
        }
        return true;
    }

    private void showEffectMenu() {
        Log.begin(TAG, "showEffectMenu");
        CameraScreenNail screenNail = getCameraScreenNail();
        // Without a screen nail the menu is not shown at all, and mEnterMenu and mMenuHide keep
        // their old values.
        if (screenNail == null) {
            Log.e(TAG, "showEffectMenu screenNail == null");
            return;
        }
        // Opens only when the layout is not yet visible and neither this page nor the screen nail
        // is animating, so a repeated show while opening or fading does nothing and is logged.
        if (mLayout.getVisibility() != View.VISIBLE
                && !hasAnimation() && !screenNail.isAnimating()) {
            mEnterMenu = true;
            mMenuHide = false;
            mUiManager.hideViews(R.id.effect_thumbnail);
            onMenuFadeIn();
            // Fade out the preview
            mPreviewAlpha = screenNail.animatePreviewVanish(null);
            // The layout stays hidden here; it becomes visible later through
            // mFirstFrameDrawnListener.
            mEffectMenu.onShow(mFirstFrameDrawnListener);
            ICamera camera = DeviceManager.instance().getCamera();
            if (camera != null) {
                // The device effect is reset to "none" and applied with setParameters while the
                // menu is open.
                camera.setEffect("none");
                // Set the parameters
                camera.setParameters();
            } else {
                Log.e(TAG, "showEffectMenu camera == null");
            }
            Log.end(TAG, "showEffectMenu");
        } else {
            Log.d(TAG, "showEffectMenu return, visible = " + mLayout.getVisibility()
                    + ", hasAnimation = " + hasAnimation());
        }
    }

    private void hideEffectMenu() {
        Log.d(TAG, "hideEffectMenu");
        mEffectMenu.onHide();
        if (mLayout == null) {
            Log.d(TAG, "hideEffectMenu return,mLayout==null");
            return;
        }
        // Dismiss the effect list.
        if (!hasAnimation() && mLayout.getVisibility() == View.VISIBLE) {
            effectMenuFadeOut(mEffectMenu);
        } else {
            Log.d(TAG, "hideEffectMenu return, hasAnimation  = "
                    + hasAnimation() + ", visible = " + mLayout.getVisibility());
            //We need call doWhenHide to make sure that effect view can be
            //returned to the last status.
            doWhenHide();
        }
    }

    private void restorePreviewAlpha() {
        // A value of 0 or below means no vanish value was recorded, so nothing is restored.
        // Example: if animatePreviewVanish returned 0.8, the screen nail is set back to 0.8.
        if (mPreviewAlpha <= 0) {
            return;
        }
        CameraScreenNail screenNail = getCameraScreenNail();
        if (screenNail == null) {
            Log.e(TAG, "restorePreviewAlpha screenNail == null");
        } else {
            screenNail.setAlpha(mPreviewAlpha);
        }
    }

    private boolean hasAnimation() {
        return mHasAnimation;
    }

    /**
     * Does nothing when the grid has no item list. Each item is reset to alpha 1 and given a
     * fade-in keyed by its index and the current item index, and the current item gets the
     * highlighted text and background animation.
     */
    private void effectMenuFadeIn(EffectMenu grid) {
        List<View> items = grid.getGridItemViews();
        if (items != null) {
            mEffectMenu.findViewById(R.id.effects_container).setVisibility(
                    View.VISIBLE);
            grid.setEffectViewItemShown();
            grid.setItemBackground(false); // Make all background invisible
            for (int i = 0; i < items.size(); i++) {
                View child = items.get(i);
                child.setAlpha(1);
                EffectAnimation.effectItemsFadeIn(child, i,
                        grid.getCurrentItemIndex(), mAnimationFadeInListener);
                mEffectMenu.textAndBackgroundAnimation(child, true,
                        i == grid.getCurrentItemIndex());
            }
        }
    }

    private void effectMenuFadeOut(EffectMenu grid) {
        // A layout that is already GONE has nothing to fade, so no listener runs.
        if (mLayout.getVisibility() == View.GONE) {
            return;
        }

        List<View> items = grid.getGridItemViews();
        if (items != null) {
            // Each item's fade-out gets both listeners; mAlphaListener's end is where
            // onMenuFadeOut and notifyMenuClosed run.
            for (int i = 0; i < items.size(); i++) {
                View child = (items.get(i));
                EffectAnimation.effectItemsFadeOut(child, i,
                        grid.getCurrentItemIndex(), mAnimationFadeOutListener,
                        mAlphaListener);
                mEffectMenu.textAndBackgroundAnimation(child, false,
                        i == grid.getCurrentItemIndex());
            }
        }
    }

    private void onMenuFadeIn() {
        // Marks the start of an animation on the camera context and publishes a UI display event
        // value of 1 for the menu opening. The watermark layer is hidden while the menu is shown.
        CameraManager manager = (CameraManager) ((CameraActivity) mLayout
                .getContext()).getCameraContext();

        if (manager != null) {
            manager.onAnimationEventStart();
            UiDisplayEventParameter parameter = manager
                    .getCurrentParameter(UiDisplayEventParameter.class);
            if (parameter != null) {
                parameter.set(1);
            }
            manager.setParameter(parameter, true);
        }
        mUiManager.hideLayers(UiManager.LayerId.WATER_MARK);
    }

    /**
     * Undoes onMenuFadeIn: it ends the animation event, brings the watermark back and clears
     * mHasAnimation so the menu can be shown again.
     */
    private void onMenuFadeOut() {
        CameraManager manager = (CameraManager) mUiManager.getCameraContext();
        manager.onAnimationEventEnd();
        mLayout.setVisibility(View.GONE);
        mEffectMenu.onMenuFadeOut();
        mUiManager.showLayers(UiManager.LayerId.WATER_MARK);
        mHasAnimation = false;

        // Need resume the layout position too.
        View v = mEffectMenu.findViewById(R.id.effects_container);
        if (v != null) {
            v.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Publishes the UI display event value 2, the counterpart of the 1 sent by onMenuFadeIn.
     */
    private void notifyMenuClosed() {
        UiDisplayEventParameter parameter = getParameter(UiDisplayEventParameter.class);
        if (parameter != null) {
            parameter.set(2);
        }
        CameraActivity activity = (CameraActivity) mLayout.getContext();
        activity.getCameraContext().setParameter(parameter, true);
    }

    /**
     * Reads a parameter from the activity's camera context and returns null when there is no
     * context.
     */
    private <T extends Parameter> T getParameter(Class<T> clazz) {
        CameraContext cameraContext = ((CameraActivity) mLayout.getContext())
                .getCameraContext();
        return cameraContext == null ? null : cameraContext
                .getParameter(clazz);
    }

    /**
     * Returns null when either the context or the screen nail parameter is missing; callers log
     * and skip their preview step in that case.
     */
    private CameraScreenNail getCameraScreenNail() {
        CameraScreenNailParameter parameter = getParameter(CameraScreenNailParameter.class);
        return parameter == null ? null : parameter.get();
    }

    /**
     * Stops the animations on every grid item and on the layout, so no listener fires after
     * doWhenHide has already reset the state.
     */
    private void clearAnimation() {
        if (mEffectMenu == null) {
            return;
        }
        List<View> items = mEffectMenu.getGridItemViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            View child = (items.get(i));
            child.clearAnimation();
            mEffectMenu.clearTextAndBackgroundAnimation(child);
        }
        mLayout.clearAnimation();
    }
}
