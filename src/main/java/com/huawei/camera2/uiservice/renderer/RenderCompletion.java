package com.huawei.camera2.uiservice.renderer;

import app.mode2.ModeEnvironment;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.uiservice.RendererInterface;

/**
 * Finishes a render on the main thread: applies the value, listener and enabled state of the
 * rendered item through FeatureRendererManager.applyRendererState.
 */
public final class RenderCompletion implements Runnable {
    private static final String TAG = "RenderCompletion";

    private final FeatureRendererManager manager;
    private final FeatureId featureId;
    private final RendererItemInfo itemInfo;
    private final RendererInterface renderer;
    private final RenderParams renderParams;
    private final ModeEnvironment modeEnvironment;

    /**
     * Creates the completion.
     *
     * @param manager the renderer manager
     * @param featureId feature rendered
     * @param itemInfo views rendered for the feature
     * @param renderer renderer that built the views
     * @param renderParams render params
     * @param modeEnvironment mode environment of the render
     */
    public RenderCompletion(FeatureRendererManager manager, FeatureId featureId, RendererItemInfo itemInfo,
            RendererInterface renderer, RenderParams renderParams, ModeEnvironment modeEnvironment) {
        // Holds the manager, renderer and rendered views until run, so they stay reachable while
        // the task waits on the main thread.
        this.manager = manager;
        this.featureId = featureId;
        this.itemInfo = itemInfo;
        this.renderer = renderer;
        this.renderParams = renderParams;
        this.modeEnvironment = modeEnvironment;
    }

    @Override
    public void run() {
        // Nothing is read again here. The state applied is built from the objects captured at
        // construction, however late the task runs.
        FeatureRendererManager.applyRendererState(manager, featureId, itemInfo, renderer, renderParams,
                modeEnvironment);
    }
}
