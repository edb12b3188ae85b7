/*
 * Shows, refreshes and hides one full screen view on a FullScreenPage, and pads the view's top so
 * its content clears the notch. Show, refresh and hide each wrap their work in a runnable passed
 * to HandlerThreadUtil.runOnMainThread, and the fullScreenView field is read and written inside
 * those runnables. The constructor registers a UI type callback with the activity's UI service.
 * That callback reapplies the top inset to the current view whenever the UI type changes. Both
 * showing and the callback drop the inset to zero for views that hold the hexagon avatar
 * container, or a fold action bar while a fold UI type is active.
 */
package app.activity;

import com.huawei.camera.R;
import android.content.Context;
import android.view.View;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uiservice.FullScreenViewControllerInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.NotchCompatible;
import com.huawei.camera2.ui.element.MoveManager;
import com.huawei.camera2.ui.page.FullScreenPage;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * Full screen view controller implementation
 */
public final class PreviewRestartHandler implements FullScreenViewControllerInterface {
    /**
     * Refreshed after every show of the page.
     */
    private final MoveManagerInterface moveManager;
    /**
     * Last view passed to showFullScreenView with a non-null value; hide clears it, and refresh
     * and the UI type callback do nothing while it is null.
     */
    private FullScreenView fullScreenView;
    private final FullScreenPage fullScreenPage;
    /**
     * isFullScreenViewNeedRetain is true only when this is set and reports showing.
     */
    private RetainFullScreenViewCallBack retainCallback;
    private OnUiTypeChangedCallback uiTypeCallback = new OnUiTypeChangedCallback() {
        @Override
        public void onUiType(UiType uiType, boolean isAnimate) {
            if (fullScreenView != null) {
                View view = fullScreenView.getView();
                if (view == null) {
                    return;
                }
                int notchOffset = 0;
                // && binds tighter than ||, so the notch is measured when the device is neither an
                // out-fold with front camera nor showing a fold layout view, or when it is not a
                // full-display fold product. For example, an out-fold front-camera full-display
                // fold device keeps offset 0.
                if (!ProductTypeUtil.isOutFoldWithFrontCamera() && !isFoldLayoutView(view)
                        || !ProductTypeUtil.isFoldProductWithFullDisp()) {
                    int notchHeight = FullscreenSizeUtil.getNotchHeightInMainView(view.getContext());
                    // Avatar and fold layout views are not shifted below the notch
                    if (view.findViewById(R.id.hexagon_avatar_container) == null && !isFoldLayoutView(view)) {
                        notchOffset = notchHeight;
                    }
                }
                // Runs even when the offset is 0, so an inset applied earlier is cleared.
                applyTopInset(view, notchOffset);
            }
        }
    };

    /**
     * Full screen view controller implementation construction method
     * @param fullScreenPage full screen ui
     * @param moveManager    MoveManager
     */
    public PreviewRestartHandler(FullScreenPage fullScreenPage, MoveManager moveManager,
                              Context context) {
        this.fullScreenPage = fullScreenPage;
        this.moveManager = moveManager;
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        // Without a UI service the callback is never registered, and UI type changes will not
        // update the inset.
        if (uiService != null) {
            uiService.addUiTypeCallback(uiTypeCallback);
        }
    }

    @Override
    public void hideFullScreenView() {
        // Resume to post execution in main thread
        Runnable runnable = () -> {
            // With no page nothing is hidden and fullScreenView is kept.
            if (fullScreenPage == null) {
                return;
            }
            fullScreenPage.hide();
            fullScreenPage.removeAllViews();
            fullScreenView = null;
        };
        HandlerThreadUtil.runOnMainThread(runnable);
    }

    public void setFullScreenCallback(UiServiceInterface.FullScreenCallback fullScreenCallback) {
        if (fullScreenPage != null) {
            fullScreenPage.setFullScreenCallback(fullScreenCallback);
        }
    }

