/*
 * Supplies an exposure operator paired with an invisible, inert indicator, so exposure handling
 * runs with no on-screen feedback. init must be called before getIndicator or getOperator, which
 * return null until then. init creates the indicator and passes it, with both constructor flags,
 * the platform and the context, to ExposureOperatorImpl. isNeedSetAeCompensation reports the
 * second flag.
 */
package com.huawei.camera2.function.focus;

import shared.support.util.common.LogHelper;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.operation.exposure.ExposureOperatorImpl;
import com.huawei.camera2.function.focus.ui.Indicator;
import com.huawei.camera2.utils.Log;

public class EmptyGenerator implements AssistGenerator {
    private ExposureOperatorImpl operator;
    private Indicator indicator;

    private final boolean isNeedAePreCapture;
    private final boolean isNeedSetCompensation;

    public EmptyGenerator(boolean isNeedAePreCapture, boolean isNeedSetCompensation) {
        this.isNeedAePreCapture = isNeedAePreCapture;
        this.isNeedSetCompensation = isNeedSetCompensation;
    }

    @Override
    public void init(Context context, OperatorController controller, PlatformService platform, Bus eventBus) {
        // The same EmptyIndicator instance is both what getIndicator returns and the indicator the
        // operator drives.
        EmptyIndicator emptyIndicator = new EmptyIndicator(context);
        indicator = emptyIndicator;
        operator = new ExposureOperatorImpl(emptyIndicator, isNeedAePreCapture, isNeedSetCompensation, platform,
            context);
    }

    @Override
    public Indicator getIndicator() {
        return indicator;
    }

    @Override
    public ManualOperator getOperator() {
        return operator;
    }

    public boolean isNeedSetAeCompensation() {
        return isNeedSetCompensation;
    }

    /**
     * Every Indicator method here is a no-op, with two exceptions. onTouch returns false, so touch
     * events are not consumed, and setTouchEventLimit logs a warning.
     */
    private static class EmptyIndicator extends View implements Indicator {
        private static final String LOG_TAG = LogHelper.buildTag(EmptyIndicator.class,
            LogHelper.startTag("OSGI_NCAM_"));

        EmptyIndicator(Context context) {
            super(context);
        }

        @Override
        public void show(Point point, boolean animate, boolean stretch) {
        }

        @Override
        public void hideOn() {
        }

        @Override
        public void hide(boolean isLocked, boolean delay) {
        }

        @Override
        public void hide() {
        }

        @Override
        public void keep() {
        }

        @Override
        public void setOperation(ManualOperation operation) {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return false;
        }

        @Override
        public void reset(long delay) {
        }

        @Override
        public void showResultAt(Point position, boolean isLocked) {
        }

        @Override
        public void setTouchable(boolean enable) {
        }

        @Override
        public void setTouchEventLimit(TouchEventLimit limit) {
            // This is the only method that leaves a trace, logging under the tag built above from
            // EmptyIndicator and "OSGI_NCAM_".
            Log.warn(LOG_TAG, "unimplemented invoked: setTouchEventLimit");
        }

        @Override
        public void setAssistPersist(boolean isAssistPersist) {
        }
    }
}
