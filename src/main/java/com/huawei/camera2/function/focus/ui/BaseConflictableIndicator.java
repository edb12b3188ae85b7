/*
 * Base for focus indicators that take part in view conflict handling. It keeps the controller
 * given at construction, starts out touchable with no manual operation, and exposes both through
 * protected fields that setOperation and setTouchable replace.
 */
package com.huawei.camera2.function.focus.ui;

import android.content.Context;

import com.huawei.camera2.function.focus.OperatorController;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.ui.element.ConflictableView;

public abstract class BaseConflictableIndicator extends ConflictableView implements Indicator {
    protected final OperatorController controller;
    protected boolean isTouchable;
    /**
     * Null until setOperation is called, so a subclass that uses it while handling touches needs
     * that call first.
     */
    protected ManualOperation operation;

    public BaseConflictableIndicator(Context context, OperatorController controller) {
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
