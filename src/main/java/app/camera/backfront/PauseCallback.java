/*
 * Lifecycle callback that allows the tip bubble again by setting the shared tipShown flag to true
 * whenever the activity pauses.
 */
package app.camera.backfront;

import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;

final class PauseCallback implements ActivityLifeCycleService.LifeCycleCallback {
    @Override
    public final void onPause() {
        BackSelfieFunction.tipShown = true;
    }
}
