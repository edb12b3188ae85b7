package com.huawei.camera2.function.focus;

import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.ui.Indicator;

/**
 * Assist Generator. Create assist objects with indicator and operator
 */
public interface AssistGenerator {

    /**
     * Init assist generator with context, operator controller
     *
     * @param context Context
     * @param operatorController Operator controller
     * @param platformService Platformservice
     * @param bus EventBus
     */
    void init(Context context, OperatorController operatorController,
            PlatformService platformService, Bus bus);

    /**
     * Get assist indicator
     *
     * @return an indicator object that for assist
     */
    Indicator getIndicator();

    /**
     * Get assist operator
     *
     * @return an operator object that for assist
     */
    ManualOperator getOperator();
}
