/*
 * Holds externally rendered views in the full-page frame layout, keeping its own list of added
 * views so adds are not repeated and removals only touch views it added. Views that implement
 * Conflictable are also registered with a conflict manager while they are in the frame.
 * Rendered-element updates are ignored; the round video icon container is shown or hidden through
 * the UI service only on the BAL second display.
 */
package com.huawei.camera2.uiservice.container;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.ContainerAdapterInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.ui.container.ConflictManager;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RenderResult;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.util.BalProductUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The FullPageArea View
 */

public class FullPageArea implements Container, ContainerAdapterInterface {
    private FrameLayout layout;
    private ConflictManager centerIndicatorManager;
    /**
     * Views currently added through addExternalView, in insertion order; initial capacity 10.
     */
    private List<View> addedViews;

    private UiServiceImpl uiService;

    public FullPageArea(@NonNull ViewGroup rootView, @NonNull UiServiceImpl uiService) {
        this.centerIndicatorManager = new ConflictManager();
        this.addedViews = new ArrayList<View>(10);
        this.layout = rootView.findViewById(R.id.full_page_area);
        this.uiService = uiService;
    }

    @Override
    public void addExternalView(View view) {
        // A view already in the list is ignored, so repeated adds do not register it twice with
        // the conflict manager.
        if (!CollectionUtil.contains(addedViews, view)) {
            UiUtil.removeParentView(view);
            if (view instanceof Conflictable) {
                centerIndicatorManager.addChildConflictable((Conflictable) view);
            }
            this.layout.addView(view);
            this.addedViews.add(view);
        }
    }

    @Override
    public void removeExternalView(View view) {
        // Views not added here are left alone, even if they sit in the frame.
        if (CollectionUtil.contains(addedViews, view)) {
            if (view instanceof Conflictable) {
                centerIndicatorManager.remove((Conflictable) view);
            }
            this.layout.removeView(view);
            this.addedViews.remove(view);
        }
    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> results) {

    }

    @Override
    public void removeAllExternalViews() {

    }

    @Override
    public View getView() {

        return this.layout;
    }

    public void showRoundVideoLayout()
    {
        // Acts only on the BAL second display with a UI service present; the container is
        // addressed by FULL_PAGE_AREA and the key round_modes_icon.
        if (BalProductUtil.isBalSecondDisplay() && uiService != null) {
            uiService.showContainer(Location.FULL_PAGE_AREA, "round_modes_icon");
        }
    }

    public void hideRoundVideoLayout()
    {
        if (BalProductUtil.isBalSecondDisplay() && uiService != null) {
            uiService.hideContainer(Location.FULL_PAGE_AREA, "round_modes_icon");
        }
    }

    @Override
    public void onOrientationChanged(final int orientation, boolean isAtMenu) {

    }

    @Override
    public void onUiType(UiType uiType, boolean isAtMenu) {

    }
}
