/*
 * Supplies the focus framework with an indicator and operator pair in which the indicator draws
 * nothing, so focus operations run with no on-screen assist. init must run before either getter
 * returns a non-null value. It builds the NoOpIndicator from the given context, then hands that
 * indicator to a FocusOperator together with the front-camera flag and the fixed false persist
 * setting. The controller and bus arguments passed to init are not used.
 */
package app.focus;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.function.focus.AssistGenerator;
import com.huawei.camera2.function.focus.OperatorController;
import com.huawei.camera2.function.focus.TouchEventLimit;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.ui.Indicator;
import com.huawei.camera2.utils.Log;

import camera.exposure.FocusOperator;

/**
 * An assist generator whose indicator shows nothing
 */
public final class DualFrontAssistGenerator implements AssistGenerator
{

    /**
     * The assist indicator
     */
    private Indicator indicator;
    /**
     * The focus operator
     */
    private FocusOperator operator;

    /**
     * Assist persist, always off
     */
    private final boolean assistPersist = false;

    /**
     * Is front camera
     */
    private final boolean frontCamera;

    /**
     * constructor
     *
     * @param isFront is front camera
     */
    public DualFrontAssistGenerator(boolean isFront)
    {
        this.frontCamera = isFront;
    }

    /**
     * Is assistant persist enabled
     *
     * @return is assistant persist enabled
     */
    public boolean isAssistPersist()
    {
        // Always false, because the field is final and initialised to false; init passes the same
        // value to FocusOperator.
        return assistPersist;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Indicator getIndicator()
    {
        // Null until init has run.
        return indicator;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public ManualOperator getOperator()
    {
        // Null until init has run.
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
        this.indicator = new NoOpIndicator(context);//新建了一个无操作的指示器
        // The indicator must exist first because the operator takes it as an argument, so swapping
        // these two lines would hand the operator a null indicator.
        this.operator = new FocusOperator(this.indicator, frontCamera, assistPersist, service, context);
    }

    /**
     * Indicator that shows nothing.
     */
    private static final class NoOpIndicator extends View implements Indicator
    {

        NoOpIndicator(Context context)
        {
            super(context);
        }

        /**
         * Every Indicator callback in this class is empty, so show, hide, result and reset
         * requests from the operator have no visible effect.
         */
        @Override
        public void show(Point point, boolean isAnimated, boolean isLocked)
        {
        }

        @Override
        public void hideOn()
        {
        }

        @Override
        public void hide()
        {
        }

        @Override
        public void hide(boolean isAnimated, boolean isForced)
        {
        }

        @Override
        public void showResultAt(Point point, boolean isSuccess)
        {
        }

        @Override
        public void reset(long delay)
        {
        }

        @Override
        public void keep()
        {
        }

        @Override
        public void setTouchable(boolean touchable)
        {
        }

        @Override
        public void setAssistPersist(boolean assistPersist)
        {
        }

        @Override
        public void setOperation(ManualOperation operation)
        {
        }

        /**
         * Returning false reports the touch as not consumed, so the event continues to other touch
         * handling.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            return false;
        }

        @Override
        public void setTouchEventLimit(TouchEventLimit limit)
        {
            Log.warn("b$a", "unimplemented invoked: setTouchEventLimit");
        }
    }
}
