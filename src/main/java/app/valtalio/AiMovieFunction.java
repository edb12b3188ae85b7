/*
 * Function for the AI movie mode: it is available only when the camera reports a non-zero
 * aiMovieModeSupported value and the custom configuration enables AI movie. Attaching it hides the
 * border views and posts a full-screen-narrow event with a 0x0 size and zero margin; detach and
 * preAttach only delegate to the base class.
 */
package app.valtalio;

import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import app.ui.CameraCapabilityKeys;

public final class AiMovieFunction extends ValtaLioBase
{
    public AiMovieFunction(FunctionConfiguration configuration)
    {
        super(configuration);
    }

    @Override
    public void attach(@NonNull Mode mode)
    {
        super.attach(mode);
        hideBorders();
        Bus bus = this.bus;
        if (bus != null)
        {
            bus.post(new GlobalChangeEvent.FullScreenNarrowEvent(new Size(0, 0), 0));
        }
    }

    @Override
    public void detach()
    {
        super.detach();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics)
    {
        Integer supportMovie = characteristics.get(CameraCapabilityKeys.aiMovieModeSupported);
        // A missing key and a value of 0 both mean unsupported; the null check runs first, so the
        // comparison never unboxes null.
        return supportMovie != null && supportMovie != 0 && CustomConfigurationUtil.isAiMovieEnabled();
    }

    @Override
    public void preAttach(@NonNull Mode mode)
    {
        super.preAttach(mode);
    }
}
