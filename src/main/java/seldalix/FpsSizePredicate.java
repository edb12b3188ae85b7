package seldalix;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;

import java.util.function.Predicate;

/**
 * Predicate matching the fps size item
 */

public final class FpsSizePredicate implements Predicate {
    /**
     * Predicate: When we judge whether it is fpsSize function when we run rendererItemInfoList
     *
     * @return true, if the item is the fps size function, false otherwise
     */
    @Override
    public boolean test(Object o) {
        // Throws ClassCastException for non-RendererItemInfo input and NullPointerException if the
        // item has no feature id.
        RendererItemInfo item = (RendererItemInfo) o;
        if (item.getFeatureId().equals(FeatureId.FPS_SIZE_SHOW)) {
            return true;
        }
        return false;
    }
}
