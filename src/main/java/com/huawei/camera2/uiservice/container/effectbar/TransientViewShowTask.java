package com.huawei.camera2.uiservice.container.effectbar;

/**
 * Task for hiding the current scroll bar of the transient view
 *
 */
public final class TransientViewShowTask implements Runnable {
    public final EffectBarTransientViewHolder viewHolder;

    public TransientViewShowTask(EffectBarTransientViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    /**
     * Posted runnable that only hides the current scroll bar, passing true to
     * hideCurrentScrollBar.
     */
    @Override
    public final void run() {
        viewHolder.hideCurrentScrollBar(true);
    }
}
