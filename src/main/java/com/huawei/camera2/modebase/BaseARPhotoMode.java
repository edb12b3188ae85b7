/*
 * Base for AR photo modes: it installs an AR mode implementation, and after init it gathers
 * material paths and reports them to the material data service. Subclasses supply the data through
 * two overrides. collectMaterialDataIntoPhotoMode returns the path to report, and
 * initModeMaterialData(List, List) fills the enabled and disabled path lists. Reporting only
 * happens when the platform's MaterialDataService object also implements MaterailDataCallback.
 */
package com.huawei.camera2.modebase;

import android.content.Context;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseARPhotoMode extends AbstractPhotoMode {
    private static final String TAG = "BaseARPhotoMode";

    protected List<String> mMaterialDataPath = new ArrayList<String>(10);
    protected List<String> mMaterialDisableDataPath = new ArrayList<String>(10);
    private MaterialDataService.MaterailDataCallback materialDataCallback;

    public BaseARPhotoMode(Context context) {
        super(context);
    }

    @Override
    protected void initPhotoFlow() {
        mode = new BaseARPhotoModeImpl(context, cameraService, startPreviewInterface, platformService);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        super.init(cameraEnvironment, pluginManagerController);
        initModeMaterialData();
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        // Adds this mode's attributes to the configuration built by the parent.
        configuration.add(attributes);
        return configuration;
    }


    public void initModeMaterialData() {
        // The callback is only taken when the registered service implements it; otherwise the
        // field keeps its earlier value, which is null on the first call, and nothing is reported.
        if (platformService.getService(MaterialDataService.class) instanceof MaterialDataService.MaterailDataCallback){
            materialDataCallback = (MaterialDataService.MaterailDataCallback) platformService.getService(MaterialDataService.class);
        }
        if (materialDataCallback != null) {
            String path = collectMaterialDataIntoPhotoMode();
            // Order is fixed: collect the path, fill the lists, then report the path.
            initModeMaterialData(mMaterialDataPath, mMaterialDisableDataPath);
            materialDataCallback.onMaterialDataChanged(path);
        }
    }

    public String collectMaterialDataIntoPhotoMode() {
        return "";
    }

    public void initModeMaterialData(List<String> materialDataPath, List<String> materialDisableDataPath) {
        Log.debug(TAG, "initModeMaterialData should not come here");
    }
}
