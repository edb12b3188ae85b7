/*
 * A light-painting mode variant that stays out of the mode menu and belongs to the photo mode
 * group. It is offered only on non-front cameras that support the smart assistant. init sets its
 * attributes after the parent's init and builds a tip configuration with its own hint, which
 * getConfiguration then appends. The shutter and focus handlers replace the parent's behaviour.
 * Its only UI element is the focus lock indicator, refreshed on the first preview frame.
 */
package com.huawei.camera2.mode.lightpainting;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class SmartLightPaintingMode extends LightPaintingMode {

    private static final String TAG = "OSGI_NCAM_" + SmartLightPaintingMode.class.getSimpleName();

    public SmartLightPaintingMode(Context bc) {
        super(bc);
    }

    @Override
    public void init(CameraEnvironment env, PluginManagerController pluginManagerController) {
        // Parent init runs first so attributes, context and the base tip builder exist before they
        // are overridden below.
        super.init(env, pluginManagerController);
        attributes.supportedCamera = 3;
        attributes.modeName = "com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode";
        attributes.showModeIndicator = false;
        attributes.modeGroupName = "com.huawei.camera2.mode.photo.PhotoMode";
        attributes.proSwitchMode = "com.huawei.camera2.mode.prophoto.ProPhotoMode";
        attributes.showInModeMenu = false;
        attributes.proSwitchMode = "com.huawei.camera2.mode.prophoto.ProPhotoMode";
        attributes.modeTitleId = 2131427710;
        attributes.modeTitle = context.getString(2131427710);
        // Must run before getConfiguration, which adds this field as is.
        tipConfiguration = initTipConfiguration();
    }

    @Override
    @Subscribe
    public void onNavigationBarVisibilityChanged(GlobalChangeEvent.NavigationBarVisibilityChanged event) {
        super.onNavigationBarVisibilityChanged(event);
    }

    /**
     * Does not call the parent handler, so stopping the slow-shutter animation is the whole
     * shutter response here.
     */
    @Override
    @Subscribe
    public void onShutterEvent(CameraKeyEvent.ShutterEvent event) {
        // Voice triggered shutter events are ignored
        if (!"voiceRecognition".equals(event.getTrigger()) && !"voiceLevel".equals(event.getTrigger())) {
            // Stop the slow shutter animation when the shutter state is 0
            if (event.getState() == 0 && null != slowShutterCaptureDrawableElement) {
                slowShutterCaptureDrawableElement.stop();
            }
        }
    }

    @Override
    @Subscribe
    public void onFocusEvent(CameraKeyEvent.FocusEvent event) {
        // Clears any focus lock and hides its indicator at once, instead of any animated hide.
        clearFocusLock();
        this.focusLockIndicator.hideImmediately();
    }

    @Override
    public List<UiElement> getUiElements() {
        // A single element with rank 0 placing the focus lock indicator in the preview area.
        return Arrays.asList(new UiElement[]{new UiElementImpl(
                0,
                Location.PREVIEW_AREA,
                this.focusLockIndicator,
                null,
                null)});
    }

    @Override
    protected void onFirstPreviewFrame() {
        refreshFocusLockedIndicator();
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // Checks run in order. A front camera is rejected before smart-assistant support is
        // tested, and the parent's checks run only when both pass.
        boolean available = false;
        if (CameraUtil.isFrontCamera(characteristics)) {
            Log.d(TAG, "isAvailable: not support when front camera");
        } else if (!SmartAssistantUtil.isSupportedSmartAssistant(characteristics)) {
            Log.d(TAG, "isAvailable, not Supported when no master AI");
        } else if (super.isAvailable(characteristics)) {
            available = true;
        }
        return available;
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // The base builder from the parent, with this mode's hint string added.
        return getBaseTipConfigurationBuilder().tipHint(context.getString(2131428576));
    }

    @Override
    public Configuration getConfiguration() {
        // The parent configuration plus this mode's tip. The tip is null if init has not run.
        Configuration configuration = super.getConfiguration();
        configuration.add(tipConfiguration);
        return configuration;
    }
}
