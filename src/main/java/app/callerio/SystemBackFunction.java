/*
 * Provides a back entry, shown only when the camera was not opened from the main entry. It either
 * stops an ongoing video recording or finishes the Activity. attach registers a capture-process
 * callback on the current mode's capture flow, and while the mode is a video mode that callback
 * keeps the videoRecording flag in step with capture start, completion and failure. set reads the
 * flag to choose between posting a command to the video flow and closing the Activity.
 */
package app.callerio;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.CommandById;

import com.huawei.camera2.api.internal.BaseFlow;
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

public final class SystemBackFunction extends FunctionBase {
    private static final String VALUE_BACK = "system_back";

    /**
     * Written by the callback on capture events and read by set; stays false until a video capture
     * starts.
     */
    private boolean videoRecording = false;
    private CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessCompleted(CaptureParameter cp, TotalCaptureResult result) {
            // Each callback checks the current mode, so captures in non-video modes leave the flag
            // unchanged.
            if (env.getMode() instanceof VideoModeImpl) {
                videoRecording = false;
            }
        }

        @Override
        public final void onCaptureProcessFailed(CaptureFailure failure) {
            if (env.getMode() instanceof VideoModeImpl) {
                videoRecording = false;
            }
        }

        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType userEvent) {
            if (env.getMode() instanceof VideoModeImpl) {
                videoRecording = true;
            }
        }
    };

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // The mode must be non-null at attach, because it is dereferenced here without a check.
        env.getMode().getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface param) {
        return VALUE_BACK;
    }

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.SYSTEM_BACK;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList(VALUE_BACK));
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        return new UiElement().setValue(VALUE_BACK).setIconId(R.drawable.ic_exit).setDescId(R.string.back).setViewId(R.id.menu_back);
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // A non-Activity context hides the entry, because the entry point can only be read from an
        // Activity.
        if (environment.getContext() instanceof Activity) {
            return !ActivityUtil.isEntryMain((Activity) environment.getContext());
        }
        return false;
    }

    @Override
    public final boolean set(@NonNull String value, boolean immediate, boolean fromUser, boolean cancel) {
        if (!fromUser) {
            return false;
        }
        // While video is recording, back goes to the capture flow instead of closing the screen.
        // If that flow is not a VideoFlow, nothing is posted, yet true is still returned.
        if (env.getMode() instanceof VideoModeImpl && videoRecording) {
            Mode.CaptureFlow captureFlow = env.getMode().getCaptureFlow();
            if (captureFlow instanceof VideoFlow) {
                // The command is posted to the capture callback handler rather than run inline, so
                // it executes on that handler's thread.
                BaseFlow.getCaptureCallbackHandler().post(new CommandById(captureFlow, 28));
            }
        } else if (env.getContext() instanceof Activity) {
            Activity c = (Activity) env.getContext();
            SecurityUtil.safeFinishActivity(c);
        }
        return true;
    }
}
