/*
 * Before each capture continues, this pre-capture handler adds whether the shared background
 * player is playing to that capture's parameters.
 */
package app.velsalia;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaPlayHelper;

final class MusicPreCaptureHandler extends Mode.CaptureFlow.PreCaptureHandler {
    @Override
    public int getRank() {
        return 126;
    }

    @Override
    public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
        Log.debug(VlogMusicFunction.TAG, "current music state is " + MediaPlayHelper.getInstance().isPlaying());
        // The boolean becomes the string "true" or "false", and calling done afterwards lets the
        // capture flow move past this handler.
        captureParameter.addParameter("velsaLiaMusicState", "" + MediaPlayHelper.getInstance().isPlaying());
        promise.done();
    }
}
