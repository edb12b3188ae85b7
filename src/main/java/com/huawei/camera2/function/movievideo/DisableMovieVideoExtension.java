/*
 * A movie-video variant that keeps the bordered narrow-preview presentation switched off. On
 * attach it hides the border views and posts a full-screen-narrow event with zero size and zero
 * margin, the same event the enabled variant posts when the preview size does not match. Its
 * availability check is identical to the enabled variant's.
 */
package com.huawei.camera2.function.movievideo;

import android.content.Context;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

public class DisableMovieVideoExtension extends MovieVideoExtensionBase {
    public DisableMovieVideoExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        hideBorderView();
        // Zero size and zero margin match the event the enabled variant posts in its non-matching
        // branch.
        bus.post(new GlobalChangeEvent.FullScreenNarrowEvent(new Size(0, 0), 0));
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        Integer intelligentVideoSupport = characteristics.get(CameraCharacteristicsEx.HUAWEI_AI_VIDEO_SUPPORT);
        // A missing characteristic counts as unsupported; a nonzero value also needs the custom
        // configuration flag to be on.
        return ((intelligentVideoSupport != null) && (intelligentVideoSupport != 0)) && CustomConfigurationUtil.isAiMovieEnabled();
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
    }
}
