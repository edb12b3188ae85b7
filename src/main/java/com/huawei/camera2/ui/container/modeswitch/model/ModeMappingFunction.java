/*
 * One Function class whose behaviour is chosen by the int given at construction. Kind 0 maps a
 * ModeInfo to its mode group name, and every other kind maps a View to a treasure box item.
 */
package com.huawei.camera2.ui.container.modeswitch.model;

import android.view.View;

import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.render.popupbuttonstrategy.TreasureBoxPopupButton;

import java.util.function.Function;

/**
 * mode mapping function which is the result of JAVA8 Lambda expression.
 */
public final class ModeMappingFunction implements Function {
    public final int kind;

    public ModeMappingFunction(int param) {
        kind = param;
    }

    @Override
    public final Object apply(Object parameter) {
        // The argument is cast without a type check, so an input of the wrong type for the chosen
        // kind throws ClassCastException.
        switch (kind) {
            case 0:
                return ((ModeInfo) parameter).getModeGroupName();
            default:
                return TreasureBoxPopupButton.createTreasureItem((View) parameter);
        }
    }
}
