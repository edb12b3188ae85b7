package com.huawei.camera2.uiservice;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.page.MainViewPage;

/**
 * Callback handler to update View width and height while ui type change.
 *
 */

public class UiTypeChangedUpdater implements OnUiTypeChangedCallback {
    private static final String TAG = UiTypeChangedUpdater.class.getSimpleName();
    /**
     * May be null; onUiType then logs an error and skips every update.
     */
    private final ViewGroup rootView;

    /**
     * Instantiates a new ui type changed updater.
     *
     * @param rootView root view
     */
    public UiTypeChangedUpdater(ViewGroup rootView) {
        this.rootView = rootView;
    }

    @Override
    public void onUiType(UiType uiType, boolean isMultiWindowMode) {
        if (rootView == null) {
            Log.e(TAG, "rootView is null");
            return;
        }

        View mainView = rootView.findViewById(R.id.main_view);
        // The instanceof check also fails on null, so a layout without a MainViewPage under
        // main_view skips the resize but still gets the direction updates below.
        if (mainView instanceof MainViewPage) {
            MainViewPage mainPage = (MainViewPage) mainView;
            // when ui type is UiType.TAH_FULL or UiType.LAND_PAD, need to reverse width height
            mainPage.reverseWidthHeight(uiType == UiType.TAH_FULL  || uiType == UiType.LAND_PAD);
            // Runs after reverseWidthHeight so the preview layout uses the swapped or restored
            // dimensions.
            mainPage.updatePreviewLayout(true);
        }

        View curveBarView = rootView.findViewById(R.id.curve_bar_layout_holder);
        // The looked-up views are passed on without a null check, so any null handling is left to
        // DevkitUiUtil.
        DevkitUiUtil.setLayoutDirectionLtrWhenLandscape(rootView.findViewById(R.id.lyt_tab_bar_holder), uiType);
        DevkitUiUtil.setLayoutDirectionLtrWhenLandscape(rootView.findViewById(R.id.footer_bar), uiType);
        DevkitUiUtil.setLayoutDirectionLtrWhenLandscape(curveBarView, uiType);
    }
}
