/*
 * Blanks the stored last mode name whenever the activity pauses or resumes, so the next zoom
 * transfer compares against that blanked name instead of the mode used before.
 */
package com.huawei.camera2.function.zoom;

import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;

import zoomstate.CurrentModeHolder;

final class ZoomLifeCycleCallback implements ActivityLifeCycleService.LifeCycleCallback {
    @Override
    public final void onPause() {
        CurrentModeHolder.setLastModeName("");
    }

    @Override
    public final void onResume() {
        CurrentModeHolder.setLastModeName("");
    }
}
