/*
 * Serves two targets chosen by the tag: tag 0 passes the changed key to
 * ProOptionConfigurationFactory2.setRawState and drops the boolean, while any other tag passes
 * both key and boolean to RecordingControlBar.notifyCurrentModeChanged.
 */
package app.feature.aperture;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.pro.ProOptionConfigurationFactory2;
import com.huawei.camera2.ui.container.footer.RecordingControlBar;

/**
 * Dispatch valued changed event.
 */
public final class RecordingValueChangedDispatcher implements UiServiceInterface.OnFeatureValueChangedListener{

    public final int tag;

    public final Object objectTarget;

    /**
     * Constructor.
     * @param target reference object
     * @param tag unique tag
     */
    public RecordingValueChangedDispatcher(Object target, int tag)
    {
        this.tag = tag;
        this.objectTarget = target;
    }

    @Override
    public final void onValueChanged(final String key, final boolean value)
    {
        // The target is cast only here, so a tag that does not match the target's type fails with
        // ClassCastException at dispatch time, not at construction.
        switch (tag)
        {
            case 0:
                ProOptionConfigurationFactory2.setRawState((ProOptionConfigurationFactory2) objectTarget, key);
                break;
            default:
                ((RecordingControlBar) objectTarget).notifyCurrentModeChanged(key, value);
                break;
        }
    }
}
