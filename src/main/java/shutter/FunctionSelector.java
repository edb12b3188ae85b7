/*
 * Maps one input object to a value, with the mapping fixed at construction by kind: 0 gives a mode
 * wrapper's plugin, 1 a mode info's group name, 2 a layout manager converted through
 * MaterialTabView, and any other kind a view holder's itemView.
 */
package shutter;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.element.materialview.MaterialTabView;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;

import java.util.function.Function;

import app.mode3.ModePluginWrap;

/**
 * An implementation of {@link Function} whose mapping is selected by a kind index.
 */
public final class FunctionSelector implements Function
{
    private final int kind;
    public FunctionSelector(int kind)
    {
        this.kind = kind;
    }

    @Override
    public Object apply(Object t) {
        // Each branch casts t to the type it expects, so a kind paired with the wrong input throws
        // ClassCastException.
        switch (kind) {
            case 0:
                return ((ModePluginWrap)t).getModePlugin();
            case 1:
                return ((ModeInfo) t).getModeGroupName();
            case 2:
                return MaterialTabView.toLinearLayoutManager((RecyclerView.LayoutManager) t);
            default:
                return ((TreasureBoxAdapter.ItemViewHolder) t).itemView;
        }
    }
}
