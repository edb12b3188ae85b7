/*
 * Joins the lock and unlock operations with the assist controls in one generic type, and adds
 * destroy.
 */
package com.huawei.camera2.function.focus.operation;

import com.huawei.camera2.function.focus.OperatorController;

public interface ManualOperator<T extends Comparable<T>>
    extends ManualOperation<T>, OperatorController {

    /**
     * destroy
     */
    void destroy();
}
