/*
 * Turns an "on"/"off" touch-to-capture setting into a focus-state listener. While the setting is
 * on, a focus start with focusing set posts two touch events to the event bus on the main thread,
 * and the next onFocused after it reports true once. get resolves the value from disabled and
 * restore-default flags, then the persisted value, then a configured default. set saves only
 * UI-driven changes and adds or removes the listener unless only status persistence is active.
 * Turning the feature on also asks target tracking to restore its default.
 */
package com.huawei.camera2.function.rallerex;

import app.shared.helper.util.LogHelper;

import android.content.Context;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.service.FocusStateCallbackImpl;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RalleRexFunction extends FunctionBase {
    private FocusService.FocusStateCallback onFocusStateChangedListener = new FocusStateCallbackImpl() {
        // True from a focusing start until the next onFocused or onCancelled; it links a
        // touch-driven focus start to its completion.
        private boolean touchPending;

        @Override
        public void onStart(Point point, boolean focusing) {
            // Assigned even when focusing is false, which clears any earlier pending touch.
            touchPending = focusing;
            if (focusing) {
                // Events are posted from the main thread through the environment's bus, whatever
                // thread reports the focus start.
                HandlerThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.postTouchEvent(0, "touch", env.getBus());
                        LogHelper.postTouchEvent(1, "touch", env.getBus());
                    }
                });
            }
        }

        @Override
        public boolean onFocused(boolean success, boolean continuous) {
            if (touchPending) {
                touchPending = false;
                return true;
            }
            return false;
        }

        @Override
        public void onCancelled() {
            touchPending = false;
        }
    };

    /**
     * Silently does nothing when the platform has no FocusService.
     */
    private void addTouchListener() {
        FocusService focusService = env.getPlatformService().getService(FocusService.class);
        if (focusService != null) {
            focusService.addStateCallback(onFocusStateChangedListener);
        }
    }

    private void removeTouchListener() {
        FocusService focusService = env.getPlatformService().getService(FocusService.class);
        if (focusService != null) {
            focusService.removeStateCallback(onFocusStateChangedListener);
        }
    }

    @Override
    public void detach(boolean isOnlyPersistStatus) {
        super.detach(isOnlyPersistStatus);
        // Runs after the base detach so the listener does not outlive the attachment.
        removeTouchListener();

    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        List<String> supportedValues = Arrays.asList("on", "off");
        return new ValueSet().setValues(supportedValues);
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.TOUCH_CAPTURE;
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return LogHelper.addValueElement("on", new FixedUiElements())
                .add(new UiElement().setValue("off"))
                .setIconId(R.drawable.ic_camera_setting_touch)
                .setTitleId(R.string.touch_to_capture_title)
                .setViewId(R.id.feature_rallerex);
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface param) {
        // Disabled wins over everything; then restore-default gives "off"; otherwise the persisted
        // value is read. Example: not disabled, no restore, nothing persisted, configured default
        // "on" gives "on".
        if (param.isDisabled()) {
            return "off";
        }
        String result;
        if (param.isRestoreDefault()) {
            result = "off";
        } else {
            result = read("persist_forever", "touch_capture_extension",
                    false, false, null);
        }
        // Reached when read yields null; any configured default other than exactly "on" maps to
        // "off".
        if (result == null) {
            result = "on".equals(CustomConfigurationUtilHelper.getFrontTouchSnapshotEnabledDefault()) ? "on" : "off";
        }
        return result;
    }

    @Override
    public boolean set(@NonNull String value, boolean isTriggeredByUi, boolean isNeedForce,
                       boolean isNeedCheckValueIfForce) {
        // Only UI-triggered changes are saved; values pushed programmatically are applied without
        // being persisted.
        if (isTriggeredByUi) {
            persist("persist_forever", "touch_capture_extension",
                    false, false, value);
        }
        // When only status persistence is active, the value is saved but no listener is added or
        // removed.
        if (isOnlyPersistStatus) {
            return true;
        }

        // Anything other than exactly "on", including unexpected strings, removes the listener.
        if ("on".equals(value)) {
            addTouchListener();
        } else {
            removeTouchListener();
        }

        return true;
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        // Returns null for "off" or any other value, meaning no conflicts.
        Map<FeatureId, ConflictParamInterface> conflictParams = null;
        if ("on".equals(value)) {
            // Touch capture on restores target tracking to its default.
            conflictParams = new HashMap<>(0);
            conflictParams.put(FeatureId.TARGET_TRACKING,
                    new ConflictParam().restoreDefault().persist());
        }
        return conflictParams;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // Availability and device support are the same check, so both are false whenever the
        // reduced mode-and-settings configuration is on.
        return !CustomConfigurationUtil.needReduceModeAndsetting();
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface environment) {
        return isAvailable(environment);
    }
}
