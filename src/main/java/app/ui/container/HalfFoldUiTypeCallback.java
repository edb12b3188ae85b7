package app.ui.container;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.HandlerThreadUtil;

/**
 * Applies the new ui type on the main thread when the half-fold switch has no animation.
 */
public final class HalfFoldUiTypeCallback implements OnUiTypeChangedCallback {
    public final TreasureBoxArea.HalfFoldNotifier halfFoldNotifier;
    public HalfFoldUiTypeCallback(TreasureBoxArea.HalfFoldNotifier halfFoldNotifier) {
        this.halfFoldNotifier = halfFoldNotifier;
    }

    @Override
    public void onUiType(UiType uiType, boolean previousExists) {
        HandlerThreadUtil.runOnMainThread(false, new IndexedTaskRunnable(0, halfFoldNotifier, uiType));
    }
}
