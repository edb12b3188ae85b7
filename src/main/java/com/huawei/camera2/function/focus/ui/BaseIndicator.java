/*
 * Same shared state as the conflictable base, but on a plain View. The controller is fixed at
 * construction; the touchable flag starts true and the manual operation starts null until the
 * setters replace them.
 */
package com.huawei.camera2.function.focus.ui;

import android.content.Context;
import android.view.View;

import com.huawei.camera2.function.focus.OperatorController;
import com.huawei.camera2.function.focus.operation.ManualOperation;

public abstract class BaseIndicator extends View implements Indicator {
    protected final OperatorController controller;
    protected boolean isTouchable;
    /**
     * Null until setOperation runs; subclasses read it directly.
     */
    protected ManualOperation operation;

    public BaseIndicator(Context context, OperatorController controller) {
        super(context);
        this.operation = null;
        this.isTouchable = true;
        this.controller = controller;
    }

    @Override
    public void setOperation(ManualOperation operation) {
        this.operation = operation;
    }

    @Override
    public void setTouchable(boolean touchable) {
        this.isTouchable = touchable;
    }
}
