/*
 * Hooks into the capture flow ahead of each capture: when the flow calls handle, it reads the
 * shared media player's state, stores it on the capture parameters, and completes the promise so
 * the capture flow can move on.
 */
package app.velsalia;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;

/**
 * Pre-capture step that records whether music is playing as the "velsaLiaMusicState"
 * parameter ("true"/"false") for later capture stages.
 */
final class PlayStateCaptureHandler extends Mode.CaptureFlow.PreCaptureHandler {
    @Override
    public int getRank() {
        // Rank that the capture flow uses to place this handler among the other pre-capture
        // handlers.
        return 126;
    }

    @Override
    public void handle(@NonNull CaptureParameter param, @NonNull Promise promise) {
        Log.debug("VelsaLiaVideoMusicFunction", "current music state is "
                + MediaPlayHelper.getInstance().isPlaying());
        param.addParameter("velsaLiaMusicState", MediaPlayHelper.getInstance().isPlaying() + "");
        promise.done();
    }
}
