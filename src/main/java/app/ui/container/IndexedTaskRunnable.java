/*
 * Runnable that dispatches on kind using two untyped slots, key and target. Kind 0 treats key as a
 * HalfFoldNotifier and target as the UiType to apply, which is how HalfFoldUiTypeCallback builds
 * it. Kind 1 passes a FooterBarContainer and a mode to notifyCurrentModeChanged. Any other kind
 * passes a PreviewArea and a mode to onCurrentModeChanged. Wrong slot types fail at the cast when
 * the task runs.
 */
package app.ui.container;

import app.mode3.ModePluginWrap;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.uiservice.container.PreviewArea;

public final class IndexedTaskRunnable implements Runnable {
    public final int kind;
    public final Object key;
    public final Object target;

    public IndexedTaskRunnable(int tag, Object value, Object obj) {
        this.kind = tag;
        this.key = value;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.target;
        Object obj2 = this.key;
        switch (i) {
            case 0:
                TreasureBoxArea.HalfFoldNotifier halfFoldNotifier = (TreasureBoxArea.HalfFoldNotifier) obj2;
                UiType uiType = (UiType) obj;
                halfFoldNotifier.treasureBoxArea.applyUiType(uiType);
                return;
            case 1:
                FooterBarContainer.notifyCurrentModeChanged((FooterBarContainer) obj2, (ModePluginWrap) obj);
                return;
            default:
                PreviewArea.onCurrentModeChanged((PreviewArea) obj2, (ModePluginWrap) obj);
                return;
        }
    }
}
