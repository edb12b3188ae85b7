/*
 * Post-capture handler that packs each captured image and a display orientation into a Data object
 * and gives it to the plugin's image callback. The capture promise is completed only after that
 * callback returns.
 */
package camera.ar;

import androidx.annotation.NonNull;

import com.huawei.camera.pluginsdk.Data;
import com.huawei.camera.pluginsdk.constant.EpActiveResult;
import com.huawei.camera.pluginsdk.constant.EpImage;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LandscapeUtil;

final class ImageCallbackHandler implements Mode.CaptureFlow.PostCaptureHandler {
    final ArPreviewController controller;
    final EpActiveResult.ImageCallback imageCallback;

    ImageCallbackHandler(ArPreviewController controller, EpActiveResult.ImageCallback imageCallback) {
        this.controller = controller;
        this.imageCallback = imageCallback;
    }

    @Override
    public final int getRank() {
        // Returns a fixed rank of 0.
        return 0;
    }

    @Override
    public final void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
        // The orientation comes from the camera characteristics held by the controller's mode
        // context, combined with the UI rotation that LandscapeUtil returns for 0.
        Data data = new Data()
                .put(EpImage.IMAGE, captureData.getImage())
                .put(EpImage.ORIENTATION, CameraUtil.getDisplayOrientation(controller.modeContext.getCharacteristics(), LandscapeUtil.getUiRotateDegreeToPost(0)));
        imageCallback.onImage(data);
        // Because done is called after onImage, a slow callback holds up this step of the capture
        // flow.
        promise.done();
    }
}
