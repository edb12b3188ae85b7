package com.huawei.camera2.uiservice.container.tab;

import android.view.ViewGroup;

import com.huawei.camera2.uiservice.renderer.RenderResult;

import java.util.List;

/**
 * layout strategy interface. It's used to layout in different layout mode.
 */
public interface ILayoutStrategy {

    /**
     * layout the child view to the container.
     *
     * @param results render result set
     * @param parentView layout container
     * @param orientation layout view orientation
     * @param viewAdder view container
     */
    void layout(List<RenderResult> results, ViewGroup parentView, int orientation, IViewAdder viewAdder);

    /**
     * screen rotation
     *
     * @param orientation view orientation
     */
    void changeOrientation(int orientation);

    /**
     * change layout margin
     *
     * @param marginDifferent different margin
     * @return changed or not
     */
    boolean changeMargin(int marginDifferent);
}
