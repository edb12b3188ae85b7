/*
 * Animates the capture-mode menu panel in and out and reports its closing to the camera context.
 * The layout is inflated once in the constructor. show() makes it visible and starts several
 * animations together: an alpha fade on the whole panel, a translate on the "more" menu, per-item
 * grid animations and a translate on the mode pager. Only the "more" menu's translate animations
 * carry listeners: they bracket the animation with start/end events on the CameraManager, and on
 * end either set pager padding and enable pager touch, or hide the layout. hasAnimation() checks
 * those two animations, so show, hide and back presses are ignored while one runs.
 */
package com.huawei.camera.ui.page;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.ui.MyViewPager;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.menu.CaptureModeMenu;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.UIUtil;

import java.util.List;

public class MenuPage implements Page {
    private static final String TAG = "CAMERA3_" + MenuPage.class.getSimpleName();

    /**
     * Milliseconds after the hide animations start before the delayed hide notification runs;
     * shorter than ANIMATION_FADE_OUT.
     */
    public static final int MENU_HIDE_DELAY = 400;

    public static final int ANIMATION_ALPHA_DURATION = 367;
    public static final int ANIMATION_DURATION = 500;
    public static final int ANIMATION_FADE_OUT = 500;
    public static final int MENU_ANIMATION_X = 138;
    public static final int MENU_ANIMATION_Y = 128; // dip
    private View mLayout;
    private UiManager mUiManager;
    private CaptureModeMenu mCaptureMainMenu;
    private MyViewPager mMenuPager; // mode vp
    private View mMoreMenu;
    private TranslateAnimation mTranslateFadeInAnimation;
    private TranslateAnimation mTranslateFadeOutAnimation;
    private AlphaAnimation mAlphaFadeInAnimation;
    private AlphaAnimation mFadeOutAnimation;
    /**
     * Pager touch is disabled from the start and is turned back on only by the animation end
     * listeners.
     */
    public MenuPage(UiManager uiManager, int resourceId, ViewInflater viewInflater) {
        mUiManager = uiManager;
        mLayout = viewInflater.inflate(resourceId);
        mCaptureMainMenu = (CaptureModeMenu) mLayout.findViewById(R.id.menu_panel);
        mMenuPager = (MyViewPager) mCaptureMainMenu.findViewById(R.id.menu_vp);
        mMenuPager.setCanHandleTouch(false);
        mMoreMenu = mCaptureMainMenu.findViewById(R.id.more_menu);
    }

    @Override
    public void hide() {
        hideMenuAnimation(true, true);
    }

    /**
     * Skips all animations: pager padding goes to zero and the layout is hidden at once; with the
     * flag set, the hide event is sent immediately rather than after MENU_HIDE_DELAY.
     */
    public void hideNoAnimation(boolean isResetMainMenu) {
        setMenuLayout(0f, 0f);
        mLayout.setVisibility(View.GONE);
        if (isResetMainMenu) {
            notifyMenuHide();
        }
    }
    /**
     * Sets the current UiDisplayEventParameter to 2 and sets it back on the context with the flag
     * true; does nothing if the context or the parameter is null.
     */
    private void notifyMenuHide(){
        CameraContext cameraContext = mUiManager.getCameraContext();
        if (cameraContext != null) {
            UiDisplayEventParameter menuParam =  cameraContext.getCurrentParameter(
                    UiDisplayEventParameter.class);
            if (menuParam != null){
                menuParam.set(2);
                cameraContext.setParameter(menuParam, true);
            }
        }
    }
    @Override
    public void show() {
    
        // Returns early while a translate animation runs, so a repeated show cannot restart it;
        // pager touch stays off until the fade-in listener enables it.
        Log.d(TAG,"MenuPage: show begin");
        if (hasAnimation())
            return;
        if (mCaptureMainMenu != null){
            mCaptureMainMenu.reset();
        }
        mMenuPager.setCanHandleTouch(false);
        mLayout.setVisibility(View.VISIBLE);
        showMenuAnimation();
        Log.d(TAG,"MenuPage: show end");
    }

