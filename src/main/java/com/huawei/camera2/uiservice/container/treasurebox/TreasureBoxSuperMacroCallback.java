/*
 * Re-runs TreasureBoxLayout.updateLayoutState when super macro is entered or exited. Hide and show
 * events leave the layout untouched.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import com.huawei.camera2.api.platform.service.SuperMacroService;

final class TreasureBoxSuperMacroCallback extends SuperMacroService.SuperMacroCallback
{
    final TreasureBoxLayout layout;

    TreasureBoxSuperMacroCallback(TreasureBoxLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public final void onEnter()
    {
        TreasureBoxLayout.updateLayoutState(layout);
    }

    @Override
    public final void onExit()
    {
        TreasureBoxLayout.updateLayoutState(layout);
    }

    @Override
    public final void onHide()
    {
    }

    @Override
    public final void onShow()
    {
    }
}
