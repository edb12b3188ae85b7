/*
 * Camera function that turns on smart capture by setting CaptureRequestEx's smart-capture enable
 * key to 1 on both the capture and preview flows just before a mode attaches. Availability is
 * delegated to CustomConfigurationUtil.isAiAvailable. While attached, the function is registered
 * on the event bus. prepareFunctionUi builds an introduction view once and then a tip
 * configuration that shows it, unless CustomConfigurationUtil.isNova() is true, in which case no
 * introduction view is kept.
 */
package com.huawei.camera2.function.smartcapturescene;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2ex.CaptureRequestEx;

public class AiCameraExtension extends FunctionBase {
    // Introduce view
    private View introduceView;

    /**
     * constructor
     */
    public AiCameraExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * set smart capture parameter
     */
    private void setAiParameter(Mode mode) {
        if (mode != null) {
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_ENABLE, (byte) 1);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_ENABLE, (byte) 1);
            // After both flows hold the key, a preview capture is issued with a null callback.
            mode.getPreviewFlow().capture(null);
        }
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Registered after the base attach and unregistered before the base detach, so bus events
        // arrive only while attached.
        this.bus.register(this);
    }

    @Override
    public void detach() {
        this.bus.unregister(this);
        super.detach();
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        return super.getBaseTipConfigurationBuilder().name("smart_capture").tipHint(introduceView, true);
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics sc) {
        return CustomConfigurationUtil.isAiAvailable(this.context, sc);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics sc) {
        super.onCameraOpened(sc);
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        // Set in preAttach so the key is already on both flows when the mode attaches.
        setAiParameter(mode);
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        if (CustomConfigurationUtil.isNova()) {
            this.introduceView = null;
            // Returns before the tip setup, so no tip configuration is created here in this case.
            return;
        }
        if (this.introduceView == null) {
            String introduceText = this.context.getString(R.string.introduce_smart_capture_ai);
            int[] introduceImage = new int[] {R.drawable.image_smart_capture_introduce_1, R.drawable.image_smart_capture_introduce_2};
            this.introduceView = DevkitUiUtil.getCommonIntroduceView(this.context,introduceImage,new String[] {introduceText}, DevkitUiUtil.ModeIntroduceType.DOUBLE, this.bus);
        }
        // Built after introduceView because initTipConfiguration passes that view as the tip hint;
        // created once and then reused.
        if (this.tipConfiguration == null) {
            this.tipConfiguration = initTipConfiguration();
        }
    }
}
