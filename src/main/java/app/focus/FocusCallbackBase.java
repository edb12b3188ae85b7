package app.focus;

import app.focus2.AbstractFocusState;

import com.huawei.camera2.api.platform.service.FocusService;

/**
 * Focus state callback
 */
public abstract class FocusCallbackBase extends FocusService.FocusStateCallback {
    /**
     * focus started callback
     */
    public abstract void onFocusStarted();

    /**
     * focus stopped callback
     */
    public abstract void onFocusStopped();

    /**
     * focus state changed callback
     */
    public abstract void onFocusStateChanged(AbstractFocusState state);
}
