/*
 * Links one EpMode to the camera framework. The constructor reads the mode's attributes once and
 * builds the UI, preview and capture helpers from them, plus an ArModeAdapter when the mode is an
 * ArAddon. activateMode starts the mode and then the helpers; deactivateMode stops the helpers,
 * releases the mode helper and deactivates the mode. createCaptureModes and getCameraMask expose
 * the attributes to the framework, and addCaptureParameters adds AR state to each capture.
 */
package com.huawei.camera2.plugin.external.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.pluginsdk.Data;
import com.huawei.camera.pluginsdk.EpMode;
import com.huawei.camera.pluginsdk.addon.ar.ArAddon;
import com.huawei.camera.pluginsdk.constant.EpModeAttrs;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.ModeNameSetter;
import com.huawei.camera2.modebase.CaptureMode;
import com.huawei.camera2.utils.Log;

import app.mode2.ModeEnvironment;
import camera.ar.ArPreviewController;
import app.mode.EpControllerPhotoMode;
import app.mode.EpControllerVideoMode;
import modesupport.ModeHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Adapter for EpMode, helper for below methods:
 *
 * <ul>
 *     <li>UI
 *     <li>Preview
 *     <li>Capture
 *     <li>Preview state callback
 * </ul>
 */
public final class EpModeController {
    private final EpMode epMode;
    private final ModeHelper modeHelper;
    private final Data modeAttrs;
    private ArModeAdapter arModeAdapter;
    private EpUiAdapter uiAdapter;
    private ArPreviewController attrsController;
    private EpCaptureFlowHelper captureFlowHelper;

    public EpModeController(EpMode epMode, ModeEnvironment pluginContext, final Context context) {
        this.epMode = epMode;
        this.modeHelper = new ModeHelper(pluginContext, context);
        // The attributes are read once here and shared by the UI adapter, the preview controller
        // and the capture-mode and camera-mask queries.
        this.modeAttrs = epMode.getAttrs(context);
        this.uiAdapter = new EpUiAdapter(this.modeAttrs, pluginContext);
        this.attrsController = new ArPreviewController(this.modeAttrs, pluginContext);
        this.captureFlowHelper = new EpCaptureFlowHelper(pluginContext);
        // The AR adapter exists only for modes that implement ArAddon; every AR step checks that
        // it is not null.
        if (epMode instanceof ArAddon) {
            this.arModeAdapter = new ArModeAdapter((ArAddon) epMode, pluginContext);
        }
    }

    /**
     * Active the ep mode.
     *
     * @param parent the parent mode
     * @param modeName the mode name
     */
    public final void activateMode(@NonNull Mode parent, @NonNull String modeName) {
        if (parent instanceof ModeNameSetter) {
            ((ModeNameSetter) parent).setModeName(modeName);
        }

        EpMode mode = this.epMode;
        // The data returned when the mode starts is passed on to activate the preview controller.
        Data data = mode.active(this.modeHelper);
        this.uiAdapter.showIntroduce();
        this.attrsController.activate(data);
        // The introduction helper doubles as the displayer that shows the processed photo.
        this.captureFlowHelper.registerPostCaptureHandler(mode, this.uiAdapter.getIntroduceHelper());

        if (this.arModeAdapter != null) {
            this.arModeAdapter.activate(modeName);
            // AR modes make the preview flow wait for a surface update.
            parent.getPreviewFlow().setWaitSurfaceUpdated(true);
            androidx.constraintlayout.solver.BuilderLog.debugText(new StringBuilder().append(modeName),
                    " setWaitSurfaceUpdated true for ar mode", "e");
        }
    }

    /**
     * Handle ar capture, and add special param.
     *
     * @param parameter the capture parameter to fill in
     */
    public final void addCaptureParameters(CaptureParameter parameter) {
        if (parameter == null) {
            return;
        }
        Log.debug("e", "add capture parameter");
        // Adds the mode name, the current material id and the music state ("on", "off" or "")
        // under the keys the capture pipeline reads.
        parameter.addParameter("ARMode", this.arModeAdapter.getModeName());
        parameter.addParameter("ARMaterial", this.arModeAdapter.getCurrentMaterialPath());
        parameter.addParameter("cosplay_mute", this.arModeAdapter.getMusicState());
    }

    /**
     * Creates one CaptureMode per type defined by EpModeAttrs.SUPPORT_CAPTURE_TYPES.
     *
     * @return the capture modes
     */
    @NonNull
    public final ArrayList<CaptureMode> createCaptureModes() {
        Collection<EpModeAttrs.ModeType> supportTypes = this.modeAttrs.get(EpModeAttrs.SUPPORT_CAPTURE_TYPES);
        ArrayList<CaptureMode> captureModes = new ArrayList<>();
        final String parentModeName = this.modeAttrs.get(EpModeAttrs.MODE_NAME);
        // Each listed type adds one mode, so a duplicate type adds two; types other than PHOTO and
        // VIDEO are skipped.
        for (EpModeAttrs.ModeType type : supportTypes) {
            switch (type) {
                case PHOTO:
                    captureModes.add(new EpControllerPhotoMode(this, parentModeName));
                    break;
                case VIDEO:
                    captureModes.add(new EpControllerVideoMode(this, parentModeName));
                    break;
                default:
                    continue;
            }
        }

        return captureModes;
    }

    /**
     * A callback to be invoked when deactive mode to do something like release resources.
     */
    public final void deactivateMode() {
        // Teardown stops the helpers before the mode: the UI, then the preview, then AR, then the
        // helper release, and finally the mode itself.
        this.uiAdapter.hideIntroduce();
        this.attrsController.deactivate();
        if (this.arModeAdapter != null) {
            this.arModeAdapter.deactivate();
        }
        ModeHelper helper = this.modeHelper;
        // The instanceof check also skips the release when the helper is null.
        if (helper instanceof ModeHelper) {
            helper.release();
        }
        this.epMode.deactive(helper);
    }

    /**
     * Get ep mode.
     *
     * @return the epmode
     */
    public final EpMode getEpMode() {
        return this.epMode;
    }

    /**
     * Get the mask of camera types
     *
     * @return mask of camera type defined by SUPPORT_CAMERAS, 1 for front and 2 for back, back if none
     */
    public final int getCameraMask() {
        // Front adds 1 and back adds 2, so both give 3. An empty or missing list gives 0, which is
        // returned as 2.
        Collection<?> cameraTypes = this.modeAttrs.get(EpModeAttrs.SUPPORT_CAMERAS);
        int cameraMask;
        if (cameraTypes != null) {
            cameraMask = cameraTypes.contains(EpModeAttrs.CameraType.FRONT) ? 1 : 0;
            if (cameraTypes.contains(EpModeAttrs.CameraType.BACK)) {
                cameraMask |= 2;
            }
        } else {
            cameraMask = 0;
        }
        return cameraMask == 0 ? 2 : cameraMask;
    }

    /**
     * Do something when preview state ready.
     */
    public final void notifyPreviewReady() {
        // Lets the preview controller reapply its state once the preview is ready.
        this.attrsController.reinitialize();
    }
}
