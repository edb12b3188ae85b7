/*
 * Runnable that refreshes the layout's slide panel, reading slidePanelHolder when it runs rather
 * than at construction.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

public final class TreasureBoxRefreshTask
    implements Runnable
{
    public final TreasureBoxLayout holder;

    public TreasureBoxRefreshTask(TreasureBoxLayout holder)
    {
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        holder.slidePanelHolder.refresh();
    }
}