    @Override
    public boolean isFullScreenPageShowing() {
        if (fullScreenPage != null) {
            return fullScreenPage.isFullScreenPageShowing();
        }
        return false;
    }

    @Override
    public boolean isFullScreenViewNeedRetain() {
        return retainCallback != null && retainCallback.isShowing();
    }

    @Override
    public boolean isNeedDisableFlash() {
        if (fullScreenPage != null) {
            return fullScreenPage.isNeedDisableFlash();
        }
        return false;
    }

    /**
     * True only while the page is VISIBLE and canAcceptEvent returns false.
     */
    public boolean isBlockingTouch() {
        return fullScreenPage.getVisibility() == View.VISIBLE && !fullScreenPage.canAcceptEvent();
    }

    @Override
    public void refreshFullScreenView() {
        //Resume to post execution in main thread
        Runnable runnable = () -> {
            // Show the current view again while the page is showing
            if (fullScreenView != null && isFullScreenPageShowing()) {
                // Posts a fresh show, which hides the page, reapplies the insets, sets the same
                // view and shows it again.
                showFullScreenView(fullScreenView);
            }
        };
        HandlerThreadUtil.runOnMainThread(runnable);
    }

    @Override
    public void setRetainFullScreenViewCallBack(RetainFullScreenViewCallBack callback) {
        retainCallback = callback;
    }

    @Override
    public void showFullScreenView(final FullScreenView fullScreenView) {
        //Resume to post execution in main thread
        Runnable runnable = () -> {
            if (fullScreenPage == null) {
                return;
            }
            // A null argument skips setView but still shows the page again, so the page is
            // redisplayed with its current content and the field is left unchanged.
            fullScreenPage.hide();

            if (fullScreenView != null) {
                this.fullScreenView = fullScreenView;
                View view = fullScreenView.getView();
                if (view != null) {
                    int notchHeight = FullscreenSizeUtil
                            .getNotchHeightInMainView(view.getContext());
                    // On a Teton product with no notch this still runs with height 0, resetting
                    // the top padding. With notch 80 and an avatar container, the padding becomes
                    // 0.
                    boolean shouldApplyNotchInsets = notchHeight > 0
                            || ProductTypeUtil.isTetonProduct();
                    if (shouldApplyNotchInsets) {
                        if (view.findViewById(R.id.hexagon_avatar_container) != null
                                || isFoldLayoutView(view)) {
                            notchHeight = 0;
                        }
                        applyTopInset(view, notchHeight);
                    }
                    // Overrides the inset just applied, forcing 0 on out-fold front-camera
                    // full-display fold devices.
                    if (ProductTypeUtil.isOutFoldWithFrontCamera()
                            && ProductTypeUtil.isFoldProductWithFullDisp()) {
                        applyTopInset(view, 0);
                    }
                }
                fullScreenPage.setView(fullScreenView);
            }
            fullScreenPage.show();
            moveManager.refresh();
        };
        HandlerThreadUtil.runOnMainThread(runnable);
    }

    /**
     * True only when the view contains either fold action bar container and the UI type is
     * ALT_FOLD or TAH_FULL. A fold bar under any other UI type returns false, so the notch padding
     * still applies.
     */
    private boolean isFoldLayoutView(View view) {
        UiType uiType = ActivityUtil.getUiService(view.getContext()).getUiType();
        boolean isFoldLayoutView = view.findViewById(R.id.default_fold_action_bar_container) != null ||
                view.findViewById(R.id.alt_fold_action_bar_container) != null;
        boolean isFoldLayout = uiType == UiType.ALT_FOLD || uiType == UiType.TAH_FULL;
        return isFoldLayoutView && isFoldLayout;
    }

    /**
     * NotchCompatible views adapt their own layout; any other view just gets its top padding set.
     */
    private void applyTopInset(View view, int topPadding) {
        if (view instanceof NotchCompatible) {
            ((NotchCompatible) view).adaptLayoutForNotch(topPadding);
        } else {
            UiUtil.setViewTopPadding(view, topPadding);
        }
    }
}
