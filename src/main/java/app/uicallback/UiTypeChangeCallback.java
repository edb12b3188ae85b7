/*
 * Dispatches a UI-type change by kind. Kind 0 re-lays out an XmageRotateOptionImageScrollBar, 1
 * refreshes a StoryTemplatePlayer with the changed flag, and any other kind hands the UiType to a
 * RulerSeekBarRenderer.
 */
package app.uicallback;

import app.nordaren.StoryTemplatePlayer;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar;
import com.huawei.camera2.uiservice.renderer.RulerSeekBarRenderer;

public final class UiTypeChangeCallback implements OnUiTypeChangedCallback {
    public final int kind;
    public final Object target;

    public UiTypeChangeCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onUiType(UiType uiType, boolean changed) {
        int i = kind;
        Object obj = target;
        // Each branch uses a different subset of the arguments, and kind 0 ignores both uiType and
        // changed.
        switch (i) {
            case 0:
                XmageRotateOptionImageScrollBar.applyBaliLayout((XmageRotateOptionImageScrollBar) obj);
                return;
            case 1:
                StoryTemplatePlayer.refresh((StoryTemplatePlayer) obj, changed);
                return;
            default:
                RulerSeekBarRenderer.updateUiType((RulerSeekBarRenderer) obj, uiType);
                return;
        }
    }
}
