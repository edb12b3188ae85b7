package com.huawei.camera2.api.internal;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

/**
 * It provide the wrappers of {@link Mode#getCaptureFlow()} or {@link Mode#getPreviewFlow()},
 * It is {@link #getInstance()} to get {@link #emptyMode} for more details.
 *
 */

@SuppressFBWarnings("DC_DOUBLECHECK")
public class EmptyMode implements Mode {

    private static final String MODE_NAME = "EmptyMode";
    private static EmptyMode emptyMode;

    /**
     * Get the shared mode that does nothing; its flows are new {@link EmptyFlow} instances.
     *
     * @return {@link #emptyMode}
     */
    public static synchronized EmptyMode getInstance() {
        if (emptyMode == null) {
            emptyMode = new EmptyMode();
        }
        return emptyMode;
    }

    @Override
    public void capture(CaptureParameter parameter) {

    }

    @Override
    public void active() {

    }

    @Override
    public void deactive() {

    }

    @Override
    @NonNull
    public CaptureFlow getCaptureFlow() {
        // Returns a new flow on every call, so two calls never give the same object; don't compare
        // flows by identity or keep state in them.
        return new EmptyFlow();
    }

    @Override
    @NonNull
    public CaptureFlow getPreviewFlow() {
        // Same as the capture flow: a new EmptyFlow each call.
        return new EmptyFlow();
    }

    @Override
    public String getModeName() {
        return MODE_NAME;
    }

    @Override
    public DynamicModeGroup getDynamicModeGroup() {
        // No dynamic mode group; callers must handle null.
        return null;
    }

    @Override
    public void capture(List<Mode.CaptureFlow.PreCaptureHandler> preCaptureHandlers,
                        CaptureParameter parameter) {

    }
}
