package helper.outline.common.util;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void refreshPreview(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // The mode and its preview flow are looked up at each call, so the parameters go to
        // whichever mode is current.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Adds a UI element with the given value and returns the elements.
     */
    public static FixedUiElements addValueElement(String value, FixedUiElements elements) {
        // The new element carries only a value; its other fields keep their defaults.
        return elements.add(new UiElement().setValue(value));
    }
}
