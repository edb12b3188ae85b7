package com.huawei.camera2.mode.documentrecognition;

import android.content.Context;
import android.location.Location;
import android.util.Size;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.PluginContext;

/**
 * DR Class
 */
public interface IDocumentRecognitionContext {

    /**
     * get Location
     *
     * @return Location
     */
    Location getGpsLocation();

    /**
     * Shows the scanning state text view.
     *
     */
    void showScanningStateTextView();

    /**
     * Hide the scanning state text view.
     *
     */
    void hideScanningStateTextView();

    /**
     * ShutterButtonDrawable.
     *
     * @return IShutterButtonAnimatable
     */
    ModeConfiguration.ShutterButtonAnimatable getShutterButtonDrawable();

    /**
     * Get the Storagesercice.
     *
     * @return Storagesercice  StorageService
     */
    StorageService getStorageService();

    /**
     * get Mode.
     *
     * @return mode
     */
    Mode getMode();

    /**
     * Get the Platformsercice.
     *
     * @return Platformsercice  PlatformService
     */
    PlatformService getPlatformService();

    /**
     * get PluginContext
     *
     * @return PluginContext
     */
    PluginContext getPluginContext();

    /**
     * get Context
     *
     * @return Context
     */
    Context getContext();

    /**
     * get AutoDetecor
     *
     * @return whether auto detection is on
     */
    boolean getAutoDetecor();

    /**
     * get FullScreenPageOn
     *
     * @return whether a full screen page is shown
     */
    boolean getFullScreenPageOn();

    /**
     * get ThumbnailService
     *
     * @return ThumbnailService
     */
    ThumbnailService getThumbnailService();

    /**
     * get DRShutterButtonAction
     *
     * @return DRShutterButtonAction
     */
    DRShutterButtonAction getDRShutterButtonAction();

    /**
     * get TipConfiguration
     *
     * @return TipConfiguration
     */
    TipConfiguration getTipConfiguration();

    /**
     * get CamereService
     *
     * @return CameraService
     */
    CameraService getCamereService();

    /**
     * get UIController
     *
     * @return UIController
     */
    UiController getUIController();

    /**
     * get DRDetector
     *
     * @return DRDetector
     */
    DRDetector getDRDetector();

    /**
     * get DRBackground
     *
     * @return DRBackground
     */
    DRBackground getDRBackground();

    /**
     * get DRResultView
     *
     * @return DRResultView
     */
    DRResultView getDRResultView();

    /**
     * get DRComponent
     *
     * @return DRComponent
     */
    DRComponent getDRComponent();

    /**
     * get ResultImageView
     *
     * @return ImageView
     */
    ImageView getResultImageView();

    /**
     * get DialogView
     *
     * @return RelativeLayout
     */
    RelativeLayout getDialogView();

    /**
     * get TipService
     *
     * @return TipsPlatformService
     */
    TipsPlatformService getTipService();

    /**
     * get DisplayOrientation
     *
     * @return orientation
     */
    int getDisplayOrientation();

    /**
     * get PreviewSize
     *
     * @return Size
     */
    Size getPreviewSize();

    /**
     * get PreviewLayoutSize
     *
     * @return Size
     */
    Size getPreviewLayoutSize();

    /**
     * if active
     *
     * @return whether the mode is active
     */
    boolean isActive();
}
