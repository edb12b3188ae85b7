/*
 * Opens a RadioListRenderer's single-choice dialog on each view click. It hands the renderer,
 * value list, holder and change listener captured at construction, plus the clicked view, to
 * RadioListRenderer.showSingleChoiceDialog.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;

import com.huawei.camera2.uiservice.RendererInterface;

import java.util.ArrayList;
import java.util.List;

public final class RadioViewClickListener implements View.OnClickListener {
    public final RadioListRenderer renderer;
    public final List values;
    public final RendererItemInfo holder;
    public final RendererInterface.OnValueChangeListener listener;

    public RadioViewClickListener(RadioListRenderer radioListRenderer, List values, RendererItemInfo holder, RendererInterface.OnValueChangeListener listener) {
        this.renderer = radioListRenderer;
        this.values = values;
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        RadioListRenderer.showSingleChoiceDialog(this.renderer, this.values, this.holder, this.listener, v);
    }
}
