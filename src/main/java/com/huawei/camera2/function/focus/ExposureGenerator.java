/*
 * Pairs an ExposureIndicator with an ExposureOperatorImpl, both created in init. init must run
 * before the getters return anything but null.
 */
package com.huawei.camera2.function.focus;

import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.operation.exposure.ExposureOperatorImpl;
import com.huawei.camera2.function.focus.ui.ExposureIndicator;
import com.huawei.camera2.function.focus.ui.Indicator;

public class ExposureGenerator implements AssistGenerator {
    private final boolean isNeedAePreCapture;
    private ExposureOperatorImpl exposureOperator;
    private ExposureIndicator exposureIndicator;

    public ExposureGenerator(boolean isNeedAePreCapture) {
        this.isNeedAePreCapture = isNeedAePreCapture;
    }

    @Override
    public void init(Context context, OperatorController controller, PlatformService platform, Bus eventBus) {
        exposureIndicator = new ExposureIndicator(context, controller, platform, eventBus);
        // The set-compensation flag is always true here, unlike EmptyGenerator, where the caller
        // chooses it. Only the pre-capture flag comes from the constructor.
        exposureOperator = new ExposureOperatorImpl(exposureIndicator, isNeedAePreCapture, true, platform, context);
    }

    @Override
    public Indicator getIndicator() {
        return exposureIndicator;
    }

    @Override
    public ManualOperator getOperator() {
        return exposureOperator;
    }
}
