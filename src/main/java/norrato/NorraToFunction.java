/*
 * Camera plugin function that turns on the norraToEnable metadata in both the capture and preview
 * flows of the mode it attaches to, and supplies an introduction tip. preAttach sets the
 * parameters, attach registers on the event bus, and detach unregisters before the base detach.
 * prepareFunctionUi builds the tip view lazily and then the tip configuration that references it.
 * Availability follows the AI availability check for the camera characteristics.
 */
package norrato;

import com.huawei.camera.R;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import app.ui.CaptureMetadataKeys;

/**
 * Smart capture function.
 *
 */
public final class NorraToFunction extends FunctionBase {
    /**
     * Built once and then reused. It is cleared on Nova configurations, where no tip view is made.
     */
    private View tipView;

    public NorraToFunction(FunctionConfiguration configuration) {
        super(null, configuration);
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        // mode is annotated NonNull but still checked, so a null mode runs only the base
        // preAttach.
        if (mode != null) {
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.norraToEnable, (byte) 1);
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.norraToEnable, (byte) 1);
            // The preview capture is issued only after both flows carry the flag.
            mode.getPreviewFlow().capture(null);
        }
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // This registration is undone in detach.
        bus.register(this);
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        // On Nova, tipView is cleared and the method returns before tipConfiguration is touched,
        // so any existing configuration is kept.
        if (CustomConfigurationUtil.isNova()) {
            tipView = null;
            return;
        }

        if (tipView == null) {
            String describeText = context.getString(R.string.smart_capture_description);
            tipView = DevkitUiUtil.getCommonIntroduceView(context, new int[]{
                    R.drawable.tip_guide_mode_gallery, R.drawable.tip_guide_mode_viewfinder},
                    new String[]{describeText}, DevkitUiUtil.ModeIntroduceType.DOUBLE, bus);
        }

        // The configuration captures tipView, so it is created after the view. Once it is set, it
        // is not rebuilt.
        if (tipConfiguration == null) {
            tipConfiguration = initTipConfiguration();
        }
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // tipHint receives tipView, which is still null if this runs before prepareFunctionUi has
        // built the view.
        return getBaseTipConfigurationBuilder().name("smart_capture").tipHint(tipView, true);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        return CustomConfigurationUtil.isAiAvailable(context, characteristics);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
    }

    @Override
    public void detach() {
        bus.unregister(this);
        super.detach();
    }
}
