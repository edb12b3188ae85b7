package camera.twins;

import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.function.ixdezo.utils.SplitScreenCoorUtil;

/**
 * Static access to the vertex coordinates of the twins recorder's two surfaces, by mode and split screen status.
 */
public final class TwinsVertexCoords {
    private TwinsVertexCoords() {
    }

    /**
     * Returns the vertex coordinates of the top surface.
     *
     * @param modeName the mode's name
     * @param status the split screen status
     * @return the coordinates
     */
    public static float[] getTopSurfaceVertices(String modeName, IxdeZoStatusService.SplitScreenStatus status) {
        return SplitScreenCoorUtil.getTopSurfaceVertexCoor(modeName, status);
    }

    /**
     * Returns the vertex coordinates of the bottom surface.
     *
     * @param modeName the mode's name
     * @param status the split screen status
     * @return the coordinates
     */
    public static float[] getBottomSurfaceVertices(String modeName, IxdeZoStatusService.SplitScreenStatus status) {
        return SplitScreenCoorUtil.getBtmSurfaceVertexCoor(modeName, status);
    }
}