    @Override
    public void resume() {
        show();
    }

    @Override
    public void pause() {
        hide();
    }

    @Override
    public void onParameterChanged(Parameter param, boolean isFromUI) {

    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {

    }

    @Override
    public boolean onBackPressed() {
        // The return value is the visibility alone, so a visible menu consumes the back press even
        // mid-animation, but hiding through UiManager is requested only when no animation runs.
        boolean isShow = mLayout.getVisibility() == View.VISIBLE;
        if (isShow && !hasAnimation()) {
            mUiManager.hideMenu();
        }
        return isShow;
    }

    private void showMenuAnimation() {
        // The pager and more-menu views are looked up again on every show. The fade-in translate
        // animation is built on first use and then reused, which keeps it the object that
        // hasAnimation() checks.
        if (mCaptureMainMenu != null) {
            mMenuPager = (MyViewPager) mCaptureMainMenu.findViewById(R.id.menu_vp);
            mMoreMenu = mCaptureMainMenu.findViewById(R.id.more_menu);
            mainMenuFadeIn();
            if (mTranslateFadeInAnimation == null) {
                mTranslateFadeInAnimation = UIUtil.translateAnimation(0f, 0f, AppUtil.dpToPixel(92), 0f, ANIMATION_DURATION,
                        R.anim.type_menu_header_show);
            }
            mTranslateFadeInAnimation.setAnimationListener(mAnimationFadeInListener);
            mMoreMenu.startAnimation(mTranslateFadeInAnimation);
            menuItemsAnimation(true);
            menuViewPagerFadeIn(mMenuPager);
        }
    }

    public void hideMenuAnimation(boolean isNotifyMenuHide, boolean isMainMenuShow) {
        // Ignored when the layout is already GONE or an animation runs. Padding resets to zero at
        // once, but the layout becomes GONE only in the fade-out listener.
        if (mLayout.getVisibility() == View.GONE || hasAnimation()) {
            return;
        }
        if (mCaptureMainMenu != null) {
            mMenuPager.setCanHandleTouch(false);
            if (mTranslateFadeOutAnimation == null) {
                mTranslateFadeOutAnimation = UIUtil.translateAnimation(0f, 0f, 0f, AppUtil.dpToPixel(92), ANIMATION_FADE_OUT, -1);
            }
            mTranslateFadeOutAnimation.setAnimationListener(mAnimationFadeOutListener);
            mMoreMenu.startAnimation(mTranslateFadeOutAnimation);
            // When the main menu is not to stay shown, the panel is brought to the front with a
            // transparent background before it fades.
            if (!isMainMenuShow) {
                mCaptureMainMenu.bringToFront();
                mCaptureMainMenu.setBackgroundColor(Color.TRANSPARENT);
            }
            mainMenuFadeOut();
            menuItemsAnimation(false);
            setMenuLayout(0f, 0f);
            menuViewPagerFadeOut(mMenuPager);
            if (isNotifyMenuHide) {
                // When the delayed task runs, the notification is skipped if the manager, context
                // or capture-mode parameter is null or a fake mode is set.
                this.mMoreMenu.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mUiManager != null) {
                            CameraContext cameraContext = mUiManager.getCameraContext();
                            if (cameraContext != null) {
                                CaptureModeParameter param= cameraContext.getParameter(
                                        CaptureModeParameter.class);
                                if (param != null && param.getFakeMode() == null) {
                                    notifyMenuHide();
                                }
                            }
                        }
                    }
                }, MENU_HIDE_DELAY);
            }
        }
    }

    /**
     * The cast assumes UiManager's context is a CameraManager; each start event is paired with an
     * end event for the same animation.
     */
    Animation.AnimationListener mAnimationFadeOutListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            ((CameraManager) mUiManager.getCameraContext()).onAnimationEventStart();
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ((CameraManager) mUiManager.getCameraContext()).onAnimationEventEnd();
            setMenuLayout(0f, 0f);
            mLayout.setVisibility(View.GONE);
            mMenuPager.setCanHandleTouch(true);
        }
    };

    Animation.AnimationListener mAnimationFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            ((CameraManager) mUiManager.getCameraContext()).onAnimationEventStart();
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ((CameraManager) mUiManager.getCameraContext()).onAnimationEventEnd();
            // Clearing this flag pairs with menuItemsAnimation, which sets it when there were no
            // grid items to animate.
            mCaptureMainMenu.setneedAnimation(false);
            // Example: with 6 grid items both sides get 59 dp of padding; with any other count, 25
            // dp.
            int x = mCaptureMainMenu.getGridItems() == 6 ? 59 : 25;
            int y = mCaptureMainMenu.getGridItems() == 6 ? 59 : 25;
            setMenuLayout(x, y);
            mMenuPager.setCanHandleTouch(true);
        }
    };

    /**
     * With no current items the menu is flagged as needing animation and nothing is animated.
     * Otherwise each item gets its index and a row value of 3 for a 9-item grid or 2 otherwise;
     * e.g. item 4 of a 9-item grid is passed index 4 and row 3.
     */
    private void menuItemsAnimation(boolean isFadeIn) {
        List<View> listGridItems = mCaptureMainMenu.getCurrentMenuItems();
        if (listGridItems == null || listGridItems.size() == 0) {
            mCaptureMainMenu.setneedAnimation(true);
            return;
        }
        int row = mCaptureMainMenu.getGridItems() == 9 ? 3 : 2;
        for (int i = 0; i < listGridItems.size(); i++) {
            if (isFadeIn) {
                UIUtil.captureModeMenuItemsFadeIn(listGridItems.get(i), i, row);
            } else {
                UIUtil.captureModeMenuItemsFadeOut(listGridItems.get(i), i, row);
            }
        }
    }

    private void mainMenuFadeIn() {
        mAlphaFadeInAnimation = UIUtil.alphaAnimation(0f, 1f, ANIMATION_DURATION, -1);
        mCaptureMainMenu.startAnimation(mAlphaFadeInAnimation);
    }

    private void mainMenuFadeOut() {
        mFadeOutAnimation = UIUtil.alphaAnimation(1f, 0f, ANIMATION_DURATION, -1);
        mCaptureMainMenu.startAnimation(mFadeOutAnimation);

    }

    /**
     * Uses MENU_ANIMATION_Y converted to pixels and negated; menuViewPagerFadeOut uses the same
     * offsets in reverse order.
     */
    public void menuViewPagerFadeIn(View view) {
        TranslateAnimation translate = UIUtil.translateAnimation(0f, 0f, -AppUtil.dpToPixel(MENU_ANIMATION_Y), 0f,
                ANIMATION_DURATION, R.anim.type_menu_header_show);
        view.startAnimation(translate);
    }

    public void menuViewPagerFadeOut(View view) {
        TranslateAnimation translate = UIUtil.translateAnimation(0f, 0f, 0f, -AppUtil.dpToPixel(MENU_ANIMATION_Y),
                ANIMATION_FADE_OUT, -1);
        view.startAnimation(translate);
    }

    private boolean hasAnimation() {
        // An animation counts as running between hasStarted() and hasEnded(); before either
        // animation is created or started, none is reported.
        return (mTranslateFadeInAnimation != null && mTranslateFadeInAnimation.hasStarted() && !mTranslateFadeInAnimation.hasEnded())
                || (mTranslateFadeOutAnimation != null && mTranslateFadeOutAnimation.hasStarted() && !mTranslateFadeOutAnimation
                        .hasEnded());
    }

    /**
     * Sets the left and right padding (in dp) of every page in the menu pager.
     */
    private void setMenuLayout(float x, float y) {

        // Called with 0 when hiding and with 59 or 25 after the fade-in; each child's top and
        // bottom padding is set to 0.
        for (int i = 0; i < mMenuPager.getChildCount(); i++) {
            mMenuPager.getChildAt(i).setPadding(AppUtil.dpToPixel(x), 0, AppUtil.dpToPixel(y), 0);
        }
    }

}
