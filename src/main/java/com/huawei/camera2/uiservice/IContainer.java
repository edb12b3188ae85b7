package com.huawei.camera2.uiservice;

import android.support.annotation.Nullable;
import android.view.View;

import com.huawei.camera2.api.uicontroller.IReArrangeable;
import com.huawei.camera2.uiservice.renderer.RenderResult;

import java.util.List;

/**
 * The interface for container.
 */
public interface IContainer extends IReArrangeable {
    /**
     * Update container view for specified element.
     *
     * @param elementsNeedUpdate the elements to update
     */
    void updateElements(@Nullable List<RenderResult> elementsNeedUpdate);

    /**
     * Get the ViewGroup of container.
     *
     * @return the ViewGroup instance
     */
    View getView();
}
