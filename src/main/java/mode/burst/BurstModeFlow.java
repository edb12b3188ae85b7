/*
 * Mode that sends capture calls to a burst capture flow when that flow activates and to an empty
 * flow otherwise, while preview always uses a burst preview flow. The constructor builds every
 * flow up front. active picks the current capture flow, and capture, deactive and getCaptureFlow
 * all go to that choice.
 */
package mode.burst;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.internal.BurstPreviewFlowImpl;
import com.huawei.camera2.api.internal.EmptyFlow;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.ModeNameSetter;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.utils.PluginContext;

import java.util.List;

public final class BurstModeFlow implements Mode, ModeNameSetter {

    private final BurstFlowImpl burstFlow;

    private final EmptyFlow emptyFlow;

    /**
     * Starts as its own empty flow, so capture and deactive before active never reach a null flow.
     */
    private BaseFlow currentFlow;

    private final BurstPreviewFlowImpl previewFlow;

    private String modeName;

    public BurstModeFlow(@NonNull PluginContext pluginContext, @NonNull CameraService cameraService, @NonNull CameraEnvironment cameraEnvironment, @NonNull BurstFlowImpl.BurstCountListener burstCountListener) {
        this.burstFlow = new BurstFlowImpl(pluginContext, cameraService, cameraEnvironment, burstCountListener);
        this.previewFlow = new BurstPreviewFlowImpl(cameraService, cameraEnvironment.get(StartPreviewManager.class), 1);
        this.emptyFlow = new EmptyFlow();
        this.currentFlow = new EmptyFlow();
    }

    @Override
    public final void active() {
        // If the burst flow's active() returns false, the shared empty flow is used; deactive then
        // goes to that empty flow, not to the burst flow.
        this.currentFlow = this.burstFlow.active() ? this.burstFlow : this.emptyFlow;
    }

    @Override
    public final void capture(CaptureParameter captureParameter) {
        this.currentFlow.capture(captureParameter);
    }

    @Override
    public final void capture(List<Mode.CaptureFlow.PreCaptureHandler> list, CaptureParameter captureParameter) {
    }

    @Override
    public final void deactive() {
        this.currentFlow.deactive();
    }

    @Override
    @NonNull
    public final CaptureFlow getCaptureFlow() {
        // Returns whichever flow the last active picked, so callers get the empty flow when burst
        // activation failed.
        return this.currentFlow;
    }

    @Override
    public final DynamicModeGroup getDynamicModeGroup() {
        return null;
    }

    @Override
    public final String getModeName() {
        return this.modeName;
    }

    @Override
    @NonNull
    public final CaptureFlow getPreviewFlow() {
        return this.previewFlow;
    }

    @Override
    public final void setDynamicModeGroup(DynamicModeGroup dynamicModeGroup) {
    }

    @Override
    public final void setModeName(String modeName) {
        // Stored only for getModeName; nothing else here reads it.
        this.modeName = modeName;
    }
}
