/*
 * Provides a back button for sessions that were not launched from the main entry. A
 * capture-process callback, registered on the mode's capture flow in attach, keeps an isRecording
 * flag that changes only while the mode is a video mode. On a user tap, set stops an active video
 * recording if one is running; otherwise it finishes the hosting activity. So a first tap during
 * recording ends the recording, and a second tap leaves.
 */
package com.huawei.camera2.uiservice.innerfunction;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoModeImpl;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.Collections;

/**
 * 返回功能提供类
 */
public class SystemBackFunction extends FunctionBase {

    /** 功能值. */
    private static final String VALUE = "system_back";

    /**
     * Written by the capture callbacks and read by set. It starts false, so before any capture
     * starts a tap finishes the activity.
     */
    private boolean isRecording = false;
    private CameraCaptureProcessCallback cameraCaptureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCompleted(CaptureParameter exposureParameter, TotalCaptureResult totalCaptureResult) {
            // The mode is checked on every event, so capture events from non-video modes leave the
            // flag untouched.
            if(env.getMode() instanceof VideoModeImpl) {
                isRecording = false;
            }
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            if(env.getMode() instanceof VideoModeImpl) {
                isRecording = true;
            }
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            // A failed capture also clears the flag, so the next tap finishes the activity instead
            // of trying to stop again.
            if(env.getMode() instanceof VideoModeImpl) {
                isRecording = false;
            }
        }
    };

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.SYSTEM_BACK;
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        super.attach(functionEnvironment);
        // Runs after super.attach. env.getMode() must be non-null here, otherwise attach throws.
        env.getMode().getCaptureFlow().addCaptureProcessCallback(cameraCaptureProcessCallback);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        if (functionEnvironment.getContext() instanceof Activity) {
            // Shown only when the context is an Activity that was not opened from the main entry;
            // any other context hides it.
            return !ActivityUtil.isEntryMain((Activity) functionEnvironment.getContext());
        }
        return false;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList(VALUE));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new UiElement().setValue(VALUE)
                .setIconId(R.drawable.ic_system_back)
                .setDescId(R.string.portrait3d_quit)
                .setViewId(R.id.feature_system_back_entrance);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        return VALUE;
    }

    @Override
    public boolean set(@NonNull String value, boolean realModify, boolean isUserAction, boolean flushRequest) {
        if (isUserAction) {
            // Both conditions are needed: a video mode that is not recording falls through to the
            // finish branch.
            if(env.getMode() instanceof VideoModeImpl && isRecording == true){
                Mode.CaptureFlow flow = env.getMode().getCaptureFlow();
                // stop is issued only when the flow is a VideoFlow. Otherwise the tap still
                // returns true without doing anything.
                if(flow instanceof VideoFlow){
                    ((VideoFlow) flow).stop();
                }
            }else if (env.getContext() instanceof Activity) {
                SecurityUtil.safeFinishActivity((Activity) env.getContext());
            }
            // Every user tap is reported as handled, even when neither branch acts.
            return true;
        }
        return false;
    }
}
