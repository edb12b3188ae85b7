/*
 * Routes post-capture storage setup and teardown to two backends. The HwPostCamera path goes
 * through PostCameraReflector, and the service host path goes through CameraModeRegistry and
 * ServiceHostGlobalSession. Each method is a thin forward, so the open-once, locking and
 * null-instance rules of the reflected camera live in PostCameraReflector.
 */
package com.huawei.camera2.ability;

import android.os.Handler;

import camera.runtime.CameraModeRegistry;

import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.servicehost.ServiceHostGlobalSession;

public final class HwPostStorageImpl implements HwPostStorageInterface {
    @Override
    public boolean initHisiPostStorage(Handler handler, PostPictureCallback postPictureCallback,
            PostErrorCallback postErrorCallback) {
        // Returns true when the reflected post camera is open, including when an earlier call
        // already opened it.
        return PostCameraReflector.openPostCameraApi2(handler, postPictureCallback, postErrorCallback);
    }

    @Override
    public void deInitHisiPostStorage() {
        PostCameraReflector.release();
    }

    @Override
    public boolean isHisiPostStorageSupported() {
        return PostCameraReflector.isPostCameraSupported();
    }

    @Override
    public void registerUsableSnapshotNumCallback() {
        PostCameraReflector.registerUsableSnapshotNumCallback();
    }

    @Override
    public void unRegisterUsableSnapshotNumCallback() {
        PostCameraReflector.unRegisterUsableSnapshotNumCallback();
    }

    @Override
    public void initServiceHostPostStorage(String className,
            PostPictureCallback postPictureCallback,
            PostErrorCallback postErrorCallback) {
        CameraModeRegistry.resetServiceHostSession(className, postPictureCallback);
    }

    @Override
    public void deInitServiceHostPostStorage() {
        int version = CameraModeRegistry.MODE_NONE;
        Log builder = Log.begin("GlobalSessionCamera", null, "releaseServiceHostSession");
        // Releases the global session singleton, with begin and end log calls around the release.
        ServiceHostGlobalSession.getInstance().release();
        builder.end();
    }
}
