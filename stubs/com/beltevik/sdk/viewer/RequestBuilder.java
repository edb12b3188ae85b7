/*
 * Stand-in for com.beltevik.sdk.viewer.RequestBuilder, part of the 3D capture SDK that no registry serves: builds a
 * load of the viewer for a request manager.
 */
package com.beltevik.sdk.viewer;

/**
 * Builds a load of the viewer for a request manager: what to load (the model).
 */
public class RequestBuilder {
    private final ViewerContext viewerContext;
    private final RequestManager requestManager;
    private Object model;

    /**
     * Creates a builder.
     *
     * @param viewerContext the viewer's context
     * @param requestManager the manager that tracks the load
     */
    public RequestBuilder(ViewerContext viewerContext, RequestManager requestManager) {
        this.viewerContext = viewerContext;
        this.requestManager = requestManager;
    }

    /**
     * Sets what to load.
     *
     * @param model the model, for example a file or its uri
     * @return this builder
     */
    public RequestBuilder load(Object model) {
        this.model = model;
        return this;
    }

    /**
     * Returns what to load.
     *
     * @return the model, null until {@link #load} is called
     */
    public Object getModel() {
        return model;
    }
}
