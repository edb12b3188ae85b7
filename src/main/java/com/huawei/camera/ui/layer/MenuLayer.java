/*
 * Holds one current menu page in mPage and switches it among the capture-mode, more, detail, pro,
 * effect, watermark and light-painting pages. Each page is created on first use and reused after
 * that. Most switches pause the old page and resume the new one, but the more and detail menus run
 * translate or fly-in animations instead. mOldPage records the page shown before the detail menu,
 * so showMoreMenu can return to the pro menu. hide() swaps in a fresh EmptyPage and clears
 * mOldPage. Back presses and parameter changes go to mPage.
 */
package com.huawei.camera.ui.layer;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.FavouriteCaptureModeParameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.page.DetailMenuPage;
import com.huawei.camera.ui.page.EffectPage;
import com.huawei.camera.ui.page.EmptyPage;
import com.huawei.camera.ui.page.LightPaintingSubMenuPage;
import com.huawei.camera.ui.page.MenuPage;
import com.huawei.camera.ui.page.MoreMenuPage;
import com.huawei.camera.ui.page.Page;
import com.huawei.camera.ui.page.ProMenuPage;
import com.huawei.camera.ui.page.WaterMarkMenuPage;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.TranslateAnimation;
import com.huawei.camera.menu.Support;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuLayer implements Layer {
    private static final String TAG = "CAMERA3_" + MenuLayer.class.getSimpleName();

    /**
     * Starting with an EmptyPage means show, hide, back and parameter calls have a page to reach
     * before any menu has been opened; hide() restores one.
     */
    private Page mPage = new EmptyPage(null);
    private Page mCaptureModeMenuPage;
    private Page mProMenuPage;
    /**
     * More-menu pages keyed by layout id. getMoreMenuLayoutId yields one id for video mode and one
     * otherwise, so at most two pages are built here, by preLoadMoreMenu or showMoreMenu.
     */
    private Map<Integer, Page> mMoreMenuPageMap = new HashMap<Integer, Page>();

    /**
     * Set to the page that was current when showDetailMenu first took over; showMoreMenu compares
     * it with mProMenuPage.
     */
    private Page mOldPage;
    private Page mDetailMenuPage;
    private EffectPage mEffectPage;
    private WaterMarkMenuPage mWaterMarkMenuPage;
    private LightPaintingSubMenuPage mLightPaintingSubMenuPage;
    /**
     * Set only by showMenu and cleared by hideMenu and hideMenuNoAnimation; the other show methods
     * leave it unchanged.
     */
    private boolean mShown;
    private UiManager mUiManager;
    private ViewInflater mInflater;
    private CameraContext mCameraContext;
    private TranslateAnimation mTranslateAnimation;

    public MenuLayer(UiManager uimanager, ViewInflater inflater) {
        mUiManager = uimanager;
        mCameraContext = uimanager.getCameraContext();
        mInflater = inflater;
        mTranslateAnimation = new TranslateAnimation(mUiManager);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        // Each page type gets its own no-animation hide, and other pages fall back to hide().
        // Unlike hide(), this keeps mPage, so the same page is still current after the pause.
        if (mPage != null) {
            if (mPage instanceof MenuPage) {
                MenuPage docker = (MenuPage) mPage;
                docker.hideNoAnimation(true);
            } else if (mPage instanceof EffectPage) {
                EffectPage effectPage = (EffectPage) mPage;
                effectPage.hideNoAnimation();
            } else if (mPage instanceof LightPaintingSubMenuPage) {
                LightPaintingSubMenuPage subPage = (LightPaintingSubMenuPage) mPage;
                subPage.hideNoAnimation();
            } else {
                mPage.hide();
            }
        }

    }

    @Override
    public void show() {
        mPage.show();
    }

    @Override
    public void hide() {
        mPage.hide();
        // The capture-mode menu and the effect page skip this step. For any other page,
        // UiDisplayEventParameter, if present, is set to 2 and pushed back to the context.
        if (!(mPage == mCaptureModeMenuPage || mPage == mEffectPage)) {
            Parameter state = mCameraContext.getCurrentParameter(UiDisplayEventParameter.class);
            if (state != null) {
                state.set(2);
                mCameraContext.setParameter(state, true);
            }
        }
        // With a new EmptyPage and a cleared mOldPage, the next showMoreMenu takes the normal path
        // instead of returning to the pro menu.
        mPage = new EmptyPage(null);
        mOldPage = null;
    }

    @Override
    public boolean onBackPressed() {
        return mPage.onBackPressed();
    }

    public void onParameterChanged(Parameter param, boolean isValueChanged) {
        // A capture-mode change can switch between the video and photo more-menu layouts. When
        // there is no mode menu, showMenu goes straight to the more menu, so the page for the new
        // mode is built ahead of time.
        if (param instanceof CaptureModeParameter) {
            if (!this.hasModeMenu()) {
                this.preLoadMoreMenu();
            }
        }
        mPage.onParameterChanged(param, isValueChanged);
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {

    }

    public void showMenu() {
        // If no mode exists beyond the favourites, the more menu opens directly with its scroll
        // reset. Otherwise the capture-mode menu takes over and the more menu for the current mode
        // is preloaded.
        if (!hasModeMenu()) {
            showMoreMenu(true);
        } else {
            mShown = true;
            mPage.pause();
            if (mCaptureModeMenuPage == null) {
                // The layout is chosen from the mode count at first creation only; later count
                // changes do not rebuild this page.
                mCaptureModeMenuPage = new MenuPage(mUiManager, this.getCaptureModeMenuLayoutId(), mInflater);
            }
            mPage = mCaptureModeMenuPage;
            mPage.resume();

            this.preLoadMoreMenu();
        }
    }

    private int getCaptureModeMenuLayoutId() {
        int layoutId = 0;
        CaptureModeParameter captureModeParameter = mCameraContext.getCurrentParameter(CaptureModeParameter.class);
        int gridItems = captureModeParameter.getSupports().size();
        // Ten supported modes pass the test and take the layout logged as 3*3; nine or fewer take
        // the one logged as 2*3.
        if (gridItems > 9) {
            layoutId = 2130903056;
            Log.i(TAG, "capture mode grid items is 3*3, gridItemsCounts = " + gridItems);
        } else {
            layoutId = 2130903055;
            Log.i(TAG, "capture mode grid items is 2*3, gridItemsCounts = " + gridItems);
        }
        return layoutId;
    }

    private void preLoadMoreMenu() {
        int layoutId = this.getMoreMenuLayoutId();
        Page menu = mMoreMenuPageMap.get(layoutId);
        if (menu == null) {
            menu = new MoreMenuPage(mUiManager, layoutId, mInflater);
            mMoreMenuPageMap.put(layoutId, menu);
            // Pages preloaded here are hidden straight after construction, so they stay off screen
            // until showMoreMenu selects them.
            menu.hide();
        }
    }

    public void hideMenuNoAnimation() {
        mShown = false;
        // Same dispatch as onPause, with the watermark page added; mPage is kept rather than
        // replaced by an EmptyPage as hide() does.
        if (mPage instanceof EffectPage) {
            EffectPage effectPage = (EffectPage) mPage;
            effectPage.hideNoAnimation();
        } else if (mPage instanceof WaterMarkMenuPage) {
            WaterMarkMenuPage waterMarkPage = (WaterMarkMenuPage) mPage;
            waterMarkPage.hideNoAnimation();
        } else if (mPage instanceof MenuPage) {
            MenuPage docker = (MenuPage) mPage;
            docker.hideNoAnimation(true);
        } else if (mPage instanceof LightPaintingSubMenuPage) {
            LightPaintingSubMenuPage subPage = (LightPaintingSubMenuPage) mPage;
            subPage.hideNoAnimation();
        } else {
            mPage.hide();
        }
    }

    public void hideMenu() {
        mShown = false;
        hide();
    }

    /**
     * Shows the more menu.
     *
     * @param needResetScrollPosition
     *            whether returns to the first menu item.
     */
    public void showMoreMenu(boolean needResetScrollPosition) {
        // When a detail menu was opened over the pro menu, this returns to the pro menu without
        // resetting its scroll; mOldPage is cleared first.
        if (mProMenuPage != null && mOldPage == mProMenuPage) {
            mOldPage = null;
            showProMenu(false);
        } else {
            int layoutId = this.getMoreMenuLayoutId();
            Page oldPage = mPage;
            Page moreMenuPage = mMoreMenuPageMap.get(layoutId);
            if (moreMenuPage == null) {
                moreMenuPage = new MoreMenuPage(mUiManager, layoutId, mInflater);
                mMoreMenuPageMap.put(layoutId, moreMenuPage);
            }
            mPage = moreMenuPage;
            // The cast holds because mMoreMenuPageMap only ever receives MoreMenuPage instances.
            if (needResetScrollPosition) {
                ((MoreMenuPage) mPage).resetScrollPosition();
            }
            // The animation depends on the previous page. A detail page slides back with
            // translate(..., true). The capture-mode menu plays hideMenuAnimation with
            // !needResetScrollPosition as its first argument while the more menu flies in with
            // false. Any other page lets the more menu fly in with true.
            if (oldPage instanceof DetailMenuPage) {
                mTranslateAnimation.translate(oldPage, mPage, true);
            } else if (oldPage instanceof MenuPage) {
                boolean showbar = !needResetScrollPosition;
                ((MenuPage) oldPage).hideMenuAnimation(showbar, false);
                ((MoreMenuPage) mPage).flyInAnimation(0, false);
            } else {
                ((MoreMenuPage) mPage).flyInAnimation(0, true);
            }
        }
    }

    /**
     * preLoadMoreMenu and showMoreMenu both key mMoreMenuPageMap by this id, so a mode change
     * between video and photo selects a different cached page.
     */
    public int getMoreMenuLayoutId() {
        CaptureModeParameter captureMode = mCameraContext.getCurrentParameter(CaptureModeParameter.class);
        if (captureMode.isVideoMode()) {
            return 2130903116;
        } else {
            return 2130903109;
        }
    }

    public void showDetailMenu(String settingKey, boolean showAnimation) {
        // If the detail menu is already current, its content is updated in place and resumed, and
        // mOldPage keeps the page from before the detail menu first opened.
        if (mPage == mDetailMenuPage) {
            DetailMenuPage detailMenuPage = (DetailMenuPage) mDetailMenuPage;
            detailMenuPage.update(settingKey, showAnimation);
            mDetailMenuPage.resume();
        } else {
            // Stores the page to animate away from; showMoreMenu later uses it to decide whether
            // to go back to the pro menu.
            mOldPage = mPage;
            if (mDetailMenuPage == null) {
                mDetailMenuPage = new DetailMenuPage(mUiManager, 2130903062, mInflater);
            }
            ((DetailMenuPage) mDetailMenuPage).update(settingKey, showAnimation);
            mPage = mDetailMenuPage;
            this.mTranslateAnimation.translate(mOldPage, mPage);
        }
    }

    private boolean hasModeMenu() {
        CaptureModeParameter captureMode = mCameraContext.getCurrentParameter(CaptureModeParameter.class);
        List<Support> captureModes = captureMode.getSupports();
        int size = captureModes != null ? captureModes.size() : 0;
        FavouriteCaptureModeParameter favourMode = mCameraContext
                .getCurrentParameter(FavouriteCaptureModeParameter.class);
        List<Support> favourModes = favourMode.getSupports();
        int favourSize = favourModes != null ? favourModes.size() : 0;
        // Supported modes minus favourite modes, with a null list counting as zero; for example, 8
        // modes with 8 favourites gives 0, so showMenu opens the more menu instead.
        size = size - favourSize;
        return size > 0;
    }

    public boolean isShown() {
        return mShown;
    }

    /**
     * Showing the effect page again only resumes it, while switching to it pauses the old page
     * first; the watermark, light-painting and pro methods below follow the same pattern.
     */
    public void showEffectMenu() {
        if (mPage == mEffectPage) {
            mEffectPage.resume();
        } else {
            mPage.pause();
            if (mEffectPage == null) {
                mEffectPage = new EffectPage(mUiManager, 2130903071, mInflater);
            }
            mPage = mEffectPage;
            mEffectPage.resume();
        }
    }

    public void showWaterMarkMenu() {
        if (mPage == mWaterMarkMenuPage) {
            mWaterMarkMenuPage.resume();
        } else {
            mPage.pause();
            if (mWaterMarkMenuPage == null) {
                mWaterMarkMenuPage = new WaterMarkMenuPage(mUiManager, 2130903153, mInflater);
            }
            mPage = mWaterMarkMenuPage;
            mWaterMarkMenuPage.resume();
        }
    }

    public void showLightPaintingPage() {
        if (mPage == mLightPaintingSubMenuPage) {
            mLightPaintingSubMenuPage.resume();
        } else {
            mPage.pause();
            if (mLightPaintingSubMenuPage == null) {
                mLightPaintingSubMenuPage = new LightPaintingSubMenuPage(mUiManager, mInflater);
            }
            mPage = mLightPaintingSubMenuPage;
            mLightPaintingSubMenuPage.resume();
        }
    }

    public void showProMenu(boolean resetScrollPositioin) {
        if (mPage == mProMenuPage) {
            mProMenuPage.resume();
        } else {
            mPage.pause();
            if (mProMenuPage == null) {
                mProMenuPage = new ProMenuPage(mUiManager, 2130903105, mInflater);
            }
            mPage = mProMenuPage;
            mProMenuPage.resume();
            // The scroll reset applies after resume, and only when the pro menu was switched to,
            // not when it was already current.
            if (resetScrollPositioin) {
                ((ProMenuPage) mPage).resetScrollPosition();
            }
        }
    }
}
