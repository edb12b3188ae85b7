/*
 * Runnable that, when run, updates the layout's slide panel and then updates the treasure box Z
 * position for the layout's context, passing true flags to both calls.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import com.huawei.camera2.utils.TreasureBoxUtil;

public final class TreasureBoxPositionTask
    implements Runnable
{
    public final TreasureBoxLayout holder;

    public TreasureBoxPositionTask(TreasureBoxLayout holder)
    {
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        TreasureBoxLayout layout = holder;
        layout.slidePanelHolder.updatePanel(true, true);
        TreasureBoxUtil.updateTreasureBoxLayoutPositionZ(layout.context, true);
    }
}
