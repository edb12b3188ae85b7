/*
 * Turns a view click into a call to CycleSwitchRenderer.handleClick. The call uses the renderer as
 * target together with the item info, cycle switch click listener and UI element captured at
 * construction. The kind is stored, but every value reaches the same call.
 */
package com.huawei.camera2.api.external.controller;

import android.content.Context;
import android.view.View;

import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.uiservice.renderer.CycleSwitchRenderer;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.uiservice.util.CycleSwitchOnClickListener;

public final class RendererClickListener implements View.OnClickListener {
    public final Object extra1;
    public final Object extra2;
    public final Object extra3;
    public final int kind;
    public final Object target;

    /**
     * kind comes last here. The three extras must be passed in the order handleClick takes them:
     * item info, click listener, UI element.
     */
    public RendererClickListener(Object target, Object extra1, Object extra2, Object extra3, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object extra3 = this.extra3;
        Object extra2 = this.extra2;
        Object extra1 = this.extra1;
        Object target = this.target;
        switch (kind) {
            // All kinds fall through to the cycle switch renderer, so wrong extras fail
            // as ClassCastException on click.
            default:
                CycleSwitchRenderer.handleClick((CycleSwitchRenderer) target, (RendererItemInfo) extra1, (CycleSwitchOnClickListener) extra2, (UiElementInterface) extra3, view);
                return;
        }
    }
}
