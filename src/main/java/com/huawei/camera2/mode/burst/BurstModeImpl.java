/*
 * Acts as the mode behind BurstMode and routes captures to a flow chosen at activation. active
 * uses the burst flow if that flow's own active() succeeds and an empty flow otherwise. capture,
 * deactive and getCaptureFlow then all go to the chosen flow, while the preview flow is fixed at
 * construction. Before the first active(), the applied flow is a separate empty flow instance.
 */
package com.huawei.camera2.mode.burst;

import android.content.Context;
import android.hardware.camera2.CameraDevice;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.internal.BurstPreviewFlowImpl;
import com.huawei.camera2.api.internal.EmptyFlow;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.ModeNameSetter;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.controller.startstream.StartPreviewManager;

import java.util.List;

/**
 * Burst mode implement
 */
public class BurstModeImpl implements Mode, ModeNameSetter {

    /**
     * Fallback used when the burst flow fails to activate.
     */
    private final Mode.CaptureFlow emptyFlow;
    private final Mode.CaptureFlow burstFlow;
    private final Mode.CaptureFlow previewFlow;
    /**
     * The flow that receives capture and deactive calls; it is replaced on every active().
     */
    private Mode.CaptureFlow burstFlowApplied;
    private String modeName;

    /**
     * Constructor of BurstModeImpl
     *
     * @param context context
     * @param cameraService camera service
     * @param tipConfiguration tip configuration
     * @param cameraEnvironment camera environment
     * @param burstCountListener burst count listener
     */
    public BurstModeImpl(@NonNull Context context, @NonNull CameraService cameraService,
            @NonNull TipConfiguration tipConfiguration, @NonNull CameraEnvironment cameraEnvironment,
            @NonNull BurstFlowImpl.BurstCountListener burstCountListener) {

        burstFlow = new BurstFlowImpl(context, cameraService, cameraEnvironment,
                burstCountListener);
        // Preview uses the standard preview template together with the start-preview manager taken
        // from the environment.
        previewFlow = new BurstPreviewFlowImpl(cameraService, cameraEnvironment.get(StartPreviewManager.class),
                CameraDevice.TEMPLATE_PREVIEW);
        emptyFlow = new EmptyFlow();
        burstFlowApplied = new EmptyFlow();
    }

    @Override
    public void active() {
        // Callers of getCaptureFlow must ask after this call, because the returned flow can change
        // here.
        if (burstFlow.active()) {
            burstFlowApplied = burstFlow;
        } else {
            burstFlowApplied = emptyFlow;
        }
    }

    @Override
    public void deactive() {
        // Only the applied flow is deactivated; after a fallback to the empty flow, the burst flow
        // is not touched here.
        burstFlowApplied.deactive();
    }

    @Override
    public void capture(CaptureParameter captureParameter) {
        burstFlowApplied.capture(captureParameter);
    }

    @Override
    public void capture(List<Mode.CaptureFlow.PreCaptureHandler> list, CaptureParameter captureParameter) {
        // do nothing
    }

    @NonNull
    @Override
    public Mode.CaptureFlow getCaptureFlow() {
        return burstFlowApplied;
    }

    @NonNull
    @Override
    public Mode.CaptureFlow getPreviewFlow() {
        return previewFlow;
    }

    @Override
    public DynamicModeGroup getDynamicModeGroup() {
        // No dynamic mode group is kept, so this is always null.
        return null;
    }

    @Override
    public void setDynamicModeGroup(DynamicModeGroup dynamicModeGroup) {
        // do nothing
    }

    @Override
    public void setModeName(String name) {
        // Stays null until set; getModeName returns whatever was last stored here.
        this.modeName = name;
    }

    @Override
    public String getModeName() {
        return this.modeName;
    }
}
