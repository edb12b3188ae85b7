/*
 * Wraps a PluginDetailFragment so its updateLayoutInHalfFold call can be passed wherever a
 * Runnable is accepted.
 */
package com.huawei.pluginmarket.ui.activity;

public final class HalfFoldLayoutRunnable implements Runnable {
    public final PluginDetailFragment fragment;

    public HalfFoldLayoutRunnable(PluginDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.updateLayoutInHalfFold();
    }
}
