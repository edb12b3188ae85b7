/*
 * Scroll bar hide listener that only logs the hidden feature id under the "TreasureBoxLayout" tag
 * in the GUI domain and changes no state.
 */
package ui.treasurebox;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarPersistentViewHolder;
import com.huawei.camera2.utils.Log;

public final class TreasureBoxScrollBarHideListener implements EffectBarPersistentViewHolder.OnScrollBarHideListener {
    @Override
    public final void onScrollBarHide(FeatureId featureId) {
        Log.debug("TreasureBoxLayout", Log.Domain.GUI, "onScrollBarHide: " + featureId);
    }
}
