/*
 * Orders renderer items by their configured index in the treasure box area, so sorting follows
 * FeatureUiConfig's order.
 */
package ui.treasurebox;

import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;

import java.util.Comparator;

public final class TreasureBoxAreaComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        RendererItemInfo rendererItemInfo = (RendererItemInfo) obj;
        RendererItemInfo rendererItemInfo2 = (RendererItemInfo) obj2;
        // Example: indices 2 and 5 give -3, so the first item sorts earlier, and equal indices
        // give 0.
        return FeatureUiConfig.getFeatureIndex(Location.TREASURE_BOX_AREA, rendererItemInfo.getFeatureId()) - FeatureUiConfig.getFeatureIndex(Location.TREASURE_BOX_AREA, rendererItemInfo2.getFeatureId());
    }
}
