/*
 * Shows, hides and refreshes a single full-screen view inside a FullScreenPage, keeping that
 * view's top padding in step with the notch height. showFullScreenView stores the view as
 * mainFullScreenView, pads it and hands it to the page. refreshFullScreenView repeats that call
 * while the page is showing, and hideFullScreenView clears the stored view. The constructor
 * registers a UI-type callback so the stored view's padding is reapplied whenever the UI type
 * changes. Show, hide and refresh post their page and field updates to the main thread through
 * HandlerThreadUtil.
 */
package com.huawei.camera2.uiservice.controller;

import android.content.Context;
import android.view.View;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uiservice.FullScreenViewControllerInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.NotchCompatible;
import com.huawei.camera2.ui.page.FullScreenPage;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

public class FullScreenViewController implements FullScreenViewControllerInterface {
    /**
     * On out-folding products that have a front camera and a full display, this zero padding
     * replaces the notch padding.
     */
    private static final int PALAU_TOP_PADDING = 0;

    /**
     * Reapplies padding to the currently stored view on every UI type change; the delay flag is
     * not read. If no view is stored, as after hideFullScreenView, or the view has no View,
     * nothing happens.
     */
    private final OnUiTypeChangedCallback uiTypeChangedCallback = new OnUiTypeChangedCallback() {
        @Override
        public void onUiType(UiType uiType, boolean delay) {
            if (mainFullScreenView == null) {
                return;
            }
            View view = mainFullScreenView.getView();
            if (view == null) {
                return;
            }
            // On these products zero padding is used instead of the notch height, matching the
            // override at the end of showFullScreenView.
            if (ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp()) {
                updateView(view, PALAU_TOP_PADDING);
            } else {
                int topPadding = getFullscreenTopPadding(view.getContext());
                updateView(view, topPadding);
            }
        }
    };
    private final FullScreenPage fullScreenPage;
    private final MoveManagerInterface moveManager;
    private RetainFullScreenViewCallBack retainFullScreenViewCallBack;
    /**
     * The last view passed to showFullScreenView with a non-null argument. It is null until then
     * and again after hideFullScreenView, and it is read by the UI-type callback and by
     * refreshFullScreenView.
     */
    private FullScreenView mainFullScreenView;

    public FullScreenViewController(final FullScreenPage fullScreenPage,
                                    MoveManagerInterface moveManager, Context context) {
        this.fullScreenPage = fullScreenPage;
        this.moveManager = moveManager;
        // The callback is registered only when the context yields a UI service; otherwise padding
        // is not updated on UI type changes. It is not unregistered in this class.
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (uiService != null) {
            uiService.addUiTypeCallback(uiTypeChangedCallback);
        }
    }

    /**
     * The padding equals the notch height of the main view for the given context and may be zero.
     */
    public static int getFullscreenTopPadding(Context context) {
        return FullscreenSizeUtil.getNotchHeightInMainView(context);
    }

    private void updateView(View view, int topPadding) {
        // Views that implement NotchCompatible adapt their own layout to the padding; any other
        // view just has its top padding set.
        if (view instanceof NotchCompatible) {
            ((NotchCompatible) view).adaptLayoutForNotch(topPadding);
        } else {
            UiUtil.setViewTopPadding(view, topPadding);
        }
    }

    @Override
    public void hideFullScreenView() {
        // Hiding the page, removing its views and clearing mainFullScreenView all run in one
        // main-thread task, so a later refresh or UI-type change finds no view and does nothing.
        HandlerThreadUtil.runOnMainThread(() -> {
            if (fullScreenPage != null) {
                fullScreenPage.hide();
                fullScreenPage.removeAllViews();
                mainFullScreenView = null;
            }
        });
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
        // Returns false when no callback has been set; otherwise it returns whatever the callback
        // reports for isShowing.
        return retainFullScreenViewCallBack != null && retainFullScreenViewCallBack.isShowing();
    }

    @Override
    public boolean isNeedDisableFlash() {
        if (fullScreenPage != null) {
            return fullScreenPage.isNeedDisableFlash();
        }
        return false;
    }

    @Override
    public void refreshFullScreenView() {
        // Replays showFullScreenView with the stored view so padding and layout are recomputed. It
        // is skipped if nothing is stored or the page is not showing.
        HandlerThreadUtil.runOnMainThread(() -> {
            if (mainFullScreenView != null) {
                if (isFullScreenPageShowing()) {
                    showFullScreenView(mainFullScreenView);
                }
            }
        });
    }

    @Override
    public void setRetainFullScreenViewCallBack(RetainFullScreenViewCallBack retainFullScreenViewCallBack) {
        this.retainFullScreenViewCallBack = retainFullScreenViewCallBack;
    }

    /**
     * Whether key events should be intercepted.
     *
     * @return true when the full screen page is visible but cannot accept events.
     */
    public boolean shouldInterceptKeyEvent() {
        return fullScreenPage.getVisibility() == View.VISIBLE && !fullScreenPage.canAcceptEvent();
    }

    @Override
    public void showFullScreenView(final FullScreenView view) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (fullScreenPage == null) {
                    return;
                }
                // The page is hidden before the view is swapped and shown again at the end. When
                // view is null, the page is only hidden and reshown, no view is set, and
                // mainFullScreenView keeps its previous value.
                fullScreenPage.hide();
                if (view != null) {
                    mainFullScreenView = view;
                    View fullScreenView = view.getView();
                    if (fullScreenView != null) {
                        int topPadding = getFullscreenTopPadding(fullScreenView.getContext());
                        // Notch padding is applied when it is positive, and on Teton products even
                        // when it is zero, so a zero value can clear padding left over from
                        // earlier.
                        if (topPadding > 0 || ProductTypeUtil.isTetonProduct()) {
                            updateView(fullScreenView, topPadding);
                        }

                        // On out-fold products with a front camera and a full display, the padding
                        // is then forced to zero, overriding any value set above.
                        if (ProductTypeUtil.isOutFoldWithFrontCamera() && ProductTypeUtil.isFoldProductWithFullDisp()) {
                            updateView(fullScreenView, PALAU_TOP_PADDING);
                        }
                    }
                    fullScreenPage.setView(view);
                }
                fullScreenPage.show();
                // The move manager is refreshed after every show, including when view is null.
                moveManager.refresh();
            }
        });
    }
}
