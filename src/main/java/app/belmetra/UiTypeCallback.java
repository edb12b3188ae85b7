/*
 * Ui-type change callback shared by two receivers: selector 0 forwards the ui type and on/off flag
 * to the story controller's handler, and any other value forwards them to a pro-option seek bar.
 */
package app.belmetra;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.ui.menu.item.ProOptionSeekBar;

public final class UiTypeCallback implements OnUiTypeChangedCallback {

    public final int selector;
    public final Object target;

    public UiTypeCallback(final Object target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public void onUiType(UiType uiType, boolean onOff) {
        switch (this.selector) {
            case 0:
                StoryController.onUiTypeChanged((StoryController) this.target, uiType, onOff);
                return;
            // A target of the wrong type for its selector throws ClassCastException here.
            default:
                ((ProOptionSeekBar) this.target).handleUiTypeChanged(uiType, onOff);
                return;
        }
    }
}
