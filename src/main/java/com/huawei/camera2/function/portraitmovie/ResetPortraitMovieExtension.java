package com.huawei.camera2.function.portraitmovie;

import android.content.Context;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.movievideo.MovieVideoExtensionBase;
import com.huawei.camera2.utils.CameraUtil;

/**
 * Provide unavailable portrait movie when in other mode
 */
public class ResetPortraitMovieExtension extends MovieVideoExtensionBase {
    /**
     * Constructor of portrait movie extension
     *
     * @param context the context of activity
     * @param functionConfiguration function configuration
     */
    public ResetPortraitMovieExtension(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    /**
     * The reset function is offered only on cameras that support portrait movie.
     */
    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics cc) {
        return CameraUtil.isPortraitMovieSupported(cc);
    }

    /**
     * Hide the movie borders and post a disabled portrait movie event
     *
     * @param mode the attached mode
     */
    @Override
    public void attach(@NonNull Mode mode) {
        // Runs on every attach in the supported capture modes, so the borders never carry over
        // from portrait movie mode.
        super.attach(mode);
        hideBorderView();
        // A zero size and zero margin mark the disabled state for listeners of the portrait movie
        // event.
        bus.post(new GlobalChangeEvent.PortraitMovieEvent(false, new Size(0, 0), 0));
    }
}
