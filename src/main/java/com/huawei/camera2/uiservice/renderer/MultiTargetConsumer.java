/*
 * Dispatches each accepted item by kind. Kind 0 binds a ruler seek bar, with first as RenderParams
 * and second as a View. Any other kind appends a "DisplayName:" entry, built from the item and
 * second, to the StringBuilder in first.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;

import app.camera.halffold.LogUtil;

import java.util.function.Consumer;

public final class MultiTargetConsumer implements Consumer {
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiTargetConsumer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object item) {
        switch (kind) {
            case 0:
                ApertureRenderer.bindRulerSeekBar((RenderParams) first, (View) second, (RulerTabState) item);
                break;
            default:
                LogUtil.appendAll((StringBuilder) first, "DisplayName:", (String) item, (String) second);
                break;
        }
    }
}
