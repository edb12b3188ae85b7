/*
 * Forwards each conflict-parameter change from the UI service to
 * FrontLightMode.handleConflictChanged, which closes or reopens the front soft flash only while
 * its LCD light is on.
 */
package app.frontlight;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;

public final class LightConflictListener implements UiServiceInterface.OnConflictParamChangedListener {
    public final FrontLightMode frontlightMode;

    public LightConflictListener(FrontLightMode lightMode) {
        this.frontlightMode = lightMode;
    }

    @Override
    public void onConflictChanged(ConflictParamInterface conflictParam) {
        FrontLightMode.handleConflictChanged(this.frontlightMode, conflictParam);
    }
}
