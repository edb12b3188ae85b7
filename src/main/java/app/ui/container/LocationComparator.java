/*
 * Orders renderer items by each feature's configured tab-bar index, so sorting places lower
 * indexes first: indexes 2 and 5 give -3.
 */
package app.ui.container;

import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;

import java.util.Comparator;

/**
 * implements Comparator<RendererItemInfo>
 *
 **/
public final class LocationComparator implements Comparator<RendererItemInfo> {
        @Override
        public int compare(RendererItemInfo o1, RendererItemInfo o2) {
            return FeatureUiConfig.getFeatureIndex(Location.TAB_BAR, o1.getFeatureId()) -
                    FeatureUiConfig.getFeatureIndex(Location.TAB_BAR, o2.getFeatureId());
        }
}
