package com.huawei.camera2.api.uiservice;

import android.view.View;

/**
 * The interface between the outside container view and the inside ui service.
 */
public interface ContainerAdapterInterface {
    /**
     * Adds an external view.
     *
     * @param view The external view to be added.
     */
    void addExternalView(View view);

    /**
     * Removes an external view.
     *
     * The external view must be added by {@code ContainerAdapterInterface#addExternalView(View)}.
     *
     * @param view The external view to be removed.
     */
    void removeExternalView(View view);

    /**
     * Removes all added external views.
     */
    void removeAllExternalViews();
}
