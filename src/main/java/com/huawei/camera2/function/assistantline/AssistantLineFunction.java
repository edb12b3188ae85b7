/*
 * Provides the on/off grid overlay setting for the camera preview, with the two values "off" and
 * "nine_part", stored under the "assistant_line_extension" key. set stores the value when asked
 * and creates an AssistantLineView on first use of a value other than "off". It adds that view to
 * the preview area, hands it the value and schedules a redraw on the UI thread. detach releases
 * the view, takes it out of the preview area and resets its size flag, so the next preview size
 * event redraws it from scratch. get reports "off" while the conflict parameter is disabled and
 * the stored value otherwise.
 */
package com.huawei.camera2.function.assistantline;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.utils.ActivityUtil;

import java.util.Arrays;
import java.util.Map;

/**
 * Assistant line Function.
 */
public class AssistantLineFunction extends FunctionBase {
    private AssistantLineView assistantLineView;

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        // register event subscriber
        env.getBus().register(this);
    }

    @Override
    public void detach(boolean isOnPause) {
        super.detach(isOnPause);
        // The view exists only after set has received a value other than "off", so a detach before
        // that does nothing.
        if (assistantLineView != null) {
            assistantLineView.release();
            env.getUiService().removeViewIn(assistantLineView, Location.PREVIEW_AREA);
            // With the flag false, isNeedUpdateView returns true on the next
            // PreviewLayoutSizeChanged even if the size has not changed. onLayout also ignores
            // size changes until that event arrives.
            assistantLineView.setInitPreviewLayoutSize(false);
        }
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface param) {
        if (param.isDisabled()) {
            return "off";
        }
        // Reads with the same scope, key and flags that set uses when it persists, so a stored
        // value comes back here.
        return read("persist_forever", "assistant_line_extension", false, true, "off");
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String currentValue) {
        return super.getConflictParams(currentValue);
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.ASSISTANT_LINE;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList(new String[]{"off", "nine_part"}));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements().add(new UiElement().setValue("off")
                        .setTitleId(R.string.assistant_line_off))
                .add(new UiElement().setValue("nine_part")
                        .setTitleId(R.string.grid))
                .setIconId(R.drawable.ic_camera_setting_grid)
                .setTitleId(R.string.assistant_design)
                .setViewId(R.id.feature_assistant_line);
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean needPlay, boolean needUpdateUi) {
        if (needPersist) {
            persist("persist_forever", "assistant_line_extension", false, true, value);
        }
        Context context = env.getContext();
        // "off" neither creates nor adds the view; an existing view stays attached and updateView
        // hides it with GONE.
        if (!"off".equals(value)) {
            if (assistantLineView == null) {
                assistantLineView = new AssistantLineView(context, env.getBus());
            }
            env.getUiService().addViewIn(assistantLineView, Location.PREVIEW_AREA);
        }
        // Reached only when "off" arrives before any view was created; there is nothing to hide,
        // so the call succeeds without work.
        if (assistantLineView == null) {
            return true;
        }
        if (context instanceof Activity) {
            // The value is stored on the calling thread before the redraw is queued, so the queued
            // updateView reads the new value.
            assistantLineView.updateAssistantLineFunction(value);
            ActivityUtil.runOnUiThread((Activity) context, () -> {
                if (assistantLineView != null) {
                    assistantLineView.updateView();
                }
            });
        }
        return true;
    }

}
