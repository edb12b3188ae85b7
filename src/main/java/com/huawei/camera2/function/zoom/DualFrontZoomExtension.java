/*
 * Extends the zoom extension for the dual front camera so that a change to the "artistic_effect"
 * menu setting can switch the supported zoom type and rebuild the zoom bar. attach registers the
 * menu listener and the event bus subscription, and detach removes both. onCameraOpened caches the
 * zoom ratio reported in the camera characteristics. setUpZoomRatio and preProcessZoomRatio then
 * start from that ratio, or from defaultZoomValue when it is null.
 */
package com.huawei.camera2.function.zoom;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.ZoomType;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import org.greenrobot.eventbus.Subscribe;

/**
 * Zoom function extension for the dual front camera.
 */

public class DualFrontZoomExtension extends ZoomExtension {
    private static final String TAG = DualFrontZoomExtension.class.getSimpleName();
    /**
     * Stored changes are ignored, so only live changes to the artistic effect key reach
     * handleFrontArtisticEffectChanged.
     */
    private MenuConfigurationService.MenuConfigurationListener conflictListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onStoredConfigurationChanged(int aimId, @NonNull String key, @NonNull String value) {
        }

        @Override
        public void onConfigurationChanged(int aimId, @NonNull String key, @NonNull String value) {
            if ("artistic_effect".equals(key)) {
                handleFrontArtisticEffectChanged(value);
            }
        }
    };

    /**
     * Ratio read in onCameraOpened; while it is null, setUpZoomRatio and preProcessZoomRatio fall
     * back to defaultZoomValue.
     */
    private Float zoomRatio;

    public DualFrontZoomExtension(FunctionConfiguration functionConfiguration,
                                  ZoomType supportedZoomType, ZoomRatioPersister zoomRatioPersister,
                                  ZoomConstant.LossyThresholdType lossyThresholdType, boolean isVariableZoomType,
                                  ArtisticEffectListener artisticEffectListener) {
        super(functionConfiguration, supportedZoomType, zoomRatioPersister, lossyThresholdType, isVariableZoomType, artisticEffectListener);
    }

    /**
     * The ratio is applied to the camera first and only then written into the range bar and
     * refreshed, so the bar shows the value already in effect.
     */
    private void setUpZoomRatio() {
        if (zoomRatio != null) {
            currentZoomRatio = zoomRatio;
        } else {
            currentZoomRatio = defaultZoomValue;
        }
        zoom(currentZoomRatio);
        rangeConfiguration.setValue(String.valueOf(currentZoomRatio), false);
        rangeConfiguration.update();
    }

    @Override
    public void attach(@NonNull Mode mode) {
        // Cleared before super.attach, so the check below skips listener registration only when
        // isDetach is set again during super.attach.
        isDetach = false;
        super.attach(mode);
        if (menuConfigurationService != null && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(conflictListener, new String[]{"artistic_effect"});
        }
        bus.register(this);
    }

    @Override
    public void detach() {
        // Set before super.detach so code running during teardown already sees the detached state.
        isDetach = true;
        super.detach();
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(conflictListener, new String[]{"artistic_effect"});
        }
        bus.unregister(this);
    }

    protected void handleFrontArtisticEffectChanged(String value) {
        Log.info(TAG, "Artistic set zoom");
        // Only a variable zoom type with a listener can switch types: "on" versus any other value
        // selects the zoom type, limits are recomputed from the current characteristics, and the
        // bar is reset to min 1, optical mid (null when there is no optical zoom), max and step.
        if (isVariableZoomType && mArtisticEffectListener != null) {
            Log.info(TAG, "Artistic set zoom type");
            supportedZoomType = mArtisticEffectListener.getZoomType("on".equals(value));
            updateZoomType(cameraService.getCameraCharacteristics());

            rangeConfiguration.update(String.valueOf(1), cameraOpticalZoom != null ? String.valueOf(cameraOpticalZoom) : null, String.valueOf(cameraMaxZoom), String.valueOf(zoomStep));
            rangeConfiguration.update();
        }
        // When zoom is not supported, the ratio is reset to the cached or default value.
        if (!isZoomSupported) {
            setUpZoomRatio();
        }
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        // Read after super.onCameraOpened, so the base setup is done before the cached ratio
        // changes.
        zoomRatio = characteristics.get(CameraCharacteristicsEx.HUAWEI_HDC_ZOOM_RATIO);
    }

    /**
     * Re-declared to carry the sticky subscription, so registering in attach delivers the last
     * zoom event at once.
     */
    @Subscribe(sticky = true)
    @Override
    public void onZoomEvent(@NonNull CameraKeyEvent.ZoomEvent event) {
        super.onZoomEvent(event);
    }

    @Override
    protected void preProcessZoomRatio(boolean fromUser) {
        if (zoomRatio != null) {
            currentZoomRatio = zoomRatio;
        } else {
            currentZoomRatio = defaultZoomValue;
        }
        preProcessZoomRatio(currentZoomRatio, true, fromUser);
    }
}
