/*
 * A Function whose behavior is chosen by kind: 0 maps a ModeInfo to its mode group name, and any
 * other value maps a Pair to the item built by PopupButton.createUpdatedItem.
 */
package com.huawei.camera2.ui.container.modeswitch.view.edit;

import android.util.Pair;

import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.render.PopupButton;

import java.util.function.Function;

public final class ModeOrPopupMapper implements Function {
    public final int kind;

    public ModeOrPopupMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object source) {
        switch(kind) {
            case 0:
                return ((ModeInfo) source).getModeGroupName();
            default:
                return PopupButton.createUpdatedItem((Pair) source);
        }
    }
}
