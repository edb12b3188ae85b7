/*
 * Routes a feature value change by tag: tag 0 sends only the key to
 * ProFunctionExtension.onFpsChanged, and any other tag sends both key and boolean to
 * ToggleGroupLayout.notifyIntervalChanged.
 */
package app.feature.aperture;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.pro.ProFunctionExtension;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;

/**
 * Dispatch valued changed event.
 */
public final class ValueChangedDispatcher implements UiServiceInterface.OnFeatureValueChangedListener
{
    /**
     * Dispatch valued changed event.
     */
    public ValueChangedDispatcher(final Object ownerObject, final int tag)
    {
        this.tag = tag;
        this.ownerObject = ownerObject;
    }

    @Override
    public final void onValueChanged(final String key, final boolean value)
    {
        // The owner is cast inside each branch at call time, so pairing a tag with an owner of
        // another type throws ClassCastException here.
        switch (tag)
        {
            case 0:
                ProFunctionExtension.onFpsChanged((ProFunctionExtension) ownerObject, key);
                break;
            default:
                ((ToggleGroupLayout) ownerObject).notifyIntervalChanged(key, value);
                break;
        }
    }

    public final int tag;

    public final Object ownerObject;

}
