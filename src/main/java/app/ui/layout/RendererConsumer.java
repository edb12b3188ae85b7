/*
 * Adapts a raw two-argument callback into calls of FunctionalStartupUpdater.renderStartupFunction,
 * passing along the updater and renderer map captured at construction.
 */
package app.ui.layout;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.uiservice.renderer.RenderParams;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class RendererConsumer implements BiConsumer {
    public final FunctionalStartupUpdater updater;
    public final Map rendererMap;

    public RendererConsumer(FunctionalStartupUpdater owner, HashMap rendererMap) {
        this.updater = owner;
        this.rendererMap = rendererMap;
    }

    @Override
    public final void accept(Object feature, Object renderParam) {
        // Arguments arrive as plain Objects, so anything other than a FeatureId and RenderParams
        // throws ClassCastException here.
        FeatureId id = (FeatureId) feature;
        RenderParams params = (RenderParams) renderParam;
        FunctionalStartupUpdater.renderStartupFunction(this.updater, this.rendererMap, id, params);
    }
}
