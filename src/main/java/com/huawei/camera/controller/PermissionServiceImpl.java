package com.huawei.camera.controller;

import com.huawei.camera2.api.platform.service.PermissionService;

/**
 * The permission service of the platform: passes the plugins' requests to the quick starter, which
 * receives the activity's permission results.
 */
public final class PermissionServiceImpl implements PermissionService {
    /**
     * Every call is passed on unchanged. The quick starter holds the permission state and receives
     * the activity's results.
     */
    private final CameraQuickStarterManager quickStarter;

    /**
     * Creates the service.
     *
     * @param quickStarter the quick starter of the activity
     */
    public PermissionServiceImpl(CameraQuickStarterManager quickStarter) {
        this.quickStarter = quickStarter;
    }

    @Override
    public void requestPermissions(String[] permissions, Callback callback) {
        // The callback is answered through the quick starter, not by this class.
        quickStarter.requestPermissions(permissions, callback);
    }

    @Override
    public boolean hasPermission(String permission) {
        return quickStarter.hasPermission(permission);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return quickStarter.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void guideToSettings(String[] permissions, Callback callback) {
        quickStarter.guideToSettings(permissions, callback);
    }

    @Override
    public void hidePermissionDialog() {
        quickStarter.hidePermissionDialog();
    }
}
