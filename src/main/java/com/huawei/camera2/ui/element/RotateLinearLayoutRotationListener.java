/*
 * Lets a RotateLinearLayout receive rotation from RotateHelper: each callback hands the integer
 * degree to the layout's setRotation unchanged.
 */
package com.huawei.camera2.ui.element;

import com.huawei.camera2.commonui.RotateLinearLayout;
import com.huawei.camera2.utils.RotateHelper;

public final class RotateLinearLayoutRotationListener implements RotateHelper.OnSetRotationListener
{
    public final RotateLinearLayout view;

    public RotateLinearLayoutRotationListener(RotateLinearLayout view)
    {
        this.view = view;
    }

    @Override
    public final void setRotation(int degree)
    {
        view.setRotation(degree);
    }
}
