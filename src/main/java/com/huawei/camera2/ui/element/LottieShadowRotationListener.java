/*
 * Adapts RotateHelper's rotation callback to a LottieShadowView by passing the degree value
 * straight to its setRotation.
 */
package com.huawei.camera2.ui.element;

import com.huawei.camera2.utils.RotateHelper;

public final class LottieShadowRotationListener implements RotateHelper.OnSetRotationListener
{
    public final LottieShadowView view;

    public LottieShadowRotationListener(LottieShadowView view)
    {
        this.view = view;
    }

    @Override
    public final void setRotation(int degree)
    {
        view.setRotation(degree);
    }
}
