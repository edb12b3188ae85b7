package com.huawei.camera2.modebase;

import com.huawei.camera2.api.plugin.configuration.Configuration;

import android.content.Context;

import com.huawei.camera2.api.internal.VideoFlowPro;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseARVideoMode extends AbstractVideoMode {

    private static final String TAG = "BaseARVideoMode";
    private static final int AR_VIDEO_TIME = 10;

    /**
     * Both lists start empty and are handed to the subclass hook in initModeMaterialData to be
     * filled.
     */
    protected List<String> mMaterialDataPath = new ArrayList<String>(10);
    protected List<String> mMaterialDisableDataPath = new ArrayList<String>(10);
    private MaterialDataService.MaterailDataCallback materialDataCallback;

    public BaseARVideoMode(Context context) {
        super(context);
    }

    @Override
    protected void initVideoFlow() {
        VideoFlowPro videoFlowPro = new VideoFlowPro();
        videoFlowPro.setContext(context);
        videoFlowPro.setCameraService(cameraService);
        videoFlowPro.setStartPreviewInterface(startPreviewInterface);
        videoFlowPro.setBus(bus);
        videoFlowPro.setCameraDeviceService(null);
        videoFlowPro.setPlatformService(platformService);
        // The camera device service is set to null just above, so the AR video mode is built
        // without one.
        mode = new BaseARVideoModeImpl(videoFlowPro, platformService, startPreviewInterface);
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }

    @Override
    protected int getRecordingDuringTime() {
        return AR_VIDEO_TIME;
    }

    /**
     * Collects the mode's material paths and tells the material data service about them; does
     * nothing unless that service also implements the callback.
     */
    public void initModeMaterialData() {
        if (platformService.getService(MaterialDataService.class) instanceof MaterialDataService.MaterailDataCallback) {
            materialDataCallback = (MaterialDataService.MaterailDataCallback) platformService.getService(MaterialDataService.class);
        }
        if (materialDataCallback != null) {
            String path = collectMaterialDataIntoPhotoMode();
            initModeMaterialData(mMaterialDataPath, mMaterialDisableDataPath);
            materialDataCallback.onMaterialDataChanged(path);
        }
    }

    /**
     * Collects the mode's material paths into the lists.
     *
     * @return the material path to report, empty unless a subclass overrides it
     */
    public String collectMaterialDataIntoPhotoMode() {
        return "";
    }

    /**
     * Fills the mode's material lists; subclasses are expected to override this.
     *
     * @param materialDataPath paths of the usable materials
     * @param materialDisableDataPath paths of the disabled materials
     */
    public void initModeMaterialData(List<String> materialDataPath, List<String> materialDisableDataPath) {
        Log.debug(TAG, "initModeMaterialData should not come here");
    }
}
