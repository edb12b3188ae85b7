/*
 * Pairs an ExposureIndicator with a FocusOperator for the focus framework. init builds the
 * indicator from the context, controller, service and bus, then passes it to the operator with the
 * front-camera flag. Both getters return null until init has run.
 */
package app.focus;

import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.function.focus.AssistGenerator;
import com.huawei.camera2.function.focus.OperatorController;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.ui.ExposureIndicator;
import com.huawei.camera2.function.focus.ui.Indicator;

import camera.exposure.FocusOperator;

/**
 * A assist generator for exposure
 *
 */
public final class ExposureAssistGenerator implements AssistGenerator
{

    /**
     * The assist indicator
     */
    private ExposureIndicator indicator;
    /**
     * The focus operator
     */
    private FocusOperator operator;

    /**
     * 是否是前置
     */
    private final boolean frontCamera;

    /**
     * constructor
     *
     * @param isFront Is front camera
     */
    public ExposureAssistGenerator(boolean isFront)
    {
        this.frontCamera = isFront;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Indicator getIndicator()
    {
        return indicator;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public ManualOperator getOperator()
    {
        return operator;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void init(Context context, OperatorController controller,
                     PlatformService service, Bus bus)
    {
        this.indicator = new ExposureIndicator(context, controller, service, bus);
        // Unlike DualFrontAssistGenerator, the assist-persist argument is fixed to true here, and
        // the indicator is created before the operator because the operator takes it as an
        // argument.
        this.operator = new FocusOperator(this.indicator, frontCamera, true, service, context);
    }

}
