/*
 * Stand-in for com.beltevik.sdk.viewer.FyuseViewer, part of the 3D capture SDK that no registry serves: the viewer.
 */
package com.beltevik.sdk.viewer;

import android.content.Context;

import com.beltevik.sdk.viewer.internal.request.target.Target;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;
import com.bumptech.glide.manager.DefaultConnectivityMonitorFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer: its context, how it watches connectivity, and the request managers that run its
 * loads.
 */
public class FyuseViewer {
    private final ViewerContext viewerContext;
    private final ConnectivityMonitorFactory connectivityMonitorFactory;
    private final List<RequestManager> managers = new ArrayList<>();

    /**
     * Creates the viewer of an application.
     *
     * @param context any context of the application
     */
    public FyuseViewer(Context context) {
        this.viewerContext = new ViewerContext(context.getApplicationContext());
        this.connectivityMonitorFactory = new DefaultConnectivityMonitorFactory();
    }

    /**
     * Returns the viewer's context.
     *
     * @return the context
     */
    public ViewerContext getViewerContext() {
        return viewerContext;
    }

    /**
     * Returns the factory of the connectivity monitors of request managers.
     *
     * @return the factory
     */
    public ConnectivityMonitorFactory getConnectivityMonitorFactory() {
        return connectivityMonitorFactory;
    }

    /**
     * Registers a request manager.
     *
     * @param requestManager the manager
     * @throws IllegalStateException when it is registered already
     */
    void registerRequestManager(RequestManager requestManager) {
        synchronized (managers) {
            if (managers.contains(requestManager)) {
                throw new IllegalStateException("Cannot register already registered manager");
            }
            managers.add(requestManager);
        }
    }

    /**
     * Unregisters a request manager.
     *
     * @param requestManager the manager
     * @throws IllegalStateException when it is not registered
     */
    void unregisterRequestManager(RequestManager requestManager) {
        synchronized (managers) {
            if (!managers.contains(requestManager)) {
                throw new IllegalStateException("Cannot unregister not yet registered manager");
            }
            managers.remove(requestManager);
        }
    }

    /**
     * Clears a target's request in the request manager that tracks it.
     *
     * @param target the target
     * @return true when a manager cleared it
     */
    boolean untrackTarget(Target<?> target) {
        synchronized (managers) {
            for (RequestManager requestManager : managers) {
                if (requestManager.clearRequest(target)) {
                    return true;
                }
            }
        }
        return false;
    }
}
