/*
 * Forwards a UI type and full-screen change to one of two targets by index. Index 0 goes to a
 * StoryPreviewView, and any other index goes to a RotateOptionImageScrollBarAdapter.
 */
package app.nordaren;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBarAdapter;

/**
 * Ui type change callback that dispatches to one of several targets by index.
 */
public final class UiTypeChangeListener implements OnUiTypeChangedCallback {
    public final int method;
    public final Object object;

    public UiTypeChangeListener(Object object, int method) {
        this.method = method;
        this.object = object;
    }

    /**
     * The type and full-screen flag are passed through unchanged to whichever target the index
     * selects.
     */
    @Override
    public final void onUiType(UiType type, boolean fullScreenState) {

        switch (method) {
            case 0:
                StoryPreviewView.onUiTypeChanged((StoryPreviewView) object, type, fullScreenState);
                break;
            default:
                ((RotateOptionImageScrollBarAdapter) object).handleUiTypeChanged(type, fullScreenState);
                break;
        }
    }
}
