/*
 * Click handler that forwards a click to RulerSeekBarRenderer.onToggleClicked together with the
 * renderer, view, value listener, title, toggle, convertor and seek bar captured at construction.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;


import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;

public final class RulerSeekBarClickListener implements View.OnClickListener {
    public final RulerSeekBarRenderer renderer;
    public final View view;
    public final RendererInterface.OnValueChangeListener valueListener;
    public final String title;
    public final ScrollBarToggle toggle;
    public final RulerSeekBar.ValueConvertor convertor;
    public final RulerSeekBar seekBar;

    public RulerSeekBarClickListener(RulerSeekBarRenderer renderer, View view, RendererInterface.OnValueChangeListener valueListener, String title, ScrollBarToggle toggle, RulerSeekBar.ValueConvertor convertor, RulerSeekBar seekBar) {
        this.renderer = renderer;
        this.view = view;
        this.valueListener = valueListener;
        this.title = title;
        this.toggle = toggle;
        this.convertor = convertor;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View view) {
        // Passes the captured view, not the view that was clicked, so the same target is used
        // whichever view this listener is attached to.
        RulerSeekBarRenderer.onToggleClicked(this.renderer, this.view, this.valueListener, this.title, this.toggle, this.convertor, this.seekBar);
    }
}
