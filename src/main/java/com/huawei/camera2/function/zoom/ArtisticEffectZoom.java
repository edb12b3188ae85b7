/*
 * Extends the mode-group zoom function so the "artistic_effect" menu setting can switch the zoom
 * type and reset zoom. attach registers a menu listener for that key and subscribes to the event
 * bus, and detach undoes both. On a change it asks the zoom type adapter for a type based on
 * whether the effect is on, and refreshes the zoom type and range labels. Then, if zoom change is
 * allowed, it reapplies the default ratio read when the camera opened.
 */
package com.huawei.camera2.function.zoom;

import androidx.annotation.NonNull;

import app.camera.control.ZoomRatioPersister;
import app.ui.CameraCapabilityKeys;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

public final class ArtisticEffectZoom extends ModeGroupZoomFunction {
    /**
     * Ratio read from the camera's hwHdcZoomRatio key in onCameraOpened; it stays null before that
     * or when the camera reports none, and then defaultZoomValue is used instead.
     */
    private Float defaultZoomRatio;
    private MenuConfigurationService.MenuConfigurationListener menuConfigurationListener;

    public ArtisticEffectZoom(FunctionConfiguration configuration, ZoomRatioPersister zoomRatioPersister,
                              ZoomTypeAdapter zoomTypeAdapter) {
        super(configuration, zoomRatioPersister, ZoomConstant.LossyThresholdType.HWEXTEND);
        // Turned on so handleArtisticEffectChanged recomputes the zoom type, with the adapter
        // passed in as the source of that type.
        variableZoomTypeEnabled = true;
        artisticEffectListener = zoomTypeAdapter;
        menuConfigurationListener = new MenuConfigurationService.MenuConfigurationListener() {
            @Override
            public void onConfigurationChanged(int configId, @NonNull String key, @NonNull String value) {
                if ("artistic_effect".equals(key)) {
                    handleArtisticEffectChanged(value);
                }
            }

            @Override
            public void onStoredConfigurationChanged(int configId, @NonNull String key, @NonNull String value) {
            }
        };
    }

    @Override
    public void attach(@NonNull Mode newMode) {
        // Cleared before super.attach, so the listener below is added only if nothing during
        // super.attach set isDetach again.
        isDetach = false;
        super.attach(newMode);
        if (null != menuConfigurationService && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(menuConfigurationListener,
                    new String[]{"artistic_effect"});
        }
        bus.register(this);
    }

    @Override
    public void detach() {
        isDetach = true;
        super.detach();
        if (null != menuConfigurationService) {
            menuConfigurationService.removeMenuConfigurationListener(menuConfigurationListener,
                    new String[]{"artistic_effect"});
        }
        bus.unregister(this);
    }

    @Override
    protected void applyDefaultZoom(boolean forceUpdate) {
        float zoomRatio = (defaultZoomRatio != null) ? defaultZoomRatio : defaultZoomValue;
        preProcessZoomRatio(zoomRatio, true, forceUpdate);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        super.onCameraOpened(cameraCharacteristics);
        defaultZoomRatio = cameraCharacteristics.get(CameraCapabilityKeys.hwHdcZoomRatio);
    }

    /**
     * Sticky subscription: registering in attach delivers the last posted ZoomEvent at once, and
     * the parent handles it.
     */
    @Subscribe(sticky = true)
    @Override
    public void onZoomEvent(@NonNull CameraKeyEvent.ZoomEvent zoomEvent) {
        super.onZoomEvent(zoomEvent);
    }

    protected void handleArtisticEffectChanged(String value) {
        Log.info("b", "Artistic set zoom");

        if (variableZoomTypeEnabled && null != artisticEffectListener) {
            Log.info("b", "Artistic set zoom type");
            // Only the exact value "on" selects the effect-on zoom type; any other value,
            // including empty, counts as off.
            currentZoomType = artisticEffectListener.getZoomType("on".equals(value));
            updateZoomType(cameraService.getCameraCharacteristics());
            // Pushes new range labels as strings: minimum 1, the optical mid value or null when
            // absent, the smart zoom limit and the scale threshold.
            rangeConfiguration.update(
                    String.valueOf(1),
                    (null != opticalMidValue) ? String.valueOf(opticalMidValue) : null,
                    String.valueOf(smartZoomLimit),
                    String.valueOf(scaleThreshold)
            );
            rangeConfiguration.update();
        }

        // Runs even when the zoom type was not recomputed, and resets both the applied ratio and
        // the shown value to the default.
        if (zoomChangeAllowed) {
            float zoomRatio = (null != defaultZoomRatio) ? defaultZoomRatio : defaultZoomValue;
            applyZoomRatio(zoomRatio);
            rangeConfiguration.setValue(String.valueOf(zoomRatio), false);
            rangeConfiguration.update();
        }
    }
}
