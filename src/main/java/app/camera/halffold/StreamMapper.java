/*
 * Function chosen by kind: 0 streams a List, 1 builds an updated item from a Pair through
 * PopupButton.createUpdatedItem, 2 gets the shutter button from a UiController, 3 returns a new
 * empty CopyOnWriteArrayList, and any other kind gets an item's text view from a
 * TreasureBoxAdapter.ItemViewHolder.
 */
package app.camera.halffold;

import android.util.Pair;

import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class StreamMapper implements Function {
    public final int kind;

    public StreamMapper(int type) {
        super();
        this.kind = type;
    }

    @Override
    public final Object apply(Object t) {
        switch (this.kind){
            case 0: {
                List data = (List)t;
                return data.stream();
            }
            case 1: {
                Pair data = (Pair) t;
                return PopupButton.createUpdatedItem(data);
            }
            case 2: {
                UiController data = (UiController) t;
                return data.getShutterButton();
            }
            case 3: {
                FeatureId data = (FeatureId) t;
                // The FeatureId is cast, so other key types throw, but the result does not depend
                // on it; each call returns a new list, as a Map.computeIfAbsent factory needs.
                return new CopyOnWriteArrayList<>();
            }
            default: {
                TreasureBoxAdapter.ItemViewHolder data = (TreasureBoxAdapter.ItemViewHolder) t;
                return TreasureBoxLayout.getItemTextView(data);
            }
        }
    }

}
