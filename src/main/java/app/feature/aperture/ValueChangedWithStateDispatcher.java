/*
 * Routes a feature value change by tag: tag 0 calls ProFunctionExtension.onIntervalChanged with
 * both key and boolean, and any other tag forwards key and boolean to
 * ToggleGroupLayout.notifyIntervalChanged.
 */
package app.feature.aperture;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.pro.ProFunctionExtension;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;

/**
 * Dispatch valued changed event.
 */
public final class ValueChangedWithStateDispatcher implements UiServiceInterface.OnFeatureValueChangedListener
{
    /**
     * Dispatch valued changed event.
     */
    public ValueChangedWithStateDispatcher(final Object ownerObject, final int tag) {
        this.tag = tag;
        this.ownerObject = ownerObject;
    }

    @Override
    public final void onValueChanged(final String key, final boolean value)
    {
        // The owner object is cast only when a branch runs, so a tag paired with an owner of the
        // wrong type throws ClassCastException at this point.
        switch (tag)
        {
            case 0:
                ProFunctionExtension.onIntervalChanged((ProFunctionExtension) ownerObject, key, value);
                break;
            default:
                ((ToggleGroupLayout) ownerObject).notifyIntervalChanged(key, value);
                break;
        }
    }

    public final int tag;

    public final Object ownerObject;

}
