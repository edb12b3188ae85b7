package com.huawei.camera2.ui.element.drawable.unit;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;

/**
 * Single UiType callback class that dispatches by kind: 0 targets a VoiceDrawable, every other
 * value a RulerSeekBar.
 */
public final class TaggedUiTypeCallback implements OnUiTypeChangedCallback
{
    public final int kind;
    public final Object target;

    public TaggedUiTypeCallback(Object target, int i)
    {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void onUiType(UiType uiType, boolean z) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                VoiceDrawable.handleUiTypeChanged((VoiceDrawable) obj, uiType, z);
                return;
            // Any kind other than 0 lands here; the target must then be a RulerSeekBar.
            default:
                RulerSeekBar.applyUiType((RulerSeekBar) obj, uiType);
                return;
        }
    }
}
