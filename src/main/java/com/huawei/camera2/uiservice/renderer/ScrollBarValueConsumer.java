/*
 * Applied to a RulerTabState, passes the stored value to the state's toggle with false as the
 * second argument, and does nothing when the state has no toggle.
 */
package com.huawei.camera2.uiservice.renderer;

import java.util.function.Consumer;

public final class ScrollBarValueConsumer implements Consumer {
    public final String value;

    public ScrollBarValueConsumer(String value) {
        this.value = value;
    }

    @Override
    public final void accept(Object view) {
        RulerTabState state = (RulerTabState) view;
        if (state.getToggle() != null) {
            state.getToggle().onScrollBarValueChanged(this.value, false);
        }
    }
}
