/*
 * Routes a UI type change to one of two static handlers picked by the kind given at construction;
 * VoiceDrawable creates it with kind 0 so that the public callback interface can reach its private
 * reaction.
 */
package com.huawei.camera2.ui.element.drawable.unit;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;

public final class TaggedUiTypeCallback implements OnUiTypeChangedCallback
{
    public final int kind;
    public final Object target;

    public TaggedUiTypeCallback(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onUiType(UiType uiType, boolean isFoldProductDisplayed) {
        int currentKind = this.kind;
        Object currentTarget = this.target;
        // Only the kind 0 path passes isFoldProductDisplayed on; the RulerSeekBar path drops it.
        switch (currentKind) {
            case 0:
                VoiceDrawable.handleUiTypeChanged((VoiceDrawable) currentTarget, uiType, isFoldProductDisplayed);
                return;
            default:
                RulerSeekBar.applyUiType((RulerSeekBar) currentTarget, uiType);
                return;
        }
    }
}
