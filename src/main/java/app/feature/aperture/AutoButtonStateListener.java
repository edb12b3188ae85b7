/*
 * Adapts the toggle group's auto-button callback to ProCallbackManager: each state change is
 * passed, with its new boolean, to the static resetOrRefresh along with the manager captured at
 * construction.
 */
package app.feature.aperture;

import com.huawei.camera2.function.pro.ProCallbackManager;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;

/**
 * Auto button state changed listener
 */
public final class AutoButtonStateListener implements ToggleGroupLayout.AutoBtnStateChangedListener
{
    /**
     * Constructor
     *
     * @param proFunction ProCallbackManager
     */
    public AutoButtonStateListener(ProCallbackManager proFunction)
    {
        this.proFunction = proFunction;
    }

    @Override
    public final void onStateChanged(boolean mode)
    {
        ProCallbackManager.resetOrRefresh(proFunction, mode);
    }

    public final ProCallbackManager proFunction;
}
