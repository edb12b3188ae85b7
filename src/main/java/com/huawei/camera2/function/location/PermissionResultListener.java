/*
 * Carries the arguments of an "on" request from LocationFunction.applySetting until
 * LocationPermission answers. A grant applies them to the LocationController; a denial sets
 * location back to "off" and refreshes the feature's UI data.
 */
package com.huawei.camera2.function.location;

import com.huawei.camera2.utils.Log;

final class PermissionResultListener implements LocationPermission.OnPermissionGrantedListener {
    final LocationFunction owner;
    final String setting;
    final boolean persist;
    final boolean fromUser;

    PermissionResultListener(LocationFunction owner, String setting, boolean persist, boolean fromUser) {
        this.owner = owner;
        this.setting = setting;
        this.persist = persist;
        this.fromUser = fromUser;
    }

    @Override
    public void onGranted() {
        Log.info("a", "requestPermission onGranted");
        // A grant that arrives with no lifecycle service, or while the activity is paused, is
        // dropped and not retried.
        if (owner.lifeCycleService == null || owner.lifeCycleService.isActivityPaused()) {
            return;
        }
        owner.getLocationController().set(owner.env, setting, persist, fromUser, false);
    }

    @Override
    public void onNotGranted() {
        Log.info("a", "requestPermission onNotGranted");
        // Turns location off as a persisted, non-user change, which is itself deferred if a mode
        // switch is in progress.
        owner.set("off", true, false, false);
        owner.env.getUiService().notifyDataChanged(owner.getFeatureId(), false);
    }
}
