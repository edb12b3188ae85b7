/*
 * Swaps the framework's preview surfaces for ones produced by the preview service host. It
 * converts the wraps, passes them with a pipeline configuration read from a JSON file, and
 * converts the result back.
 */
package camera.preview;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.impl.cameraservice.processor.BaseCaptureProcessor;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.servicehost.SHSurface;

import java.util.ArrayList;
import java.util.List;

import com.huawei.camera2.surface.SurfaceWrap;
import unnamed.PipelineConfigUtil;

public abstract class PreviewSurfaceProcessor extends BaseCaptureProcessor {
    @Override
    public final synchronized List<SurfaceWrap> exchangeSurface(List<SurfaceWrap> surfaceWraps, List<Size> previewSizes, List<Size> photoSizes, Context context) {
        if (previewServiceHost == null) {
            Log.error("a", "previewServiceHost is null");
            return null;
        }

        if (surfaceWraps == null) {
            Log.error("a", "surfaces is null");
            return null;
        }

        String jsonFileName = previewJsonName;

        // Any single surface of type 4 selects the raw configuration, and later surfaces never
        // switch back. For example, types [1, 4, 1] give rawJsonName.
        for (SurfaceWrap surfaceWrap : surfaceWraps) {
            if (surfaceWrap.getSurfaceType() == 4) {
                jsonFileName = rawJsonName;
            }
        }

        logSurfaceSizes(previewSizes, photoSizes);
        ArrayList<SHSurface> shSurfaces = convertSurfaceWrapsToShSurfaces(surfaceWraps, previewSizes);
        Log log = Log.begin("a", null, "exchangeSurface");
        List<SHSurface> shSurfaceList =  previewServiceHost.exchangeSurface(shSurfaces, PipelineConfigUtil.readPipelineConfig(context, jsonFileName), photoSizes);
        log.end();
        return convertShSurfacesToSurfaceWraps(shSurfaceList);
    }
}
