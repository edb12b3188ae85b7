/*
 * Function chosen by kind: 0 wraps a View's current translationY in a new AnimState, 1 formats an
 * Integer with String.valueOf, 2 returns a ModeInfo's group name, and any other kind gets an item
 * view through PopupButton.getItemView.
 */
package app.camera.halffold;

import android.view.View;

import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;

import java.util.function.Function;

public final class ValueMapper implements Function {
    public ValueMapper(int type) {
        super();
        this.kind = type;
    }

    @Override
    public final Object apply(Object t) {
        switch (this.kind){
            case 0: {
                View view = (View)t;
                // Each call builds a new AnimState, so every view gets its own state object.
                return new HalfFoldAnimController.AnimState(view.getTranslationY());
            }
            case 1: {
                Integer data = (Integer) t;
                // A null Integer yields "null", because String.valueOf(Object) is the overload
                // chosen for a boxed argument.
                return String.valueOf(data);
            }
            case 2: {
                ModeInfo data = (ModeInfo) t;
                return data.getModeGroupName();
            }
            default: {
                TreasureBoxAdapter.ItemViewHolder data = (TreasureBoxAdapter.ItemViewHolder) t;
                return PopupButton.getItemView(data);
            }
        }
    }

    public final int kind;
}
