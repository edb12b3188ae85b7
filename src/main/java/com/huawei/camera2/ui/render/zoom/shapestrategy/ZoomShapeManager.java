package com.huawei.camera2.ui.render.zoom.shapestrategy;

import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * This class is for ZoomBar to get different display and decide different behaviours based on support for
 * circle zoom bar.
 * @see com.huawei.camera2.ui.render.zoom.ZoomBar
 */
public class ZoomShapeManager {

    /**
     * Eagerly created singleton, so no lazy-initialisation synchronisation is needed.
     */
    private static final ZoomShapeManager INSTANCE = new ZoomShapeManager();
    /**
     * Get the instance of the object.
     */
    public static ZoomShapeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Get the current shape strategy.
     * @return Instance of ShapeStrategy.
     */
    public ShapeStrategy getShapeStrategy() {
        // A new strategy instance is returned on every call; car products use the old zoom bar and
        // all others the circle zoom bar.
        if (ProductTypeUtil.isCarProduct()) {
            return new OldZoomShapeStrategy();
        }
        return new CircleZoomShapeStrategy();
    }

    private ZoomShapeManager() {
    }
}
