/*
 * Photo capture mode that hands control to an external mode controller. init fills the base
 * attributes after super.init and takes the supported cameras from the controller's mask. active
 * binds the controller to the live mode and registers a pre-capture handler that forwards each
 * capture's parameters to it, and deactive unbinds it. The feature list is fixed, and the
 * configuration is derived from the attributes.
 */
package app.mode;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.ConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.plugin.external.adapter.EpModeController;

import java.util.Arrays;
import java.util.List;

/**
 * Photo mode whose capture is driven by the external mode controller passed in; the mode name
 * comes from the caller.
 */
public final class EpControllerPhotoMode extends AbstractPhotoMode {

    private final String modeName;
    /**
     * Shared by init, active, the pre-capture handler and deactive. A null controller fails at
     * init's getCameraMask call.
     */
    private final EpModeController adapter;

    /**
     * Only stores both arguments; the mode name is applied to the attributes later, in init.
     */
    public EpControllerPhotoMode(EpModeController adapter, String modeName) {
        // Passing null to the super constructor leaves the mode to be supplied by the base class.
        super(null);
        this.adapter = adapter;
        this.modeName = modeName;
    }

    @Override
    public final void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController manager) {
        super.init(environment, manager);
        // Attributes must be set after super.init, which creates this.attributes and this.context.
        this.attributes.setModeName(this.modeName);
        // Photo capture is marked SINGLE_CAPTURE, while the video counterpart in this package uses
        // VIDEO_CAPTURE.
        this.attributes.setModeType(ModeType.SINGLE_CAPTURE);
        this.attributes.setSupportedEntryType(48);
        // The description is read from this.context by resource id, so the text follows the device
        // locale.
        this.attributes.setShutterButtonPreviewDescription(this.context.getString(2131886686));
        // Supported cameras follow the adapter's camera mask rather than a fixed set.
        this.attributes.setSupportedCamera(this.adapter.getCameraMask());
        this.attributes.setSwitchPhotoVideoMode(null);
    }

    @Override
    public final void active() {
        // Base activation runs before this.mode's capture flow is read below.
        super.active();
        // Shot-to-shot optimisation is turned off only when the capture flow is the
        // CaptureFlowImpl type; other flows are left unchanged.
        if (this.mode.getCaptureFlow() instanceof CaptureFlowImpl) {
            ((CaptureFlowImpl)this.mode.getCaptureFlow()).disableShot2ShotOptimize();
        }

        this.attributes.getShutterButtonDrawable();
        // The adapter is bound to the live mode before the pre-capture handler is added, so the
        // handler's parameters reach an active controller.
        this.adapter.activateMode(this.mode, this.modeName);
        this.mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override public final int getRank() {
                return 0;
            }

            // The promise is resolved before parameters are forwarded, so capture continues
            // without waiting on the adapter.
            @Override public final void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
                promise.done();
                EpControllerPhotoMode.this.adapter.addCaptureParameters(parameter);
            }
        });
    }

    /**
     * super.deactive runs first, then the adapter is released from this mode.
     */
    @Override
    public final void deactive() {
        super.deactive();
        // This reverses the order in active: there the base runs before activateMode, and here the
        // base is deactivated before the controller is released.
        this.adapter.deactivateMode();
    }

    /**
     * Fixed list; the order carries no meaning for callers of Arrays.asList.
     */
    @NonNull
    @Override
    public final List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface environmentInterface) {
        // Returns the same 21 features whatever environmentInterface holds, since it is not read.
        // Arrays.asList gives a fixed-size list, so a caller that adds or removes gets
        // UnsupportedOperationException.
        return Arrays.asList(
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.PHOTO_RESOLUTION,
                FeatureId.ZOOM,
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.AUTO_WATERMARK,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.ASSISTANT_LINE,
                FeatureId.WATER_DROP_TIMER_CAPTURE,
                FeatureId.LOCATION,
                FeatureId.TOUCH_CAPTURE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.SMILE_CAPTURE,
                FeatureId.MIRROR,
                FeatureId.PREFER_STORAGE,
                FeatureId.VOICE_CAPTURE_MODE,
                FeatureId.IMAGE_ADJUST,
                FeatureId.MOVE_CAPTURE_BUTTON
        );
    }

    @Override
    public final Configuration getConfiguration() {
        // Reflects the attributes as they stand at call time, including the name, type and camera
        // mask set in init.
        return ConfigurationBuilder.of(this.attributes);
    }
}
