/*
 * Forwards a feature value change to ProCallbackManager.onVideoResolutionChanged for the manager
 * given at construction; only the string value is passed on, and the boolean argument is dropped.
 */
package app.feature.aperture;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.pro.ProCallbackManager;

/**
 * Pro function Feature listener
 */
public final class ProFunctionFeatureListener implements UiServiceInterface.OnFeatureValueChangedListener
{
    /**
     * Constructor
     *
     * @param proFunction ProCallbackManager
     */
    public ProFunctionFeatureListener(ProCallbackManager proFunction)
    {
        this.proFunction = proFunction;
    }

    @Override
    public final void onValueChanged(String value, boolean mode)
    {
        ProCallbackManager.onVideoResolutionChanged(proFunction, value);
    }

    public final ProCallbackManager proFunction;
}
