/*
 * Provides two static helpers: one hands a capture parameter to the preview flow of the mode the
 * function environment returns, and the other joins two texts with +.
 */
package androidx.constraintlayout.widget;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class SharedSteps {
    private SharedSteps() {
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void capturePreviewFlow(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // The mode is looked up through env on every call, so each capture goes to the preview
        // flow of whatever mode env returns at that moment.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Joins the two texts.
     */
    public static String concat(String first, String second) {
        return first + second;
    }
}
