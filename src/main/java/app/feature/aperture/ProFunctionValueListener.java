/*
 * Forwards each feature value change to ProCallbackManager.onPhotoResolutionChanged for the
 * captured manager, passing only the string value and ignoring the boolean argument.
 */
package app.feature.aperture;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.pro.ProCallbackManager;

/**
 * Forwards feature value changes to the pro function.
 */
public final class ProFunctionValueListener implements UiServiceInterface.OnFeatureValueChangedListener
{
    /**
     * consructor
     *
     * @param proFunction ProCallbackManager
     */
    public ProFunctionValueListener(ProCallbackManager proFunction)
    {
        this.proFunction = proFunction;
    }

    @Override
    public final void onValueChanged(String value, boolean mode)
    {
        ProCallbackManager.onPhotoResolutionChanged(proFunction, value);
    }

    public final ProCallbackManager proFunction;
}
