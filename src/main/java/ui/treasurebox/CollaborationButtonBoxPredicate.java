/*
 * Matches renderer items whose feature id is COLLABORATION_BUTTON_BOX; Objects.equals lets a null
 * id return false, but a non-RendererItemInfo argument throws ClassCastException.
 */
package ui.treasurebox;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;

import java.util.Objects;
import java.util.function.Predicate;

public final class CollaborationButtonBoxPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        boolean matches = false;
        if (Objects.equals(FeatureId.COLLABORATION_BUTTON_BOX, ((RendererItemInfo) obj).getFeatureId())) {
            matches = true;
        }
        return matches;
    }
}
