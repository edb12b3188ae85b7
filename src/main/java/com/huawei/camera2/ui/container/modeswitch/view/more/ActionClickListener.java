/*
 * Routes a click to one of three handlers chosen by the action index given at construction: 0
 * calls MoreMenuViewHolder.handleItemClick, 1 calls ToggleGroupLayout.onToggleClicked, and any
 * other value calls PluginDetailFragment.onHalfFoldBackClick. The target must have the type its
 * action expects, because onClick casts it without checking.
 */
package com.huawei.camera2.ui.container.modeswitch.view.more;

import android.view.View;

import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;
import com.huawei.pluginmarket.ui.activity.PluginDetailFragment;

/**
 * Click listener shared by several views; the action index selects which target handles the click.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int currentAction = this.action;
        if (currentAction == 0) {
            MoreMenuAdapter.MoreMenuViewHolder.handleItemClick((MoreMenuAdapter.MoreMenuViewHolder) this.target, view);
        } else if (currentAction != 1) {
            ((PluginDetailFragment) this.target).onHalfFoldBackClick(view);
        } else {
            ((ToggleGroupLayout) this.target).onToggleClicked(view);
        }
    }
}
