/*
 * Stores a two-value guide-line setting ("off" or "nine_part") and shows a view over the preview
 * area while the setting is on. The value is kept in the "persist_forever" store under the same
 * key by get and set. Any value other than "off" creates the view on first use, then adds it to
 * the preview area. Each set call then passes the value to the view, and the redraw runs on the UI
 * thread. attach registers this object on the event bus, and detach releases the view and removes
 * it again. The feature is offered only for the rear camera.
 */
package com.huawei.camera2.function.assistantline;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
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

public class AssistantLineFuntion extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_" + AssistantLineFuntion.class.getSimpleName();
    /**
     * Created on the first value other than "off" and reused after that; it stays null until then.
     */
    private AssistantLineView assistantLineView;
    public AssistantLineFuntion() {
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.ASSISTANT_LINE;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // Returns "off" when nothing has been stored yet, so the guide lines start hidden.
        return read("persist_forever", "assistant_line_extension", true, true, "off");
    }

    @Override
    public boolean set(String value, boolean persist, boolean fromUser, boolean fromAttach) {
        if (persist) {
            persist("persist_forever", "assistant_line_extension", true, true, value);
        }
        // Any value other than "off", including null, goes through this branch.
        if (!"off".equals(value)) {
            if (null == assistantLineView) {
                assistantLineView = new AssistantLineView(env.getContext(), env.getBus());
            }
            // Runs on every value other than "off", so the view is added again each time the
            // setting is turned on.
            env.getUiService().addViewIn(assistantLineView, Location.PREVIEW_AREA);
        }
        // For "off", the view only exists if an earlier call turned the setting on; it is updated
        // with "off" but stays in the preview area.
        if (null != assistantLineView) {
            assistantLineView.updateAssistantLineFunction(value);
            // The cast requires the environment context to be an Activity, or it throws
            // ClassCastException.
            ActivityUtil.runOnUiThread((Activity) env.getContext(), () -> assistantLineView.updateView(value));
        }
        return true;
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(String value) {
        return super.getConflictParams(value);
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(Context context) {
        return new FixedUiElements()
                .add(new UiElement().setValue("off").setTitleId(2131427630))
                .add(new UiElement().setValue("nine_part").setTitleId(2131427861))
                .setIconId(2130838484)
                .setTitleId(2131427629)
                .setViewId(R.id.feature_assistant_line);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("off",
                "nine_part"));
    }

    @Override
    public void attach(FunctionEnvironmentInterface env) {
        super.attach(env);
        env.getBus().register(this);
    }

    @Override
    public void detach(boolean forever) {
        super.detach(forever);
        // Skipped if the setting was never turned on, because no view was created.
        if (null != assistantLineView) {
            assistantLineView.release();
            env.getUiService().removeViewIn(assistantLineView, Location.PREVIEW_AREA);
        }
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface env) {
        return !env.isFrontCamera();
    }
}
