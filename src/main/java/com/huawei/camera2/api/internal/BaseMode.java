/*
 * Holds a mode's preview and capture flows and, on active(), applies each flow whose own active()
 * returns true, putting an EmptyFlow in place of a flow that returns false. Capture calls,
 * deactivation and the flow getters all use the applied flows, never the raw ones.
 */
package com.huawei.camera2.api.internal;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.ModeNameSetter;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;

import java.util.List;

public abstract class BaseMode implements Mode, ModeNameSetter {
    protected Mode.CaptureFlow previewFlow;
    protected Mode.CaptureFlow captureFlow;
    /**
     * Both applied flows start as EmptyFlow, so the NonNull getters and capture calls are served
     * even before active().
     */
    protected Mode.CaptureFlow previewFlowApplied = new EmptyFlow();
    protected Mode.CaptureFlow captureFlowApplied = new EmptyFlow();
    private String modeName;
    private DynamicModeGroup dynamicModeGroup;

    @Override
    public void active() {
        // The preview flow is activated before the capture flow; a subclass must set both raw
        // flows before active() is called.
        previewFlowApplied = previewFlow.active() ? previewFlow : new EmptyFlow();
        captureFlowApplied = captureFlow.active() ? captureFlow : new EmptyFlow();
    }

    @Override
    public void capture(CaptureParameter captureParameter) {
        // Capture goes to captureFlowApplied, so a flow whose active() returned false is not
        // reached and the EmptyFlow handles it instead.
        captureFlowApplied.capture(captureParameter);
    }

    @Override
    public void capture(List<Mode.CaptureFlow.PreCaptureHandler> list, CaptureParameter captureParameter) {
        captureFlowApplied.capture(list, captureParameter);
    }

    @Override
    public void deactive() {
        // Deactivates in reverse order: capture first, then preview.
        captureFlowApplied.deactive();
        previewFlowApplied.deactive();
    }

    @Override
    @NonNull
    public Mode.CaptureFlow getCaptureFlow() {
        // Returns the applied flow, so callers get an EmptyFlow when the capture flow refused to
        // activate.
        return captureFlowApplied;
    }

    @Override
    public DynamicModeGroup getDynamicModeGroup() {
        return dynamicModeGroup;
    }

    @Override
    public String getModeName() {
        return modeName;
    }

    @Override
    @NonNull
    public Mode.CaptureFlow getPreviewFlow() {
        return previewFlowApplied;
    }

    @Override
    public void setDynamicModeGroup(DynamicModeGroup dynamicModeGroup) {
        this.dynamicModeGroup = dynamicModeGroup;
    }

    @Override
    public void setModeName(String modeName) {
        this.modeName = modeName;
    }
}
