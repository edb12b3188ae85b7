/*
 * Runnable that carries a kind and three untyped objects and, when run, casts them to the types
 * that kind needs before making one UI or surface call.
 */
package camera.ui;

import android.app.Activity;
import android.util.Size;

import app.preview.surface.RequestBuilderPair;

import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceManagerImpl;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.uiservice.widget.ex.ToggleExpandableView;

public final class UiTaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public UiTaskRunnable(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        // Kind 0 applies the phone UI, kind 1 acquires the small preview reader, and any other
        // value adds a renderer item's views to an expandable view. Objects of the wrong types
        // throw ClassCastException.
        switch (kind) {
            case 0:
                UiStateHelper.applyPhoneUi((UiStateHelper) first, (Activity) second, (UiServiceImpl) third);
                break;
            case 1:
                SurfaceManagerImpl.acquireSmallPreviewReaderInternal(
                        (SurfaceManagerImpl) first, (Size) second, (RequestBuilderPair) third);
                break;
            default:
                ToggleExpandableView toggleExpandableView = (ToggleExpandableView) first;
                RendererItemInfo itemInfo = (RendererItemInfo) second;
                FunctionInterface function = (FunctionInterface) third;
                // Both the primary and the secondary view go in under the function's feature id.
                toggleExpandableView.addContentView(itemInfo.getPrimaryView(),
                        itemInfo.getSecondaryView(), function.getFeatureId());
                break;
        }
    }
}
