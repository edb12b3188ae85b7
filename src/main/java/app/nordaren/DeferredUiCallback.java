/*
 * Defers a layout change so it can be posted and run later. Index 0 adds a ClipTopBtnLayout to a
 * ClipsReviewPage with FrameLayout parameters. Any other index asks a UiLayoutManager to update
 * the UI at a Location using a map. All three held objects stay untyped until run casts them to
 * the types that index requires.
 */
package app.nordaren;

import android.widget.FrameLayout;

import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.shared.story.ui.ClipTopBtnLayout;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.uiservice.UiLayoutManager;

import java.util.Map;

/**
 * Runnable that performs a deferred ui update on the held page.
 */
public final class DeferredUiCallback implements Runnable {
    public final OnUiTypeChangedCallback updatePage;
    public final Object property;
    /**
     * With index 0 this is the FrameLayout.LayoutParams for the button layout. With any other
     * index it is the Map handed on unchecked to updateUi.
     */
    public final Object secondProperty;

    /**
     * Selects the branch in run, and therefore how the three held references are cast.
     */
    public final int method;

    public DeferredUiCallback(OnUiTypeChangedCallback page, Object layout, Object param, int method) {
        this.updatePage = page;
        this.property = layout;
        this.secondProperty = param;
        this.method = method;
    }

    @Override
    public final void run() {

        switch (method) {
            case 0:
                ClipsReviewPage.addTopBtnLayout((ClipsReviewPage) updatePage, (ClipTopBtnLayout) property, (FrameLayout.LayoutParams) secondProperty);
                break;
            default:
                UiLayoutManager.updateUi((UiLayoutManager) updatePage, (Location) property, (Map) secondProperty);
                break;
        }
    }
}
