/*
 * Binds one feature's renderer to the ui service: when the renderer reports a new value, the
 * captured service, mode environment, feature id, function and conflict filter are handed with
 * that value to UiServiceImpl.handleFeatureValueSelected.
 */
package app.ui.layout;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.uiservice.FunctionConflictFilterInterface;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;

import app.conflict.FeatureConflictFilter;
import app.mode2.ModeEnvironment;

/**
 * 功能值变化监听器
 */
public final class FeatureValueChangeListener implements RendererInterface.OnValueChangeListener {
    public final UiServiceImpl uiService;
    public final FunctionEnvironmentInterface functionEnv;
    public final FeatureId featureId;
    public final FunctionInterface function;
    public final FunctionConflictFilterInterface conflictFilter;

    /**
     * The mode environment and conflict filter are kept only through their interface types, which
     * is all the handler call needs.
     */
    public FeatureValueChangeListener(UiServiceImpl uiService, ModeEnvironment contextInfo,
            FeatureId featureId, FunctionInterface function, FeatureConflictFilter conflictFilter) {
        this.uiService = uiService;
        this.functionEnv = contextInfo;
        this.featureId = featureId;
        this.function = function;
        this.conflictFilter = conflictFilter;
    }

    @Override
    public final void onValueChanged(String value, String value2) {
        UiServiceImpl.handleFeatureValueSelected(uiService, functionEnv, featureId, function, conflictFilter, value);
    }
}
