/*
 * Groups what panorama components need from their host into one interface. This covers the running
 * mode and its current panorama state, the platform services for tips, storage, thumbnails and UI,
 * and stored preferences and location. It also covers the sizes and orientation used for images,
 * and the guide bars and parameters for front and back panoramas. It declares only getters, so
 * each implementer decides where every value comes from.
 */
package com.huawei.camera2.mode.panorama;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Size;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.mode.panorama.front.FrontPanoramaParameter;
import com.huawei.camera2.mode.panorama.state.AbstractPanoramaState;
import com.huawei.camera2.mode.panorama.ui.back.BackPanoramaGuideBar;
import com.huawei.camera2.mode.panorama.ui.front.FrontPanoramaGuideBar;
import com.huawei.camera2.utils.PluginContext;

public interface IPanoramaModeContext {

    Mode getMode();
    SharedPreferences getPreferences();
    AbstractPanoramaState getCurrentState();
    TipsPlatformService getTipService();
    StorageService getStorageService();
    /**
     * The picture, preview and preview-layout sizes are separate getters, so callers must not
     * assume they are equal.
     */
    Size getPostPictureSize();
    Size getPreviewSize();
    Size getPreviewLayoutSize();
    int getOrientation();
    Context getContext();
    Location getGpsLocation();
    TipConfiguration getTipConfiguration();
    PluginContext getPluginContext();
    ThumbnailService getThumbnailService();
    UiController getUIController();
    FrontPanoramaGuideBar getFrontPanoramaGuideBar();
    BackPanoramaGuideBar getBackPanoramaGuideBar();
    FrontPanoramaParameter getFrontPanoramaParameter();
    boolean getFullScreenPageOn();
    PlatformService getPlatformService();
}
