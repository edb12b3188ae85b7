/*
 * Runs one of eight unrelated deferred calls, chosen by the action code given at construction,
 * with target as the receiver and argument as the parameter. Instances are posted to other
 * threads; VelsaLiaSpeedFunction, for example, posts code 0 to the mode-switch thread. target and
 * argument are cast to the types the chosen case expects, so a mismatched pair fails with
 * ClassCastException only when run.
 */
package app.velsalia;

import app.activity.ThumbnailController2;
import app.ui.container.TabContainer;

import android.widget.TextView;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.storageservice.StorageUri;
import com.huawei.camera2.storageservice.ThumbnailUriPrepareThread;
import com.huawei.camera2.ui.element.TipViewImpl;
import com.huawei.camera2.ui.page.blur.BlurStatusManager;
import com.huawei.camera2.ui.render.zoom.shapestrategy.CircleZoomShapeStrategy;
import com.huawei.camera2.uiservice.UiServiceImpl;

import java.util.List;

public final class DispatchRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int i = this.action;
        Object argument = this.argument;
        Object target = this.target;
        // Codes 0 to 6 select the explicit cases. Every other value, including 7 and any negative
        // code, falls to the thumbnail orientation handler, so a new action needs its own case
        // ahead of default.
        switch (i) {
            case 0:
                VelsaLiaSpeedFunction.switchToTimeLapse((VelsaLiaSpeedFunction) target, (String) argument);
                return;
            case 1:
                ((ThumbnailUriPrepareThread) target).removeUriFromMap((StorageUri) argument);
                return;
            case 2:
                ((TipViewImpl) target).showHint((String) argument);
                return;
            case 3:
                BlurStatusManager.dispatchPreviewLayoutSizeChanged((BlurStatusManager) target, (GlobalChangeEvent.PreviewLayoutSizeChanged) argument);
                return;
            case 4:
                ((TextView) target).setText((String) argument);
                return;
            case 5:
                UiServiceImpl.unregisterUiTypeCallback((UiServiceImpl) target, (OnUiTypeChangedCallback) argument);
                return;
            case 6:
                TabContainer.layoutTabs((TabContainer) target, (List) argument);
                return;
            default:
                ((ThumbnailController2) target).onOrientationChanged((GlobalChangeEvent.OrientationChanged) argument);
                return;
        }
    }
}
